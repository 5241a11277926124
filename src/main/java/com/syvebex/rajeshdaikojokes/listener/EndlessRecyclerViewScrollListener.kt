/*
 * Triggers paging for a RecyclerView with a LinearLayoutManager. Each scroll compares the item
 * count and the last visible position with stored state. When the end comes within a threshold, it
 * calls the subclass's onLoadMore once, then waits until the item count grows before it can fire
 * again.
 */
package com.syvebex.rajeshdaikojokes.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A base class for easy implementation of an endless scroller for a LinearLayoutManager in RecyclerView
 */
abstract class EndlessRecyclerViewScrollListener(
    private val layoutManager: LinearLayoutManager,
) : RecyclerView.OnScrollListener() {

    private var currentPage = 0
    private var previousTotalItemCount = 0
    /**
     * True while a page is awaited; it starts true so the first nonempty count only records a
     * baseline.
     */
    private var loading = true
    private var startingPageIndex = 0
    private var visibleThreshold = 5


    override fun onScrolled(
        view: RecyclerView,
        dx: Int,
        dy: Int
    ) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex
            this.previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) {
                this.loading = true
            }
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // Example: threshold 5, 20 items and last visible position 16 give 21 > 20, so page 1 is
        // requested.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    abstract fun onLoadMore(
        page: Int,
        totalItemsCount: Int,
        view: RecyclerView
    )
}
