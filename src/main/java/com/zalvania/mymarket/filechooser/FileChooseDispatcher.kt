/*
 * Runs the message input area of a chat screen inside a ToolbarFragment. It wires the send, camera
 * and gallery buttons, gathers picked or captured image URIs, and passes each outgoing message to
 * MessagePublisherService as a MessageUploadModel. The host fragment must forward
 * onActivityCreated, onSaveInstanceState, onActivityResult and onRequestPermissionsResult, because
 * camera, gallery and permission results come back through it under this class's request codes.
 * Between launching the camera and getting its result, the target URI lives in `file`, which saved
 * state carries across recreation. Images and text go out as separate messages: an image message
 * has empty text, and a text message has no images.
 */
package com.zalvania.mymarket.filechooser

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.chat.MessagePublisherService
import com.zalvania.mymarket.ui.chat.model.MessageUploadModel
import com.zalvania.mymarket.ui.create.model.ImageUploadModel
import com.jallania.corelib.toolbar.ToolbarFragment
import com.squareup.picasso.Picasso

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * When confirmDialogCallback is null, the camera and gallery buttons are made visible. When it is
 * set, a ConfirmDialog is shown after each text message is sent.
 */
class FileChooseDispatcher(
    private val mFragment: ToolbarFragment,
    val mPicasso: Picasso,
    private val confirmDialogCallback: ConfirmDialog.Callback? = null
) : View.OnClickListener {

    /**
     * Copied into MessageUploadModel.advertId on every send.
     */
    var mConversationId: Int = 0
    private var mSendMessage: View? = null
    private var mMessage: EditText? = null

    private var mAddImage: View? = null
    private var mAttachImage: View? = null
    private var mRoot: View? = null

    /**
     * URI strings of images waiting to be sent. Each camera or gallery result adds one URI and
     * calls send at once, and send empties the list once it has built the image message.
     */
    private var mBindedImages = ArrayList<String>()
    /**
     * Empty until setMessageType runs or saved state restores it. Both setters accept only
     * ADVERTISEMENT or BUY_REQUEST.
     */
    private var mMessageType = ""
    var mReceiverNumber = ""

    private var mDeleteImage: AlertDialog? = null

    /**
     * onActivityResult matches on these codes alone, so they must not clash with other request
     * codes the host fragment forwards.
     */
    private val FILE_SELECT_CODE = 1001
    private val CODE_PERMISSION_REQUEST = 1002
    private val CODE_MAKE_PHOTO = 1003

    /**
     * mMessageType is written under both BUNDLE_CONVERSATION_MODE and BUNDLE_CONVERSATION_TYPE,
     * but onActivityCreated reads it back only from BUNDLE_CONVERSATION_TYPE.
     */
    private val BUNDLE_BINDED_IMAGE_VIEW = "BINDED_IMAGE"
    private val BUNDLE_CONVERSATION_MODE = "CONVERSATION"
    private val BUNDLE_CONVERSATION_CONTACT_NUMBER = "BUNDLE_CONVERSATION_CONTACT_NUMBER"
    private val BUNDLE_CONVERSATION_TYPE = "BUNDLE_CONVERSATION_TYPE"
    private val BUNDLE_CONVERSATION_ID = "BUNDLE_CONVERSATION_ID"
    private val BUNDLE_FILE = "BUNDLE_FILE"

    /**
     * State is restored before the views are looked up. If view is null, every view field stays
     * null and no click listener is attached.
     */
    fun onActivityCreated(savedState: Bundle?, view: View?) {
        when {
            savedState != null -> {
                mBindedImages = savedState.getStringArrayList(BUNDLE_BINDED_IMAGE_VIEW) ?: arrayListOf()
                mReceiverNumber = savedState.getString(BUNDLE_CONVERSATION_CONTACT_NUMBER) ?: ""
                mConversationId = savedState.getInt(BUNDLE_CONVERSATION_ID)
                mMessageType = savedState.getString(BUNDLE_CONVERSATION_TYPE) ?: ""
                // Restoring the capture URI lets a camera result that arrives after recreation
                // still find the photo.
                file = Uri.parse(savedState.getString(BUNDLE_FILE))
            }
        }

        mSendMessage = view?.findViewById(R.id.chat_field_send)
        mMessage = view?.findViewById(R.id.chat_field_text)


        mAddImage = view?.findViewById(R.id.chat_field_add_image)
        mAttachImage = view?.findViewById(R.id.chat_field_attach_image)

        mRoot = view?.findViewById(R.id.chat_field_root)

        mAddImage?.setOnClickListener(this)
        mAttachImage?.setOnClickListener(this)
        mSendMessage?.setOnClickListener(this)
        // Visibility is only ever set to VISIBLE here. With a callback, the buttons keep whatever
        // visibility the layout gives them.
        if (confirmDialogCallback == null) {
            mAddImage?.visibility = View.VISIBLE
            mAttachImage?.visibility = View.VISIBLE
        }


    }

    fun showArea(status: Boolean) {
        mRoot?.visibility = if (status) View.VISIBLE else View.GONE
    }

    fun onSaveInstanceState(savedState: Bundle?) {
        savedState?.putStringArrayList(BUNDLE_BINDED_IMAGE_VIEW, mBindedImages)
        savedState?.putString(BUNDLE_CONVERSATION_MODE, mMessageType)
        savedState?.putString(BUNDLE_CONVERSATION_CONTACT_NUMBER, mReceiverNumber)
        savedState?.putInt(BUNDLE_CONVERSATION_ID, mConversationId)
        savedState?.putString(BUNDLE_CONVERSATION_TYPE, mMessageType)
        savedState?.putString(BUNDLE_FILE, file.toString())
    }

    fun onResume() {
    }

    fun onPause() {
    }

    /**
     * Request codes other than FILE_SELECT_CODE and CODE_MAKE_PHOTO are ignored, as are cancelled
     * results.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_SELECT_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val imageUri = data.data
                if (imageUri != null) {
                    mBindedImages.add(imageUri.toString())
                    send()
                }
            }
        } else if (requestCode == CODE_MAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo is located through the URI saved in `file` when the camera was
                // launched, not through data.
                file?.let {
                    ImageUploadModel().mImageUri = it
                    mBindedImages.add(it.toString())
                    send()
                }
            }
        }

    }

    /**
     * The chooser opens for the first granted READ_EXTERNAL_STORAGE entry. A denial does nothing,
     * so the user has to tap the gallery button again.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CODE_PERMISSION_REQUEST) {
            for ((index, perm) in grantResults.withIndex()) {
                if (perm == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[index] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        openFileChooser()
                        return
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.chat_field_add_image -> {
                dispatchTakePictureIntent()
            }
            R.id.chat_field_attach_image -> {
                // While a permission request is in flight, checkPermission returns false, so the
                // chooser opens later from onRequestPermissionsResult instead.
                val isPermissionGranted = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                if (isPermissionGranted) {
                    openFileChooser()
                }
            }
            R.id.chat_field_send -> {
                send()
            }
        }
    }

    /**
     * Example: a gallery image is picked while "hi" is typed. The message goes out with the image
     * and text "", and "hi" stays in the field for a later send.
     */
    private fun send() {
        val messageText = mMessage?.text.toString().trim()

        if (mBindedImages.isNotEmpty()) {
            val message = MessageUploadModel()
            message.advertId = mConversationId
            message.receiver = mReceiverNumber
            message.type = mMessageType
            message.images = mBindedImages.toTypedArray()
            message.text = ""

            // The list is cleared after toTypedArray has copied it, so the next send does not
            // repeat these images.
            mBindedImages.clear()

            val intent = Intent(mFragment.context, MessagePublisherService::class.java)
            intent.putExtra(MessagePublisherService.MESSAGE, message)
            mFragment.context?.startService(intent)
        } else {
            // Empty or whitespace-only text sets an error on the EditText, and nothing is sent.
            if (TextUtils.isEmpty(messageText) && mBindedImages.isEmpty()) {
                mMessage?.error = mFragment.getString(R.string.frg_view_advert_empty_user_comment)
            } else {
                val message = MessageUploadModel()
                message.advertId = mConversationId
                message.receiver = mReceiverNumber
                message.type = mMessageType
                // This branch runs only when the list is empty, so the images array is empty.
                message.images = mBindedImages.toTypedArray()
                message.text = messageText

                mMessage?.setText("")

                val intent = Intent(mFragment.context, MessagePublisherService::class.java)
                intent.putExtra(MessagePublisherService.MESSAGE, message)
                mFragment.context?.startService(intent)

                // The confirmation dialog follows text messages only, never image sends.
                if (confirmDialogCallback != null) {
                    ConfirmDialog(mFragment.context!!, confirmDialogCallback).show()
                }
            }
        }

    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true. From API 23 on,
     * a missing permission triggers a request and the method returns false.
     */
    private fun checkPermission(permission: String): Boolean {
        val sdkVersion = android.os.Build.VERSION.SDK_INT
        if (sdkVersion >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mFragment.context!!, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                mFragment.requestPermissions(
                    arrayOf(permission),
                    CODE_PERMISSION_REQUEST
                )
                return false
            }
        }
        return true
    }

    fun setMessageType(messageType: Int) {
        // Maps AdvertModel.MODE_ADVERT to ADVERTISEMENT and AdvertModel.MODE_BUY_REQUEST to
        // BUY_REQUEST. Any other value throws.
        mMessageType = when (messageType) {
            AdvertModel.MODE_ADVERT -> ADVERTISEMENT
            AdvertModel.MODE_BUY_REQUEST -> BUY_REQUEST
            else -> throw IllegalArgumentException("Wrong argument for message type")
        }
    }

    /**
     * Any string other than the two companion constants throws IllegalArgumentException, and
     * mMessageType keeps its old value.
     */
    fun setMessageType(messageType: String) {
        if (messageType == ADVERTISEMENT || messageType == BUY_REQUEST) {
            mMessageType = messageType
        } else {
            throw IllegalArgumentException("You should use one of the next arguments:$ADVERTISEMENT or $BUY_REQUEST")
        }
        mMessageType = messageType
    }

    /**
     * The result comes back through the fragment with FILE_SELECT_CODE, and onActivityResult adds
     * it as a single image.
     */
    private fun openFileChooser() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.putExtra(Intent.ACTION_GET_CONTENT, true)

        mFragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), FILE_SELECT_CODE)
    }

    private var photoPath: String? = null
    /**
     * Set by dispatchTakePictureIntent, read when the camera result arrives, and written to saved
     * state.
     */
    private var file: Uri? = null

    /**
     * The name carries the time to the second from the default-locale formatter, so two captures
     * within the same second get the same path. Only a path is built here; no file is written.
     */
    fun createImageFile(context: Context): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_$timeStamp.jpg"
        return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES + File.separator + "photos"), imageFileName)
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = createImageFile(mFragment.context!!)
        photoPath = photoFile.absolutePath
        // FileProvider resolves this only if the authority in provider_authority matches a
        // declared provider whose paths cover the pictures/photos directory.
        file = FileProvider.getUriForFile(mFragment.context!!, mFragment.getString(R.string.provider_authority), photoFile)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, file)
        // Every activity that can handle the capture intent is granted read and write access to
        // the URI, so whichever camera app runs can write the photo.
        val resInfoList = mFragment.context?.packageManager?.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resInfoList != null) {
            resInfoList.forEach { resolveInfo ->
                val packageName = resolveInfo.activityInfo.packageName
                mFragment.context?.grantUriPermission(packageName, file, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            mFragment.startActivityForResult(takePictureIntent, CODE_MAKE_PHOTO)
        }
    }

    /**
     * These values are sent as MessageUploadModel.type and are the only values the String
     * setMessageType accepts.
     */
    companion object {
        const val ADVERTISEMENT = "ADVERTISEMENT"
        const val BUY_REQUEST = "BUY_REQUEST"
    }

}
