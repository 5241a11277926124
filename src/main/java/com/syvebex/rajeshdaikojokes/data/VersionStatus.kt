package com.syvebex.rajeshdaikojokes.data

/**
 * What the jokes API says of the installed version: whether a newer one is out, and whether this
 * one is still supported.
 */
data class VersionStatus(
    val updateAvailable: Boolean = false,
    val supported: Boolean = true,
    val message: String = ""
) {
    fun notifyUser(): Boolean = updateAvailable || !supported
}
