package com.syvebex.rajeshdaikojokes.data

/**
 * One page of the jokes API.
 */
data class HomeResponse(
    val jokes: List<Joke> = emptyList(),
    val versionStatus: VersionStatus = VersionStatus()
)
