package com.syvebex.rajeshdaikojokes.ui.home

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.syvebex.rajeshdaikojokes.R
import com.syvebex.rajeshdaikojokes.data.NetworkState
import com.syvebex.rajeshdaikojokes.listener.EndlessRecyclerViewScrollListener
import com.syvebex.rajeshdaikojokes.ui.about.AboutActivity
import com.syvebex.rajeshdaikojokes.ui.base.BaseActivity
import com.syvebex.rajeshdaikojokes.ui.favourites.FavouriteJokesActivity
import com.syvebex.rajeshdaikojokes.util.Util
import kotlinx.android.synthetic.main.activity_home.*

/**
 * Starts when the user opens the application. Displays a paginated list of jokes.
 */
class HomeActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var jokeListPaginatedAdapter: JokeListPaginatedAdapter

    private lateinit var homeViewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // The observer uses the lateinit adapter built in initRecyclerView. LiveData only delivers
        // once the activity is started, which is after onCreate, so the adapter exists by then.
        initStateListeners()
        initRecyclerView()

        // get the first page of jokes, unless the retained view model holds it or is fetching it.
        if (homeViewModel.listIsEmpty() && homeViewModel.networkState.value != NetworkState.PROGRESS) {
            homeViewModel.getJokes()
        }

        btnTryAgain.setOnClickListener {
            homeViewModel.getJokes()
        }

        // show toast to let the user know there are no more jokes to be fetched.
        homeViewModel.noMoreJokes.observe(this, Observer { noMoreJokes ->
            if (noMoreJokes == true) {
                Toast.makeText(this, getString(R.string.msg_no_more_jokes), Toast.LENGTH_LONG).show()
            }
        })

        setUpNavigationDrawer()
    }

    /**
     * Fetches network state from [HomeViewModel] and act
     * according to the state.
     */
    private fun initStateListeners() {
        homeViewModel.networkState.observe(this, Observer { networkState: NetworkState? ->
            // do not proceed if network state is null.
            if (networkState == null) return@Observer

            // A finished fetch redraws the list. The update dialog is shown only when
            // versionStatus.notifyUser() is true.
            if (networkState == NetworkState.DONE) {
                jokeListPaginatedAdapter.notifyDataSetChanged()
                if (homeViewModel.versionStatus.notifyUser()) {
                    notifyVersionStatus()
                }
            }

            // handle [progress bar] visibility
            progress_bar.visibility =
                    if (homeViewModel.listIsEmpty() && networkState == NetworkState.PROGRESS) View.VISIBLE else View.GONE

            // handle [error view] visibility
            layout_connection_error.visibility =
                    if (homeViewModel.listIsEmpty() && networkState == NetworkState.ERROR) View.VISIBLE else View.GONE

            // pass the state to the adapter once the list has items
            if (!homeViewModel.listIsEmpty()) {
                // Full-screen progress and error views apply only to an empty list. Once items
                // exist, the state goes to the adapter instead.
                jokeListPaginatedAdapter.updateNetworkState(networkState)
            }
        })
    }

    /**
     * Set up data for recycler view.
     */
    private fun initRecyclerView() {
        // Shares the view model's jokes list by reference, starts in PROGRESS, and passes getJokes
        // as the callback for loading again.
        jokeListPaginatedAdapter = JokeListPaginatedAdapter(
                this,
                homeViewModel.jokes,
                NetworkState.PROGRESS,
                homeViewModel::getJokes
        )
        rv_jokes_list.adapter = jokeListPaginatedAdapter

        // for fetching list pages infinitely.
        rv_jokes_list.addOnScrollListener(object : EndlessRecyclerViewScrollListener(
                rv_jokes_list.layoutManager as LinearLayoutManager) {

            // The page and item count arguments are ignored; getJokes is called without them.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                homeViewModel.getJokes()
            }
        })
    }

    /**
     * Shows an alert dialog if there is an update for the app.
     */
    private fun notifyVersionStatus() {
        with(AlertDialog.Builder(this)) {
            setTitle("Update Available !")
            setMessage(homeViewModel.versionStatus.message)
            // An unsupported version makes the dialog non-cancelable, so the user must choose
            // Update Now or Exit.
            setCancelable(homeViewModel.versionStatus.supported)

            setPositiveButton("Update Now") { _, _ -> Util.openPlayStore(this@HomeActivity) }
            if (homeViewModel.versionStatus.supported) {
                setNegativeButton("Cancel") { _, _ -> }
            } else {
                // Exit closes this activity instead of just dismissing the dialog.
                setNegativeButton("Exit") { _, _ -> finish() }
            }
            create().show()
        }
    }

    /**
     * Sets up the navigation drawer.
     */
    private fun setUpNavigationDrawer() {
        setSupportActionBar(toolbar)

        val actionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState()

        navView.setNavigationItemSelectedListener(this)
    }

    override val layout: Int
        get() = R.layout.activity_home

    override fun showBackArrow(): Boolean {
        return false
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navFavourites -> start(FavouriteJokesActivity::class.java, false)
            R.id.navAbout -> start(AboutActivity::class.java, false)
            R.id.navPrivacyPolicy -> Util.openUrlInBrowser(this, "https://jokes-app.example/privacy-policy.html")
        }
        // Returns true for every item, including unmatched ids, so the item is shown as selected.
        return true
    }
}
