/*
 * Runs a batch of profile operations: saving name and location, refetching the profile, and
 * uploading a new avatar. getQuery turns each id from getOperationIds into a Retrofit call built
 * from the Bundle keys in the companion object. It returns null when an operation has no usable
 * input. onSuccess unwraps the fetched profile into the result model. isExpectedResult treats an
 * empty payload as success for both saves but requires data for the fetch. The avatar is read
 * through the content resolver, decoded at reduced size, rotated per EXIF, and sent as a Base64
 * PNG.
 */
package com.zalvania.mymarket.ui.profile.loader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.pagination.loader.BasePaginationBatchLoader
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.zalvania.mymarket.ui.profile.loader.model.ProfileAvatar
import com.zalvania.mymarket.ui.profile.loader.model.ProfileSaveArg
import com.selretia.hormuudapp.core.AbsBaseNetBatchLoader
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.selretia.hormuudapp.core.picasso.ExifTransformation

import java.io.ByteArrayOutputStream

import retrofit2.Response

class ProfileSaveLoader(context: Context, args: Bundle?, api: MyMarketRepository, private val proxy: ProfileProxy, tokenDispatcher: AbsTokenDispatcher)
    : BasePaginationBatchLoader<Profile>(context, args, api, tokenDispatcher) {

    companion object {
        /**
         * Bundle keys read by getQuery; the avatar value is parsed with Uri.parse and opened
         * through the content resolver, so it must be a URI string it can open.
         */
        const val BUNDLE_LOCATION = "LOCATION"
        const val BUNDLE_NAME = "NAME"
        const val BUNDLE_AVATAR_PATH = "BUNDLE_AVATAR_PATH"
    }

    override fun getOperationIds(): Array<String> {
        return arrayOf("profile-save", "profile-fetch", "profile-avatar-save")
    }

    override fun getQuery(id: String, args: Bundle?): AbsBaseNetBatchLoader.NetworkQuery<*>? = when (id) {

        "profile-avatar-save" -> {
            // With no avatar entry in the Bundle, or when image preparation yields an empty
            // string, this branch returns null instead of a query, so nothing is uploaded.
            args?.getString(BUNDLE_AVATAR_PATH)?.let {
                val avatar = ProfileAvatar()
                avatar.picture = prepareScaledBitmap(it)
                if (!TextUtils.isEmpty(avatar.picture)){
                    AbsBaseNetBatchLoader.NetworkQuery(mMarketApi.uploadAvatar(avatar))
                }else{
                    null
                }
            }
        }

        "profile-fetch" -> {
            AbsBaseNetBatchLoader.NetworkQuery(mMarketApi.getProfile())
        }


        "profile-save" -> {

            val arg = ProfileSaveArg()
            // A missing location becomes 0, and a missing or empty name falls back to the name
            // held by the proxy.
            arg.locationId = args?.getInt(BUNDLE_LOCATION, 0) ?: 0
            arg.name = args?.getString(BUNDLE_NAME, "") ?: ""
            if (arg.name.isEmpty()) {
                arg.name = proxy.getName()
            }
            AbsBaseNetBatchLoader.NetworkQuery(mMarketApi.saveProfile(arg))
        }


        else -> null
    }

    override fun onSuccess(key: String?, model: BaseResultModel<Profile>?, data: Any?, response: Response<out BaseResultModel<*>>?): BaseResultModel<Profile> {
        // Only the fetch result is converted through getData; the save responses reach the base
        // class unchanged.
        if ("profile-fetch" == key) {
            model?.data = getData(data)
        }

        return super.onSuccess(key, model, data, response)
    }

    override fun isExpectedResult(key: String?, data: Any?): Boolean {
        // The save endpoints are expected to return no payload, so non-null data counts as
        // unexpected for them, the reverse of the fetch.
        return when (key) {
            "profile-fetch" -> data != null
            "profile-save" -> data == null
            "profile-avatar-save" -> data == null
            else -> super.isExpectedResult(key, data)
        }

    }

    // Decodes the image downscaled to about 128px, applies the EXIF rotation and returns it as a Base64 PNG
    private fun prepareScaledBitmap(avatarPath:String):String{
        var data = ""
        try {
            val req = 128

            val options = BitmapFactory.Options()
            // The first decode only reads the image dimensions into options; the stream it
            // consumed cannot be reused, so a second one is opened for the real decode.
            options.inJustDecodeBounds = true
            val uri = Uri.parse(avatarPath)
            val inputStream =  context?.contentResolver?.openInputStream(uri)
            BitmapFactory.decodeStream(inputStream , null, options)
            options.inSampleSize = calculateInSampleSize(options, req, req)
            options.inJustDecodeBounds = false
            options.outHeight = req
            options.outWidth = req
            val inputStreamOut =  context?.contentResolver?.openInputStream(uri)
            // If decoding fails, the empty string is returned, which makes getQuery skip the
            // upload.
            var bmp = BitmapFactory.decodeStream(inputStreamOut , null, options) ?: return data
            val rotation =  ExifTransformation.getExifOrientation(context!! , uri)
            if(rotation!=0)
                bmp = rotate(bmp, rotation)
            val out = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            // NO_WRAP keeps the Base64 text on a single line.
            data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
            try {
                bmp.recycle()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }catch (e:Exception){
            // Any failure while reading or encoding leaves data empty, with the same effect as a
            // failed decode.
            e.printStackTrace()

        }

        return data
    }
    /**
     * Uses the smaller of the two rounded ratios. For example, a 1000x600 image with 128 requested
     * gives height round(4.69)=5 and width round(7.81)=8, so 5 is chosen. Images no larger than
     * 128 on both sides keep 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val heightRatio = Math.round(height / reqHeight.toFloat())
            val widthRatio = Math.round(width / reqWidth.toFloat())
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }


    /**
     * Builds a new bitmap through a rotation matrix; createBitmap sizes it to fit the rotated
     * image, and filtering smooths the result.
     */
    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val mtx = Matrix()
        mtx.postRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
    }
}
