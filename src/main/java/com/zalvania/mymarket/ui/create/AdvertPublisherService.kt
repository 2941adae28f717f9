/*
 * Publishes or edits one advert per intent on the IntentService worker thread, reporting progress
 * to a long-operation content provider row whose operationKey is "publishing". The EditableAdvert
 * travels from the intent through isAllOk, which checks that local image files still exist, and
 * then to publish for a new advert or edit for an existing one. Each path sends blocking Retrofit
 * calls and writes total, progress, message and finished columns through the updateStatus
 * overloads. mPublishingState records how far the server side has got, so that handleAdvert can
 * map an unexpected exception to a distinct status and message.
 */
package com.zalvania.mymarket.ui.create

import android.app.IntentService
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.core.InternalServerErrorException
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.provider.LongOperationContentProvider
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.create.model.AdvertEditModel
import com.zalvania.mymarket.ui.create.model.AdvertUploadModel
import com.zalvania.mymarket.ui.create.model.EditableAdvert
import com.zalvania.mymarket.ui.create.model.ImageUploadModel
import com.zalvania.mymarket.ui.create.model.ImageUploadedModel
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.selretia.hormuudapp.core.picasso.ExifTransformation
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

class AdvertPublisherService : IntentService("ADVERT_PUBLISHER") {


    /**
     * Filled by the inject call at the start of onHandleIntent, so it must not be read before an
     * intent is handled.
     */
    @Inject
    protected lateinit var mApi: MyMarketRepository
    @Inject
    protected lateinit var proxy: ProfileProxy

    private var mTotal = 0
    /**
     * IDLE means nothing has been committed on the server yet. PARTIALLY means the advert was
     * created or edited but images are still pending. FULL means every image step finished.
     * decodeStatus and decodeStatusMessage read these values.
     */
    private val STATE_UPLOADED_IDLE = -1
    private val STATE_UPLOADED_PARTIALLY = 1
    private val STATE_UPLOADED_FULL = 2
    private var mPublishingState = STATE_UPLOADED_IDLE

    companion object {
        /**
         * Intent extra key under which callers put the Parcelable EditableAdvert.
         */
        const val ADVERT_TO_PUBLISH = "ADVERT_TO_PUBLISH"
    }

    /**
     * Threshold compared with Utils.getFileSize. For example, a file reported as 1500000 is
     * decoded downsampled and re-encoded as JPEG, while one of 800000 is sent byte for byte.
     */
    private val RESIZE_BORDER: Long = 1000000

    /**
     * Injection runs on every intent. A null intent or a missing extra does nothing and writes
     * nothing to the provider.
     */
    override fun onHandleIntent(intent: Intent?) {
        (InjectorRepo.getInstance().findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)

        intent?.let {
            val editableAdvert: EditableAdvert? = it.getParcelableExtra(ADVERT_TO_PUBLISH)
            editableAdvert?.run { handleAdvert(editableAdvert) }
        }
    }

    private fun handleAdvert(editableAdvert: EditableAdvert) {
        // Progress updates go to uri; only the final outcome in handleAdvert goes to
        // uriPublishing.
        val uri = Uri.parse("content://" + LongOperationContentProvider.PROVIDER_URI_STR + "/longoperation")
        val uriPublishing = Uri.parse("content://" + LongOperationContentProvider.PROVIDER_URI_STR + "/longoperation/publishing")

        // One ContentValues is reused for every write, and each updateStatus overload clears it
        // first.
        val mCV = ContentValues()
        // Each intent starts idle, whatever an earlier intent left in this service instance.
        mPublishingState = STATE_UPLOADED_IDLE

        try {
            mCV.put("operationKey", "publishing")
            mCV.put("token", editableAdvert.token)
            mCV.put("finished", LongOperationContentProvider.OPERATION_STARTED)

            applicationContext?.contentResolver?.insert(uri, mCV)
            // A total of -1 with progress 0 signals that the number of steps is not known yet.
            updateStatus(uri, mCV, "publishing", -1, 0, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.advert_preparing))

            // At this point mCV holds only the finished, total, progress and message values from
            // updateStatus, because that call cleared the operationKey and token put above.
            applicationContext?.contentResolver?.insert(uri, mCV)
            // isAllOk has already written an error status on uri, so returning here skips the
            // final FINISHED write.
            if (!isAllOk(uri, editableAdvert, mCV)) return
            // EditableAdvert.NEW_ONE marks an advert the server has not created yet. Any other id is
            // edited in place.
            if (editableAdvert.id == EditableAdvert.NEW_ONE) {
                publish(editableAdvert, uri)
            } else {
                edit(editableAdvert, uri, mCV)
            }
        } catch (e: InternalServerErrorException) {
            updateStatus(uriPublishing, mCV, "publishing", LongOperationContentProvider.OPERATION_FINISHED_WITH_ERROR, e.message ?: "")
            return
        } catch (e: Exception) {
            updateStatus(uriPublishing, mCV, "publishing", decodeStatus(), decodeStatusMessage())
            return
        }

