/*
 * Sends a chat message for one advert as a text post followed by one separate post per attached
 * image, and mirrors pending items as rows in the message content provider. run does the whole job
 * synchronously: it inserts a row for the text and posts a text-only model. It then inserts a row
 * for each image path, turns the picture into a Base64 JPEG through handleImage and
 * decodeSampledBitmapFromFile, and posts a new model that copies receiver, advertId and type. At
 * the end the advert's provider rows are deleted whatever happened, and a failure shows a Toast.
 */
package com.zalvania.mymarket.ui.chat.task

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.Toast
import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.provider.MessageContentProvider
import com.zalvania.mymarket.ui.chat.model.MessageUploadModel
import com.selretia.hormuudapp.core.picasso.ExifTransformation
import java.io.ByteArrayOutputStream

class MessagePublisherTask(ctx: Context, uploadModel: MessageUploadModel, api: MyMarketRepository) : Runnable {

    /**
     * The application context is kept rather than the given one, so a task that outlives an
     * Activity does not keep that Activity alive.
     */
    private val mContext: Context = ctx.applicationContext
    private val mUploadModel: MessageUploadModel = uploadModel
    private val mApi: MyMarketRepository = api

    override fun run() {
        val cv = ContentValues()
        cv.put("message", mUploadModel.text)
        var url =
            Uri.parse("content://" + MessageContentProvider.PROVIDER_URI_STR + "/messages/" + mUploadModel.advertId)
        try {
            val uri = mContext.contentResolver.insert(url, cv)
            val images = mUploadModel.images
            // Images are taken off the shared model before the first post so that request carries
            // only the text; they are sent one by one in the loop below.
            mUploadModel.images = null
            mApi.postComment(mUploadModel).execute()
            // Only the text row is removed here, after its post returned; the per-image rows stay
            // until the finally block.
            if (uri != null) {
                mContext.contentResolver.delete(uri, null, null)
            }
            mUploadModel.text = null
            if (images != null)
                for (imagePath in images) {
                    val model = MessageUploadModel()
                    // The same ContentValues is reused, so the message column now holds the image
                    // path instead of the text.
                    cv.put("message", imagePath)
                    mContext.contentResolver.insert(url, cv)
                    // Each image becomes its own upload whose images array holds exactly one
                    // encoded entry.
                    model.images = arrayOf(handleImage(imagePath))
                    model.receiver = mUploadModel.receiver
                    model.advertId = mUploadModel.advertId
                    model.type = mUploadModel.type
                    mApi.postComment(model).execute()
                }
        } catch (e: Exception) {
            e.printStackTrace()
            // What was not sent is not sent later: the user is told, so that they can send it again.
            Handler(Looper.getMainLooper()).post { Toast.makeText(mContext, R.string.error_api, Toast.LENGTH_LONG).show() }
        } finally {
            // Deletes every row under this advert's messages URI, including the image rows
            // inserted in the loop and any left behind by a failure partway through.
            mContext.contentResolver.delete(url, null, null)
        }
    }

    /**
     * Decodes the image at the given URI scaled toward 720 wide by 400 high, re-encodes it as JPEG
     * at quality 100 and returns the bytes as a single-line Base64 string. On any exception it
     * prints the trace and returns an empty string, so the loop still posts a message for that
     * image.
     */
    private fun handleImage(imagePath: String): String {
        return try {
            val uri = Uri.parse(imagePath)
            val bitmap = decodeSampledBitmapFromFile(720, 400, uri)
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            // The bitmap is recycled once compressed; only the byte stream is used after this.
            bitmap.recycle()
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }


    /**
     * Decodes in two passes: the first reads only the dimensions to choose a power-of-two sample
     * size, and the second decodes the reduced pixels. The result is then rotated by the EXIF
     * orientation so the picture is upright.
     */
    fun decodeSampledBitmapFromFile(
        reqWidth: Int,
        reqHeight: Int,
        uri: Uri
    ): Bitmap {
        val options = BitmapFactory.Options()
        var inputStream = mContext.contentResolver.openInputStream(uri)
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(inputStream, null, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        inputStream?.close()

        // A new stream is opened because the bounds pass already read the first one.
        inputStream = mContext.contentResolver.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        val degrees = ExifTransformation.getExifOrientation(mContext, uri)
        var matrix = Matrix()
        if (degrees != 0) {
            matrix.postRotate(degrees.toFloat())
        }
        // Filtering is requested so that rotated pixels are interpolated; with no EXIF rotation
        // the identity matrix is used.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it still reach the requested
     * size. Example: a 3000x2000 image with 720x400 requested gives halves 1500 and 1000; size 1
     * passes, 2 passes (750 and 500), 4 fails (1000/4 is 250), so 4 is returned and the image
     * decodes at 750x500.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // An image already within both bounds keeps sample size 1 and decodes at full size.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}
