/*
 * The three states a joke request reports: running, finished or failed.
 */
package com.syvebex.rajeshdaikojokes.data

enum class NetworkState {
    PROGRESS, DONE, ERROR
}
