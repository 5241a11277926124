/*
 * Displays one joke passed as JSON in the launching intent, loads its image with Glide, and offers
 * menu actions to save the image, share the joke and toggle its favourite state. The loaded bitmap
 * is shared state: it is set when Glide delivers the image. Its presence decides which menu items
 * show, whether sharing sends text or an image file, and what download writes. Each change to the
 * bitmap or the favourite flag calls invalidateOptionsMenu, so onCreateOptionsMenu recomputes
 * visibility. Downloading first passes a runtime permission check on Android M and later, and it
 * writes through MediaStore on Q and later or directly to external storage before that.
 */
package com.syvebex.rajeshdaikojokes.ui.detail

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.orm.SugarRecord
import com.syvebex.rajeshdaikojokes.R
import com.syvebex.rajeshdaikojokes.data.Joke
import com.syvebex.rajeshdaikojokes.ui.base.BaseActivity
import com.syvebex.rajeshdaikojokes.util.PermissionUtil
import com.syvebex.rajeshdaikojokes.util.Util
import com.syvebex.rajeshdaikojokes.view.JokeTitle
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class JokeDetailActivity : BaseActivity() {
    /**
     * Null until Glide delivers the image, and it stays null for jokes without an image.
     */
    private var bitmap: Bitmap? = null
    private lateinit var joke: Joke
    override val layout: Int
        get() = R.layout.activity_joke_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is written by start below, so both must use the same key and Joke type for
        // Gson to rebuild the object.
        val json = intent.getStringExtra(JOKE_BUNDLE)
        joke = Gson().fromJson(json, Joke::class.java)

        populateJoke(joke)
    }

    private fun populateJoke(joke: Joke) {
        findViewById<JokeTitle>(R.id.jokeTitle).setJokeTitle(joke)
        findViewById<TextView>(R.id.txtContent).text = joke.content
        findViewById<TextView>(R.id.txtContent).visibility =
            if (joke.content.isNullOrBlank()) View.GONE else View.VISIBLE
        // Visibility is decided by the image field, while loading uses imageUrl.
        if (joke.image.isNullOrBlank()) {
            findViewById<ImageView>(R.id.imgJoke).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imgJoke).visibility = View.VISIBLE
            loadImage(joke.imageUrl)
        }
    }

    private fun loadImage(imageUrl: String?) {
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .apply(
                RequestOptions()
                    .placeholder(R.mipmap.placeholder)
                    .error(R.mipmap.placeholder)
            )
            .into(object : CustomTarget<Bitmap>() {
                // Storing the bitmap and invalidating the menu reveals the download item and, for
                // image jokes, the share item.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bitmap = resource
                    findViewById<ImageView>(R.id.imgJoke).setImageBitmap(resource)
                    invalidateOptionsMenu()
                }

                // Glide calls this when it releases the bitmap, so the view switches to the
                // placeholder rather than keep showing the released bitmap.
                override fun onLoadCleared(placeholder: Drawable?) {
                    findViewById<ImageView>(R.id.imgJoke).setImageDrawable(placeholder)
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_joke_detail, menu)

        // Hide download menu if image not available
        menu.findItem(R.id.action_download_image).apply {
            isVisible = bitmap != null
        }

        // Hide share menu if there is Joke image but not loaded
        menu.findItem(R.id.action_share_joke).apply {
            // Share shows at once for text-only jokes, but for image jokes only after the bitmap
            // arrives, so image jokes are not shared as text alone from this menu.
            isVisible = joke.image.isNullOrBlank() || bitmap != null
        }

        menu.findItem(R.id.action_favourite).apply {
            // Exactly one of favourite and unfavourite is visible, chosen by the joke's current
            // flag.
            isVisible = !joke.isFavourite
        }

        menu.findItem(R.id.action_unfavourite).apply {
            isVisible = joke.isFavourite
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_download_image -> {
                // Before Android M no runtime permission is needed, so the image is written
                // straight away.
                if (Util.isMPlus()) {
                    checkPermission()
                } else {
                    downloadJokeImage()
                }
            }
            R.id.action_share_joke -> shareJoke()
            R.id.action_favourite -> {
                // Marking a favourite persists the joke through Sugar ORM's save, then refreshes
                // the menu to swap the item.
                joke.setFavourite(true)
                joke.setTimeAgo("")
                joke.save()
                invalidateOptionsMenu()
            }
            R.id.action_unfavourite -> {
                joke.setFavourite(false)
                // The record is removed both through the ORM and by a raw delete on joke_id, which
                // covers any stored row with the same joke id.
                joke.delete()

                SugarRecord.executeQuery("DELETE FROM joke WHERE joke_id = ?", joke.getJokeId().toString())
                invalidateOptionsMenu()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun checkPermission() {
        // There are three cases: if already granted, the image downloads now; if PermissionUtil
        // reports it as already denied, a dialog is shown; otherwise the system prompt is shown
        // and the answer arrives in onRequestPermissionsResult.
        if (PermissionUtil.isPermissionGranted(this)) {
            downloadJokeImage()
        } else if (PermissionUtil.isPermissionAlreadyDenied(this)) {
            PermissionUtil.showPermissionRequiredDialog(this, false)
        } else {
            PermissionUtil.requestPermission(this)
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only PermissionUtil's request code is handled; other results are ignored.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            if (PermissionUtil.isPermissionAlreadyDenied(this)) {
                // on permission denied
            } else if (PermissionUtil.isPermissionGranted(this)) {
                downloadJokeImage()
            } else {
                PermissionUtil.showPermissionRequiredDialog(this, true)
            }
        }
    }

    private fun downloadJokeImage() {
        try {
            var out: OutputStream?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                var imageUri: Uri?

                val contentValues = ContentValues()
                // In both branches the file name is the joke's image value plus .png.
                contentValues.put(
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    joke.image.toString() + ".png"
                )
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES
                )
                imageUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )

                out = if (imageUri == null) null else contentResolver.openOutputStream(imageUri)
            } else {
                // Before Q the image is written into an app-named folder at the root of external
                // storage, which is created if absent.
                val dir =
                    Environment.getExternalStorageDirectory().toString() + "/RajeshDaiKoJokes/"
                val newDir = File(dir)
                if (!newDir.exists()) {
                    newDir.mkdir()
                }
                val file = File(dir + joke.image.toString() + ".png")
                out = FileOutputStream(file)
            }


            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
            if (out != null) {
                out.close()
            }

            Toast.makeText(
                this,
                getString(R.string.download_success),
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            Toast.makeText(
                this,
                getString(R.string.download_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun shareJoke() {
        // Without a loaded bitmap, only the title is shared as plain text.
        if (bitmap == null) {
            val share = Intent(Intent.ACTION_SEND)
            share.action = Intent.ACTION_SEND
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_TEXT, joke.title)

            startActivity(Intent.createChooser(share, "Share Joke"))
            return
        }

        // With a bitmap, the image is first written to images/share.png in the cache, which
        // overwrites the previously shared image each time.
        if (saveToCache()) {
            val directory = File(
                cacheDir, "images"
            )
            val file = File(
                directory, "share.png"
            )

            // The authority must match the app's declared FileProvider, which also has to expose
            // the images cache folder, or getUriForFile throws.
            val contentUri = FileProvider.getUriForFile(
                this,
                "com.syvebex.rajeshdaikojokes.fileprovider",
                file
            )
            if (contentUri != null) {
                val share = Intent()
                share.action = Intent.ACTION_SEND
                // The read grant lets the receiving app open the content URI without a storage
                // permission.
                share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                share.setDataAndType(contentUri, contentResolver.getType(contentUri))
                share.putExtra(Intent.EXTRA_TEXT, joke.title)
                share.putExtra(Intent.EXTRA_STREAM, contentUri)
                startActivity(Intent.createChooser(share, "Share Joke"))
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.share_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns true only after the PNG is written and the stream closed; a missing bitmap or a file
     * error returns false.
     */
    private fun saveToCache(): Boolean {
        if (bitmap == null) {
            return false
        }

        try {
            val cacheDir = File(this.cacheDir, "images")

            cacheDir.mkdirs()  // Make sure the path directory exists.
            val fileOutputStream = FileOutputStream("$cacheDir/share.png")

            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)

            fileOutputStream.close() // Do not forget to close the stream

            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }

    companion object {
        private const val JOKE_BUNDLE = "joke"

        /**
         * Only builds the intent with the joke serialized to JSON; the caller must start it.
         */
        fun start(context: Context, joke: Joke): Intent {
            val intent = Intent(context, JokeDetailActivity::class.java)
            intent.putExtra(JOKE_BUNDLE, Gson().toJson(joke))
            return intent
        }
    }
}
