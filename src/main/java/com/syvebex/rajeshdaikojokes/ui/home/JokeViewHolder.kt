/*
 * Binds one joke to an item_joke row, hiding the text and the image when the joke has none.
 */
package com.syvebex.rajeshdaikojokes.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvebex.rajeshdaikojokes.R
import com.syvebex.rajeshdaikojokes.data.Joke
import com.syvebex.rajeshdaikojokes.util.Util
import kotlinx.android.synthetic.main.item_joke.view.*

class JokeViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    fun bind(joke: Joke) {
        itemView.jokeTitle.setJokeTitle(joke)
        itemView.txtContent.text = joke.content
        // Null or blank content is set to GONE, so the empty text takes no space.
        itemView.txtContent.visibility = if (joke.content.isNullOrBlank()) View.GONE else View.VISIBLE
        // Visibility is decided by image, but the picture is loaded from imageUrl. Rows are set
        // GONE on every bind because a recycled view may still show an earlier joke's image.
        if (!joke.image.isNullOrBlank()) {
            itemView.imgJoke.visibility = View.VISIBLE
            Util.loadImage(itemView.imgJoke, joke.imageUrl)
        } else {
            itemView.imgJoke.visibility = View.GONE
        }
    }

    companion object {
        fun create(parent: ViewGroup): JokeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_joke, parent, false)
            return JokeViewHolder(view)
        }
    }
}
