/*
 * Loads jokes page by page from the API and keeps every loaded page in jokes. It reports loading,
 * failure and completion through networkState, and the end of the list through noMoreJokes.
 * getJokes checks connectivity, sets PROGRESS and requests the page after the last joke on an IO
 * thread. Results come back on the main thread to handleSuccess, which appends them, or to
 * handleError. Subscriptions are held until onCleared disposes them.
 */
package com.syvebex.rajeshdaikojokes.ui.home

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syvebex.rajeshdaikojokes.api.ApiEndPoint
import com.syvebex.rajeshdaikojokes.api.ApiService
import com.syvebex.rajeshdaikojokes.data.HomeResponse
import com.syvebex.rajeshdaikojokes.data.Joke
import com.syvebex.rajeshdaikojokes.data.NetworkState
import com.syvebex.rajeshdaikojokes.data.VersionStatus
import com.syvebex.rajeshdaikojokes.util.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class HomeViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Built on first use by getApi and reused for every later request.
     */
    private var apiEndPoint: ApiEndPoint? = null
    private val compositeDisposable = CompositeDisposable()

    var networkState: MutableLiveData<NetworkState> = MutableLiveData()
    var noMoreJokes: MutableLiveData<Boolean> = MutableLiveData()
    var jokes = ArrayList<Joke>()
    var versionStatus: VersionStatus = VersionStatus()

    fun getJokes() {
        if (Util.isNetworkAvailable(app)) {
            networkState.value = NetworkState.PROGRESS
            // Observing on the main thread is needed because both handlers set LiveData values
            // directly.
            val observable = getApi().getJokes(getAfter())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            compositeDisposable.add(
                observable.subscribe(
                    { handleSuccess(it) },
                    { handleError(it) }
                )
            )
        } else {
            // Offline, no request is made and the state goes straight to ERROR.
            networkState.value = NetworkState.ERROR
        }
    }

    fun listIsEmpty(): Boolean = jokes.size == 0

    private fun getApi(): ApiEndPoint {
        if (apiEndPoint == null) {
            apiEndPoint = ApiService.create()
        }
        return apiEndPoint as ApiEndPoint
    }

    // Pagination cursor: update time of the last loaded joke, empty for the first page
    private fun getAfter(): String {
        // For example, if the last loaded joke has updatedAt T, the next request passes T.
        return if (listIsEmpty()) "" else jokes.last().updatedAt
    }

    private fun handleSuccess(response: HomeResponse) {
        // True only when earlier pages exist and this page came back empty; an empty first page
        // leaves it false.
        noMoreJokes.value = (!jokes.isEmpty() && response.jokes.isEmpty())
        jokes.addAll(response.jokes)
        versionStatus = response.versionStatus
        networkState.value = NetworkState.DONE
    }

    private fun handleError(error: Throwable?) {
        Log.d("API CALL ERROR", error?.message ?: "Unknown error occurred")
        networkState.value = NetworkState.ERROR
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

}
