/*
 * Callback contract that reports a clicked item by its position.
 */
package com.syvebex.rajeshdaikojokes.listener

interface OnClickListener {
    fun onClick(position: Int)
}
