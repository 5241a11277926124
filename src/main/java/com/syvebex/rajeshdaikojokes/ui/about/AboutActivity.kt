/*
 * Shows an about screen with a version label and links. The developer row and the menu's website
 * item open pages in a browser, rate opens the store page, and share sends the app's store listing
 * URL through Util.
 */
package com.syvebex.rajeshdaikojokes.ui.about

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import com.syvebex.rajeshdaikojokes.R
import com.syvebex.rajeshdaikojokes.ui.base.BaseActivity
import com.syvebex.rajeshdaikojokes.util.Util

class AboutActivity : BaseActivity() {

    override val layout: Int
        get() = R.layout.activity_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.txtVersionName).text =
            "3.5.0"

        findViewById<LinearLayout>(R.id.btnAboutDeveloper).setOnClickListener {
            Util.openUrlInBrowser(
                this@AboutActivity,
                "https://developer.example/"
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_about, menu)
        // Returning true makes the inflated rate, share and website items show in the options
        // menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_rate -> Util.openPlayStore(this)
            R.id.action_share -> {
                val shareUrl =
                    "https://play.google.com/store/apps/details?id=com.example.jokesapp"
                Util.shareUrl(this, shareUrl)
            }
            R.id.action_open_website -> Util.openUrlInBrowser(
                this,
                "https://jokes.example/"
            )
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }
}
