package com.zendara.selfcares.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.navigation.NavController
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.zendara.selfcares.App

/**
 * The loader shown while a request runs: a spinner on a see-through, untitled dialog that Back
 * cannot dismiss. Callers show and dismiss it themselves.
 */
fun createProcessDialog(context: Context): Dialog {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setCancelable(false)
    dialog.setContentView(ProgressBar(context))
    return dialog
}

/** Null when there is no context, as for a fragment not yet attached. */
@JvmName("createProcessDialogOrNull")
fun Context?.createProcessDialog(): Dialog? = this?.let { createProcessDialog(it) }

/**
 * Shows at once a dialog with the failure message; Retry runs onClick, Cancel only closes it.
 */
fun Context.retryAPIDialog(message: String, onClick: () -> Unit) {
    AlertDialog.Builder(this)
        .setTitle("Error")
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("Retry") { dialog, _ ->
            dialog.dismiss()
            onClick()
        }
        .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        .show()
}

/** Does nothing without an activity. */
@JvmName("retryAPIDialogIn")
fun retryAPIDialog(activity: Context?, message: String, retry: () -> Unit) {
    activity?.retryAPIDialog(message, retry)
}

/** The same dialog for the callers that name the retry callback. */
@JvmName("retryAPIDialogFor")
fun retryAPIDialog(activity: Activity, message: String, callback: () -> Unit) {
    activity.retryAPIDialog(message, callback)
}

/**
 * Like retryAPIDialog, but returned unshown so the caller can keep it and dismiss it later.
 */
fun retryLocationDialog(context: Context, message: String, retry: () -> Unit): AlertDialog =
    AlertDialog.Builder(context)
        .setTitle("Location")
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("Retry") { dialog, _ ->
            dialog.dismiss()
            retry()
        }
        .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        .create()

fun Context.isGPSEnabled(): Boolean =
    (getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.GPS_PROVIDER)

/**
 * Turns and mirrors the decoded bitmap as the EXIF orientation of the file at path says, so the
 * picture stands upright once re-encoded without its EXIF data. Returns the bitmap itself when
 * nothing needs to change.
 */
fun modifyOrientation(bitmap: Bitmap, path: String): Bitmap {
    val matrix = Matrix()
    when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.preScale(-1f, 1f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.preScale(1f, -1f)
        ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.postRotate(90f); matrix.preScale(-1f, 1f) }
        ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.postRotate(270f); matrix.preScale(-1f, 1f) }
        else -> return bitmap
    }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Asks for the permissions not yet held and runs onGranted once all of them are granted (at once
 * when they already are). With showRationale, a denial is explained: a warning before asking
 * again and a toast when refused; without it the request just goes on.
 */
fun Activity.requestPermission(permissions: Array<String>, showRationale: Boolean = true, onGranted: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) return onGranted()
    Dexter.withActivity(this)
        .withPermissions(*permissions)
        .withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                if (report.areAllPermissionsGranted()) onGranted()
                else if (showRationale) App.showToast("The App will need permissions to proceed!")
            }

            override fun onPermissionRationaleShouldBeShown(
                requests: List<PermissionRequest>,
                token: PermissionToken
            ) {
                if (!showRationale) return token.continuePermissionRequest()
                AlertDialog.Builder(this@requestPermission)
                    .setTitle("Warning!")
                    .setMessage("The App will need permissions to proceed!")
                    .setCancelable(false)
                    .setPositiveButton("Give Permission") { _, _ -> token.continuePermissionRequest() }
                    .show()
            }
        }).check()
}

/** Navigates by an action or destination id. */
fun NavController.goTo(id: Int) {
    navigate(id)
}

@JvmName("goToWith")
fun goTo(navController: NavController, id: Int) = navController.goTo(id)

/** Appends item at the end of the list. */
fun <T> MutableList<T>.insert(item: T) {
    add(item)
}

@JvmName("insertInto")
fun <T> insert(list: MutableList<T>, item: T) = list.insert(item)
