package com.syvebex.rajeshdaikojokes.ui.favourites

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.orm.SugarRecord
import com.syvebex.rajeshdaikojokes.R
import com.syvebex.rajeshdaikojokes.data.Joke
import com.syvebex.rajeshdaikojokes.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_favourites.*

/**
 * Displays the list of jokes which are marked as favourite
 * by the user.
 */
class FavouriteJokesActivity : BaseActivity() {

    private lateinit var jokeListAdapter: JokeListAdapter
    // The adapter holds this same list object, so it is refilled in place and never reassigned; a
    // new list would leave the adapter showing stale items.
    private var jokes: MutableList<Joke> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRecyclerView()
    }

    /**
     * Fetches all the saved jokes from the local database.
     */
    private fun updateJokes() {
        jokes.clear()
        // Shows the saved jokes in the reverse of the order listAll returns them.
        jokes.addAll(SugarRecord.listAll<Joke>(Joke::class.java).reversed())
    }

    private fun initRecyclerView() {
        rv_jokes_list.layoutManager = LinearLayoutManager(this)
        jokeListAdapter = JokeListAdapter(this, jokes)
        rv_jokes_list.adapter = jokeListAdapter
    }

    override val layout: Int
        get() = R.layout.activity_favourites

    override fun onResume() {
        super.onResume()

        // Re-read on every resume, so favourites changed while this screen was hidden appear when
        // the user returns.
        updateJokes()
        jokeListAdapter.notifyDataSetChanged()

        // update visibility of 'no-favourites' view by consulting whether list is empty or not.
        rv_jokes_list.visibility = if (jokes.isEmpty()) View.GONE else View.VISIBLE
        txt_no_jokes.visibility = if (jokes.isEmpty()) View.VISIBLE else View.GONE
    }
}
