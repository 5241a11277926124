/*
 * Small helpers the screens share: opening links and the app's store listing, sharing text through
 * a chooser, loading images with Glide and checking connectivity. Each call acts at once on the
 * given context or view and keeps no state.
 */
package com.syvebex.rajeshdaikojokes.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvebex.rajeshdaikojokes.R

object Util {

    fun openUrlInBrowser(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens this app's store listing. */
    fun openPlayStore(context: Context) {
        // The listing URL is built from the running package's name, so it follows the application
        // id.
        openUrlInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.packageName)
    }

    fun shareUrl(context: Context, url: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(share, "Share"))
    }

    /** Runtime permissions exist from Android M on. */
    fun isMPlus(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * A null or failing url shows the placeholder, which also fills the view while loading.
     */
    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView)
            .load(url)
            .apply(RequestOptions().placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder))
            .into(imageView)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network yields null, which counts as offline.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
