package com.syvebex.rajeshdaikojokes.ui.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets each screen's [layout] as its content and shows the action bar's back arrow where
 * [showBackArrow] says so.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract val layout: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBackArrow())
    }

    open fun showBackArrow(): Boolean = true

    /** Opens [activity], and closes this screen when [finishCurrent] is true. */
    fun start(activity: Class<*>, finishCurrent: Boolean) {
        startActivity(Intent(this, activity))
        if (finishCurrent) {
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
