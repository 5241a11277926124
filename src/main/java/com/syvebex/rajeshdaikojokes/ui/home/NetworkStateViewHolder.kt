/*
 * Renders the list footer from a NetworkState, showing a progress bar while loading and a
 * connection-error layout on failure.
 */
package com.syvebex.rajeshdaikojokes.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvebex.rajeshdaikojokes.R
import com.syvebex.rajeshdaikojokes.data.NetworkState
import kotlinx.android.synthetic.main.layout_list_footer.view.*

class NetworkStateViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    fun bind(networkState: NetworkState) {
        // INVISIBLE keeps the footer's space. In DONE both views are hidden, while PROGRESS and
        // ERROR each show only their own view.
        itemView.progress_bar.visibility = if (networkState == NetworkState.PROGRESS) View.VISIBLE else View.INVISIBLE
        itemView.layout_connection_error.visibility = if (networkState == NetworkState.ERROR) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        fun create(parent: ViewGroup): NetworkStateViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_footer, parent, false)
            return NetworkStateViewHolder(view)
        }
    }
}