        // Reached only when publish or edit returned normally.
        updateStatus(uriPublishing, mCV, "publishing", LongOperationContentProvider.OPERATION_FINISHED)
    }

    /**
     * A failure before anything reached the server is a plain error. After that it uses the
     * CANCEL_DIS variant, because the server already holds part of the advert.
     */
    private fun decodeStatus(): Int {
        return if (mPublishingState == STATE_UPLOADED_IDLE) LongOperationContentProvider.OPERATION_FINISHED_WITH_ERROR else LongOperationContentProvider.OPERATION_FINISHED_WITH_ERROR_CANCEL_DIS
    }

    /**
     * The localized text matches the state; IDLE and any unexpected value both fall to
     * uploading_status_idle.
     */
    private fun decodeStatusMessage(): String {
        val statusMessage: String
        if (mPublishingState == STATE_UPLOADED_PARTIALLY) {
            statusMessage = Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.uploading_status_partially)
        } else if (mPublishingState == STATE_UPLOADED_FULL) {
            statusMessage = Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.uploading_status_full)
        } else {
            statusMessage = Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.uploading_status_idle)
        }

        return statusMessage
    }

    /**
     * Counts images that have a local URI and how many of those still exist. For example, three
     * local images with one deleted gives 2 against 3, so this writes an error and returns false.
     * Entries without a URI are not counted at all. The method also fills an empty contactMsisdn
     * from the profile before any upload uses it.
     */
    private fun isAllOk(uri: Uri, editableAdvert: EditableAdvert, mCV: ContentValues): Boolean {
        var existingImages = 0
        var localImages = 0
        editableAdvert.imageIdList.forEach {
            if (it.mImageUri == null) return@forEach // means we are working with already uploaded image
            existingImages += hasFile(it.mImageUri!!)
            localImages++
        }

        if (TextUtils.isEmpty(editableAdvert.contactMsisdn)) {
            editableAdvert.contactMsisdn = getProfileMsisdn()
        }

        //Lets check if total existing images == a total advert images
        val isOk = existingImages == localImages

        if (!isOk) {
            val message = getString(R.string.some_files_was_deleted_from_the_device)
            updateStatus(uri, mCV, "publishing", -1, 0, LongOperationContentProvider.OPERATION_FINISHED_WITH_ERROR, message)
        }

        return isOk
    }

    private fun getProfileMsisdn() = proxy.getNumber()

    private fun hasFile(uri: Uri) = if (Utils.hasFile(this, uri)) 1 else 0

    /**
     * total is the new non-main local images plus one step for the field edit, and progress starts
     * at 1 for that step. Deletions and the field edit run before the state becomes PARTIALLY, so
     * a failure there still reports IDLE.
     */
    private fun edit(editableAdvert: EditableAdvert, uri: Uri, mCV: ContentValues) {
        val total = getTotalNewImages(editableAdvert) + 1
        val progress = 1

        updateStatus(uri, mCV, "publishing", total, progress, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.advert_refreshing))

        deleteImagesFromServ(editableAdvert)
        editAdvert(editableAdvert)

        mPublishingState = STATE_UPLOADED_PARTIALLY

        var counter = 1
        var currentProgress = progress

        // currentProgress and counter advance for every list entry, including entries that need no
        // server call.
        editableAdvert.imageIdList.forEach {
            // Local images are encoded and uploaded with isMain left as it is, which decides the
            // exception uploadImage throws on failure.
            if (it.mImageUri != null) {
                it.advertId = editableAdvert.id.toInt()
                updateStatus(uri, mCV, "publishing", total, currentProgress, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.preparing_image, counter.toString(), editableAdvert.imageIdList.size.toString()))
                it.image = handleImage(it.mImageUri.toString())

                uploadImage(it, editableAdvert)
                updateStatus(uri, mCV, "publishing", total, currentProgress, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.uploading_image, counter.toString(), editableAdvert.imageIdList.size.toString()))
            } else if (it.isMain && editableAdvert.mainImage.toString() != it.mImageId) {
                val mainImageUpdate = ImageUploadedModel()
                mainImageUpdate.id = editableAdvert.id.toInt()
                mainImageUpdate.imageId = it.mImageId?.toInt() ?: 0

                updateStatus(uri, mCV, "publishing", total, currentProgress, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.uploading_image, counter.toString(), editableAdvert.imageIdList.size.toString()))
                handleResponse(if(editableAdvert.mMode == AdvertModel.MODE_ADVERT) mApi.updateAdvertMainImage(mainImageUpdate).execute() else mApi.updateBuyRequestMainImage(mainImageUpdate).execute())
            }

            counter++
            ++currentProgress
        }

        mPublishingState = STATE_UPLOADED_FULL
        updateStatus(uri, mCV, "publishing", total, currentProgress, LongOperationContentProvider.OPERATION_FINISHED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.upload_success))
    }

    /**
     * Copies the edited fields into an AdvertEditModel. A null subcategory keeps the model's
     * default id. mMode picks the advert or buy-request endpoint.
     */
    private fun editAdvert(editableAdvert: EditableAdvert) {
        val advert = AdvertEditModel()
        advert.id = editableAdvert.id.toInt()
        advert.title = editableAdvert.title
        advert.text = editableAdvert.description
        advert.negotiablePrice = editableAdvert.negotiable
        advert.subcategoryId = editableAdvert.subcategory?.id?.toInt() ?: advert.subcategoryId
        advert.price = editableAdvert.price
        advert.contactName = editableAdvert.contactName
        advert.contactMsisdn = editableAdvert.contactMsisdn

        val response = if(editableAdvert.mMode == AdvertModel.MODE_ADVERT) mApi.editAdvert(advert).execute() else mApi.editBuyRequest(advert).execute()

        handleResponse(response)
    }

    /**
     * A null or non-2xx response throws the localized update_advert_error. A 2xx response with a
     * null body also throws, because null?.errorCode != 0 is true, and its message then becomes
     * the text "null".
     */
    private fun handleResponse(resp: Response<BaseResultModel<Void>>?) {
        if (resp?.isSuccessful == false || resp == null) {
            throw InternalServerErrorException(Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.update_advert_error))
        }

        val body = resp.body()

        if (body?.errorCode != 0) {
            throw InternalServerErrorException(body?.errorDescription.toString())
        }
    }

    /**
     * A local ContentValues is used here instead of handleAdvert's. The last entry flagged main is
     * encoded up front and sent inside the create request, and an extra step is counted when it
     * has a local URI. For example, a local main image plus two others gives uploadTotal 2 + 1 + 1
     * = 4. counter is 1 for the create, becomes 2 after it, and becomes 3 and 4 after the two
     * images.
     */
    private fun publish(editableAdvert: EditableAdvert, uri: Uri) {
        val mCV = ContentValues()

        var uploadTotal = getTotalNewImages(editableAdvert) + 1

        var mainImageItem: ImageUploadModel? = null
        editableAdvert.imageIdList.forEach {
            if (it.isMain) {
                mainImageItem = it
                if (mainImageItem != null && mainImageItem?.mImageUri != null) {
                    mainImageItem?.image = this.handleImage(mainImageItem!!.mImageUri.toString())
                    uploadTotal += 1
                }
            }
        }

        if (mainImageItem != null) {
            // Removed from the list so the image loop below does not upload it a second time.
            editableAdvert.imageIdList.remove(mainImageItem)
        }

        // Returns at once, because publish is reached only for NEW_ONE adverts.
        deleteImagesFromServ(editableAdvert)

        var counter = 1

        updateStatus(uri, mCV, "publishing", uploadTotal, counter, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.publishing))

        // A returned id of 0 falls through to the advert_publish_error throw below, with the state
        // still IDLE.
        val advertId = updateAtServer(editableAdvert, mainImageItem)

        if (advertId != 0) {
            mPublishingState = STATE_UPLOADED_PARTIALLY
            counter++

            if (counter < uploadTotal) {
                updateStatus(uri, mCV, "publishing", uploadTotal, counter, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.preparing_images))
            }

            var i = 1
            editableAdvert.imageIdList.forEach {
                // Entries without a local URI are skipped and advance neither i nor counter.
                val mMediaPath = it.mImageUri?: return@forEach

                updateStatus(uri, mCV, "publishing", uploadTotal, counter, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.preparing_image, i.toString(), editableAdvert.imageIdList.size.toString()))
                val image = this.handleImage(mMediaPath.toString())


                // Cleared so that a failed upload surfaces as HttpException, which handleAdvert
                // maps through mPublishingState, now PARTIALLY.
                it.isMain = false
                it.advertId = advertId
                it.image = image
                counter++
                updateStatus(uri, mCV, "publishing", uploadTotal, counter, LongOperationContentProvider.OPERATION_STARTED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.uploading_image, i.toString(), editableAdvert.imageIdList.size.toString()))
                i++
                uploadImage(it, editableAdvert)
            }
            mPublishingState = STATE_UPLOADED_FULL

            updateStatus(uri, mCV, "publishing", uploadTotal, counter, LongOperationContentProvider.OPERATION_FINISHED, Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.upload_success))
            return
        }

        throw InternalServerErrorException(Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.advert_publish_error))
    }

    /**
     * With ignoreMain false, the main entry is left out even if it is local. For example, a list
     * with a local main and two local others gives 2, or 3 with ignoreMain true.
     */
    private fun getTotalNewImages(editableAdvert: EditableAdvert, ignoreMain : Boolean = false): Int {

        var total = 0
        editableAdvert.imageIdList.forEach {
            if (ignoreMain || !it.isMain) {
                if (it.mImageUri != null) total++
            }
        }

        return total
    }

    /**
     * Updates only the finished column on the row whose operationKey equals operation.
     * uriPublishing must be non-null, or the !! throws.
     */
    private fun updateStatus(uriPublishing: Uri?, mCV: ContentValues, operation: String, status: Int) {
        mCV.clear()
        mCV.put("finished", status)

        applicationContext?.contentResolver?.update(uriPublishing!!, mCV, "operationKey=?", arrayOf(operation))
    }

    /**
     * Same as above, adding a message column, and used for final error outcomes.
     */
    private fun updateStatus(uriPublishing: Uri?, mCV: ContentValues, operation: String, status: Int, message: String) {
        mCV.clear()

        mCV.put("finished", status)
        mCV.put("message", message)

        applicationContext?.contentResolver?.update(uriPublishing!!, mCV, "operationKey=?", arrayOf(operation))
    }

    /**
     * Writes the full progress snapshot: finished status, step total, current step and message.
     */
    private fun updateStatus(uriPublishing: Uri?, mCV: ContentValues, operation: String, total: Int, progress: Int, status: Int, message: String?) {
        mCV.clear()

        mCV.put("finished", status)
        mCV.put("total", total)
        mCV.put("progress", progress)
        mCV.put("message", message)

        applicationContext?.contentResolver?.update(uriPublishing!!, mCV, "operationKey=?", arrayOf(operation))
    }

    /**
     * Maps the new advert into an AdvertUploadModel, with the main image's Base64 data when there
     * is one. Reaching the return means the body is non-null and errorCode is 0, and body.data is
     * the new advert id.
     */
    private fun updateAtServer(editableAdvert: EditableAdvert, image: ImageUploadModel?): Int {
        val advert = AdvertUploadModel()
        advert.title = editableAdvert.title
        advert.text = editableAdvert.description
        advert.subcategoryId = editableAdvert.subcategory?.id?.toInt() ?: advert.subcategoryId
        advert.price = editableAdvert.price
        advert.contactName = editableAdvert.contactName
        advert.contactMsisdn = editableAdvert.contactMsisdn
        advert.negotiablePrice = editableAdvert.negotiable
        advert.image = image?.image

        val response = if(editableAdvert.mMode == AdvertModel.MODE_ADVERT) mApi.publishAdvert(advert).execute() else  mApi.publishBuyRequest(advert).execute()
        if (response.isSuccessful) {
            val body = response.body()

            if (body?.errorCode != 0) {
                throw InternalServerErrorException(body?.errorDescription.toString())
            }

            return body.data
        }

        throw InternalServerErrorException(Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.publish_advert_error))
    }

    /**
     * A 2xx response with a nonzero or missing errorCode throws its errorDescription.
     */
    private fun uploadImage(imageUploadModel: ImageUploadModel, editableAdvert: EditableAdvert) {
        val response = if(editableAdvert.mMode == AdvertModel.MODE_ADVERT) mApi.uploadAdvertImage(imageUploadModel).execute() else mApi.uploadBuyRequestImage(imageUploadModel).execute()
        if (response.isSuccessful) {
            val body = response.body()

            if (body?.errorCode != 0) {
                throw InternalServerErrorException(body?.errorDescription.toString())
            }
            return
        }

        // An unsuccessful HTTP response for a main image is a server error. For other images it
        // fails the upload with the status decodeStatus gives.
        if (imageUploadModel.isMain) {
            throw InternalServerErrorException(Utils.getLocalizedResources(applicationContext, Utils.getCurrentLocale(applicationContext)).getString(R.string.advert_publish_main_image_error))
        }
        throw HttpException(response)
    }

    /**
     * Each deleted image is stamped with the advert id before the call. The first failure stops
     * the loop, so the remaining deletions are not attempted and the ones already done stay
     * applied on the server.
     */
    private fun deleteImagesFromServ(editableAdvert: EditableAdvert) {
        if (editableAdvert.id == EditableAdvert.NEW_ONE) return
        editableAdvert.imageDeleted.forEach {
            it.id = editableAdvert.id.toInt()

            val response = if(editableAdvert.mMode == AdvertModel.MODE_ADVERT) mApi.deleteAdvertImage(it).execute() else mApi.deleteBuyRequestImage(it).execute()
            if (response.isSuccessful) {
                val body = response.body()

                if (body?.errorCode != 0) {
                    throw InternalServerErrorException(body?.errorDescription.toString())
                }
            } else throw HttpException(response)
        }
    }

    /**
     * Returns the file bytes as Base64 without line breaks. An image that cannot be read or decoded
     * throws, so the upload fails instead of sending no picture.
     */
    private fun handleImage(imagePath: String): String = try {

        // Small files are copied in 1024-byte chunks. Larger ones are decoded downsampled toward
        // 720x400, rotated by EXIF and compressed as JPEG at quality 75, because needReducing is
        // always true in that branch.
        val imageUri = Uri.parse(imagePath)
        val imageFileSize = Utils.getFileSize(this, imageUri)
        val needReducing = imageFileSize > RESIZE_BORDER
        val baos = ByteArrayOutputStream()

        if (!needReducing) {
            val buffer = ByteArray(1024)
            var len: Int
            val inputStream = contentResolver.openInputStream(imageUri)
            if (inputStream != null) {
                len = inputStream.read(buffer)
                while (len != -1) {
                    baos.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
            }
        } else {
            val processedBitmap = decodeSampledBitmapFromFile(720, 400, imageUri, needReducing)
            processedBitmap.compress(Bitmap.CompressFormat.JPEG, if (needReducing) 75 else 100, baos)
            processedBitmap.recycle()
        }

        Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }

    /**
     * Decodes in two passes over two separately opened streams, since the bounds pass consumes the
     * first one. When resize is false the full-size image is decoded and neither sampling nor
     * rotation is applied.
     */
    @Suppress("DEPRECATION")
    fun decodeSampledBitmapFromFile(reqWidth: Int, reqHeight: Int, uri: Uri, resize: Boolean): Bitmap {
        val options = BitmapFactory.Options()

        val boundsStream = contentResolver.openInputStream(uri)

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true

        BitmapFactory.decodeStream(boundsStream, null, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        boundsStream?.close()

        val imageStream = contentResolver.openInputStream(uri)
        var image: Bitmap
        image = if (resize) {
            BitmapFactory.decodeStream(imageStream, null, options)
        } else {
            BitmapFactory.decodeStream(imageStream)
        }

        // Rotation is read from EXIF but is applied only in the resize branch below, using a
        // filtered createBitmap copy.
        val degrees = ExifTransformation.getExifOrientation(this, uri)

        val matrix = Matrix()
        if (degrees != 0) {
            matrix.postRotate(degrees.toFloat())
        }

        if (resize) {
            image = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
        }
        return image
    }


    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * For example, 4000x3000 against 720x400 halves to 2000x1500. A sample of 2 gives 1000x750
     * against 720x400 and passes, so it doubles to 4. A sample of 4 gives 375 for height, below
     * 400, so the loop stops and returns 4, and the image decodes at 1000x750.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Returns a new filtered bitmap rotated by degree over the full width and height of the
     * source.
     */
    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height


        val mtx = Matrix()
        mtx.postRotate(degree.toFloat())

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
    }
}
