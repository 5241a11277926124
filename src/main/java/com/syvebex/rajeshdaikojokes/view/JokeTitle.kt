/*
 * Compound header view that inflates a joke title layout into itself and fills its title, avatar,
 * author name and time-ago text from a Joke passed to setJokeTitle.
 */
package com.syvebex.rajeshdaikojokes.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvebex.rajeshdaikojokes.R
import com.syvebex.rajeshdaikojokes.data.Joke
import com.syvebex.rajeshdaikojokes.util.Util

class JokeTitle(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private lateinit var txtAuthorName: TextView
    private lateinit var txtUpdatedAt: TextView
    private lateinit var txtJokeTitle: TextView

    private lateinit var imgJokeAvatar: ImageView

    /**
     * Inflating with this as the root attaches the layout's children to this view, so the
     * findViewById lookups below must run after it.
     */
    init {
        inflate(context, R.layout.layout_joke_title, this)

        txtAuthorName = findViewById(R.id.txtAuthorName)
        txtUpdatedAt = findViewById(R.id.txtUpdatedAt)
        txtJokeTitle = findViewById(R.id.txtJokeTitle)
        imgJokeAvatar = findViewById(R.id.imgJokeAvatar)
    }

    fun setJokeTitle(joke: Joke) {
        txtJokeTitle.text = joke.title
        Util.loadImage(imgJokeAvatar, joke.avatarUrl)
        txtAuthorName.text = joke.name
        txtUpdatedAt.text = joke.timeAgo
    }
}
