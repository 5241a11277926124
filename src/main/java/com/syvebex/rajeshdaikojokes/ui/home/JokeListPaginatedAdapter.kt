/*
 * Shows the jokes in a RecyclerView, with one footer row after them that reflects the current
 * network state. Tapping a joke row refreshes that joke's favourite flag from the local database
 * and then opens the detail screen. Tapping the footer while it shows ERROR calls loadMore to
 * retry. updateNetworkState stores the new state and rebinds only the footer.
 */
package com.syvebex.rajeshdaikojokes.ui.home

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.orm.SugarRecord
import com.syvebex.rajeshdaikojokes.data.Joke
import com.syvebex.rajeshdaikojokes.data.NetworkState
import com.syvebex.rajeshdaikojokes.listener.OnClickListener
import com.syvebex.rajeshdaikojokes.ui.detail.JokeDetailActivity

private const val ITEM_VIEW_TYPE = 1
private const val FOOTER_VIEW_TYPE = 0

class JokeListPaginatedAdapter(
    private val context: Context,
    private val jokes: List<Joke>,
    private var networkState: NetworkState,
    private val loadMore: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_VIEW_TYPE) {
            JokeViewHolder.create(parent)
        } else {
            NetworkStateViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener captures the position from this bind, and onClick uses it to tell joke rows
        // from the footer.
        holder.itemView.setOnClickListener {
            onClick(position)
        }
        if (position < jokes.size) {
            (holder as JokeViewHolder).bind(jokes[position])
        } else {
            (holder as NetworkStateViewHolder).bind(networkState)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 20 jokes, positions 0 to 19 are items and position 20 is the footer.
        return if (position == jokes.size) FOOTER_VIEW_TYPE else ITEM_VIEW_TYPE
    }

    // One extra footer row once the list has content
    override fun getItemCount(): Int = jokes.size + if (jokes.isNotEmpty()) 1 else 0

    override fun onClick(position: Int) {
        if (position < jokes.size) {
            val joke = jokes[position]
            // A stored row with the same joke_id marks the joke as a favourite, and the flag is
            // set before the joke is passed to the detail screen.
            val jokesFound = SugarRecord.find(Joke::class.java, "joke_id = ?", joke.jokeId.toString())
            joke.isFavourite = jokesFound.isNotEmpty()
            context.startActivity(JokeDetailActivity.start(context, joke))
        } else if (networkState == NetworkState.ERROR) {
            loadMore()
        }
    }

    fun updateNetworkState(networkState: NetworkState) {
        this.networkState = networkState
        notifyItemChanged(jokes.size)
    }

}
