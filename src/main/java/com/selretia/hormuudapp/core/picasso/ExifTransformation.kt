/*
 * Picasso transformation that rotates a decoded bitmap to match the orientation in its source
 * image's EXIF header. transform gets the angle from getExifOrientation, which opens the content
 * or file Uri through the ContentResolver, and draws a rotated copy only for a non-zero angle.
 * key() includes the Uri, so Picasso caches rotated results per image.
 */
package com.selretia.hormuudapp.core.picasso

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.squareup.picasso.Transformation

/**
 * Transforms Bitmaps based on their EXIF data. Currently supports rotation.
 */
class ExifTransformation(
    internal val context: Context,
    internal val uri: Uri
) : Transformation {

    companion object {
        // Read the EXIF tag to obtain the rotation angle from a file header
        fun getExifOrientation(context: Context, photoUri: Uri): Int {

            // Stays 0 for other schemes such as http, for a null stream, and for any orientation
            // besides the three pure rotations, so flipped or transposed images are left as they
            // are.
            var exifOrientation = 0

            if (photoUri.scheme == ContentResolver.SCHEME_CONTENT ||
                photoUri.scheme == ContentResolver.SCHEME_FILE
            ) {
                val inputStream = context.contentResolver.openInputStream(photoUri)
                if (inputStream != null) {
                    val exif = ExifInterface(inputStream)
                    val orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    exifOrientation = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                    inputStream.close()
                }
            }

            return exifOrientation
        }
    }

    override fun transform(source: Bitmap): Bitmap {
        // Below KitKat the bitmap passes through untouched, matching the fixed key returned for
        // those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return source

        val exifOrientation = getExifOrientation(context, uri)
        if (exifOrientation != 0) {
            val matrix = Matrix()
            matrix.preRotate(exifOrientation.toFloat()) // rotate matrix only if we have to

            // The rotated copy swaps width and height for 90 or 270 degrees, e.g. 400x300 becomes
            // 300x400; filter=true smooths the resampling.
            val rotated =
                Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
            // Picasso expects the source to be recycled when a new bitmap is returned; the check
            // avoids recycling the result if createBitmap handed back the source itself.
            if (rotated != source) {
                source.recycle()
            }
            return rotated
        }

        return source
    }

    override fun key() =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) "documentTransform()" else "documentExifTransform($uri)"
}
