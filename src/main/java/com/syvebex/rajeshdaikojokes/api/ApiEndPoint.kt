package com.syvebex.rajeshdaikojokes.api

import com.syvebex.rajeshdaikojokes.data.HomeResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiEndPoint {
    /**
     * A page of jokes, newest first, updated before [after]; the first page for an empty cursor.
     */
    @GET("jokes")
    fun getJokes(@Query("after") after: String): Observable<HomeResponse>
}
