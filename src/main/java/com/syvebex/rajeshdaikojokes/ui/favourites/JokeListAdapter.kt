/*
 * Turns a list of jokes into RecyclerView rows drawn by JokeViewHolder and opens a joke's detail
 * screen when its row is tapped. The adapter keeps the caller's list rather than a copy, so
 * whoever changes that list must notify the adapter.
 */
package com.syvebex.rajeshdaikojokes.ui.favourites

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syvebex.rajeshdaikojokes.data.Joke
import com.syvebex.rajeshdaikojokes.listener.OnClickListener
import com.syvebex.rajeshdaikojokes.ui.detail.JokeDetailActivity
import com.syvebex.rajeshdaikojokes.ui.home.JokeViewHolder

class JokeListAdapter(
        private val context: Context,
        private val jokes: List<Joke>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            JokeViewHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position is fixed when the row is bound, so the list must not change without a
        // notify call that rebinds the rows.
        holder.itemView.setOnClickListener { onClick(position) }
        (holder as JokeViewHolder).bind(jokes[position])
    }

    override fun getItemCount(): Int = jokes.size

    override fun onClick(position: Int) {
        context.startActivity(JokeDetailActivity.start(context, jokes[position]))
    }
}
