package com.syvebex.rajeshdaikojokes.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syvebex.rajeshdaikojokes.R

/**
 * The storage permission that downloading an image needs.
 */
object PermissionUtil {
    private const val PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
    const val REQUEST_CODE = 101

    fun isPermissionGranted(activity: Activity): Boolean =
        ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED

    /** True once the user has denied the permission without asking never to be asked again. */
    fun isPermissionAlreadyDenied(activity: Activity): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)

    fun requestPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(PERMISSION), REQUEST_CODE)
    }

    /**
     * Explains why the permission is needed. Its button asks again, or, when the permission is
     * denied for good ([openSettings]), opens the app's settings, where only it can be granted.
     */
    fun showPermissionRequiredDialog(activity: Activity, openSettings: Boolean) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_required)
            .setMessage(R.string.msg_permission_required)
            .setPositiveButton(if (openSettings) R.string.settings else R.string.allow) { _, _ ->
                if (openSettings) {
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)
                        )
                    )
                } else {
                    requestPermission(activity)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
