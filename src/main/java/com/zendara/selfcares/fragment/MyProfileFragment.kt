/*
 * Shows the stored profile of the signed-in user, lets them edit name, email and a distance
 * choice, and lets them replace the avatar. On start, the distance list is filled, the spinner is
 * bound and the stored profile is copied into the views. The edit button switches to edit mode,
 * and the toolbar edit icon then submits the form through callApiEdit. The avatar flow runs from
 * the permission check to the picker dialog, then to the camera or gallery, then through
 * onActivityResult, which re-encodes the image and calls callApiAvatar. photoFile links openCamera
 * to the camera result, and lastRotationFixedFilePath decides which uploaded file is deleted.
 */
package com.zendara.selfcares.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalritec.retrocalls.createAlertDialog
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.MyProfileDetail
import com.zendara.selfcares.responseModel.Avatar
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.responseModel.MyProfile
import com.zendara.selfcares.sendBird.sendbirdUtil.FileUtils
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.modifyOrientation
import com.zendara.selfcares.util.retryAPIDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MyProfileFragment : Fragment() {
    private var processDialog: Dialog? = null
    private var currentPhotoPath: String? = null
    /**
     * Set by openCamera before the camera starts and read with !! when the PICK_CAMERA result
     * arrives, so it must still be set at that point.
     */
    private var photoFile: File? = null
    /**
     * Path of the most recent re-encoded temp image; callApiAvatar deletes a file only when its
     * path equals this one.
     */
    private var lastRotationFixedFilePath: String? = null
    /**
     * Built on first access; onDestroy dismisses it, which builds it even if it was never shown.
     */
    private val fileSizeDialog by lazy {
        createAlertDialog(requireContext(), "Image size is too big!", "Selected Image must be less than 3 Mb",
            "Close", "", {}, null)
    }

    /**
     * Spinner labels "5Km" to "100Km"; a spinner position indexes this list, and the number before
     * "Km" is what gets sent and stored.
     */
    private val distance = arrayListOf<String>()
    private val api: MyProfileDetail by lazy { App.retrofitInit().create(MyProfileDetail::class.java) }
    private val data: Login.Data.Auth? by lazy { LoginDataStore.getLoginInfo(requireContext()) }
    /**
     * Read once and cached; callApiAvatar changes the avatar on this object and stores it again,
     * while setProfile expects it to be non-null.
     */
    private val profileData: MyProfile.Data? by lazy { ProfileDataStore.getProfileInfo(requireContext()) }
    private val emailRegex = Patterns.EMAIL_ADDRESS


    /**
     * The options menu is enabled but hidden, so the edit icon only appears once editMode(true)
     * makes the menu visible.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        setMenuVisibility(false)
        return inflater.inflate(R.layout.fragment_my_profile, container, false)
    }

    /**
     * The distance list must be filled before setupDistanceSpinner and setProfile, because setView
     * picks the spinner position by looking up a label in it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        processDialog = createProcessDialog(requireContext())
        // Twenty entries: i = 1 gives "5Km" and i = 20 gives "100Km".
        for (i in 1..20)
            distance.add("${i * 5}Km")

        // The distance can't be changed until edit mode turns the spinner on.
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_distance).isEnabled = false

        requireView().findViewById<MaterialCardView>(R.id.edit_profile_icon).setOnClickListener {
            doPermissionCheck()
        }

        // Setup Spinner
        setupDistanceSpinner(requireView().context)

        // Setup Profile
        setProfile()

    }

    /**
     * Throws if no profile has been stored, because profileData is dereferenced with !!.
     */
    private fun setProfile() {
        setView(requireView(), profileData!!)
        requireView().findViewById<AppCompatButton>(R.id.edit_profile).setOnClickListener {
            editMode(true, requireView())
        }
    }

    private fun setView(root: View, myProfile: MyProfile.Data) {
        root.findViewById<TextInputEditText>(R.id.edit_name).setText(myProfile?.name)
        root.findViewById<TextInputEditText>(R.id.edit_email).setText(myProfile?.email)
        // Replaces "+252" with "0", then splits the result into groups of 3, 4 and 3 characters.
        // For example, "+252612345678" becomes "0612345678" and is shown as "061  2345 678". A
        // result shorter than 10 characters makes substring throw.
        var phone=myProfile.mobile.replace("+252","0")
        root.findViewById<TextInputEditText>(R.id.edit_mobile).setText("${phone.substring(0,3)}  ${phone.substring(3,7)} ${phone.substring(7,10)}")
        // A distance of 15 looks up "15Km" and selects index 2; a value that isn't a multiple of 5
        // up to 100 is not found.
        root.findViewById<AppCompatSpinner>(R.id.spinner_distance).setSelection(distance.indexOf("${myProfile?.distance}Km"))

        // Falls back to the default drawable when the avatar is missing or fails to load.
        Glide.with(requireContext()).load(myProfile?.avatar)
            .error(R.drawable.ic_default_profile)
            .into(root.findViewById<AppCompatImageView>(R.id.profile_image))
    }

    /**
     * true opens name, email and distance for editing, shows the menu and disables the edit
     * button; false reverses this, restores the title and back arrow, and moves focus away from
     * the fields. The mobile field is never enabled.
     */
    private fun editMode(enable: Boolean, root: View) {
        if (enable) {
            (activity as AppCompatActivity).supportActionBar!!.title = "Edit"
            (activity as AppCompatActivity).supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
            setMenuVisibility(true)
            root.findViewById<TextInputEditText>(R.id.edit_name).isEnabled = true
            root.findViewById<TextInputEditText>(R.id.edit_email).isEnabled = true
            root.findViewById<AppCompatButton>(R.id.edit_profile).isEnabled = false
            root.findViewById<AppCompatSpinner>(R.id.spinner_distance).isEnabled = true
        } else {
            root.findViewById<AppCompatButton>(R.id.edit_profile)?.isEnabled = true
            (activity as AppCompatActivity).supportActionBar!!.title = "My Profile"
            (activity as AppCompatActivity).supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            setMenuVisibility(false)
            root.findViewById<TextInputEditText>(R.id.edit_name)?.isEnabled = false
            root.findViewById<TextInputEditText>(R.id.edit_email)?.isEnabled = false
            // Focus goes to the container so that the newly disabled text fields are not left
            // holding it.
            root.findViewById<ConstraintLayout>(R.id.cons)?.isFocusableInTouchMode = true
            root.findViewById<ConstraintLayout>(R.id.cons)?.requestFocus()
            root.findViewById<AppCompatButton>(R.id.edit_profile)?.isEnabled = true
            root.findViewById<AppCompatSpinner>(R.id.spinner_distance).isEnabled = false
        }
    }

    /**
     * Uses view with !!, so it must run after the view exists, as it does when called from
     * onActivityCreated.
     */
    private fun setupDistanceSpinner(context: Context) {
        val distanceArrayAdapter =
            ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, distance)
        view?.findViewById<AppCompatSpinner>(R.id.spinner_distance)!!.adapter =
            distanceArrayAdapter

    }

    /**
     * Checks run in order: a non-empty email that fails the pattern stops with a toast, an empty
     * email is allowed, and an empty name is rejected. Spaces are removed from the email only when
     * it is sent. The distance sent is the selected label without "Km", so "25Km" becomes "25".
     */
    fun callApiEdit(root: View) {
        if (root.findViewById<TextInputEditText>(R.id.edit_email)?.text.toString().isNotEmpty() &&
            !emailRegex.matcher(root.findViewById<TextInputEditText>(R.id.edit_email)?.text.toString()).matches()
        ) {
            App.showToast("Please Enter Valid Email")
        } else if (root.findViewById<TextInputEditText>(R.id.edit_name)?.text.toString().isNotEmpty()) {
            processDialog?.show()
            // The callback checks the response, the HTTP failure and the error independently, and
            // it dismisses the progress dialog in every case.
            ApiHelper.makeRequest(api.updateMyProfileAsync(
                data!!.accessToken,
                root.findViewById<TextInputEditText>(R.id.edit_name)?.text.toString(),
                root.findViewById<TextInputEditText>(R.id.edit_email)?.text.toString().replace(" ",""),
                distance[root.findViewById<AppCompatSpinner>(R.id.spinner_distance).selectedItemPosition].replace(
                    "Km",
                    ""
                )
            )) { response: MyProfile?, httpResponse, error ->
                if (response != null) {
                    if (response?.code == 200) {
                        // The stored copy is replaced with the returned data, even when the
                        // fragment is no longer attached.
                        ProfileDataStore.clearProfileInfo(App.app!!)
                        ProfileDataStore.storeProfileInfo(App.app!!, response!!.data)
                        // View updates and leaving edit mode are skipped once the fragment is no
                        // longer added.
                        if (isAdded) {
                            setView(root, response.data)
                            editMode(false, root)
                        }
                        App.showToast(response.message)
                    } else
                        App.showToast(response.message)
                }
                if (httpResponse != null)
                    App.showToast(httpResponse.message)
                if (error != null) {
                    // A retry calls callApiEdit again on the current view, so it re-reads whatever
                    // the fields hold at that moment.
                    retryAPIDialog(activity, error.message) {
                        callApiEdit(requireView())
                    }
                }
                processDialog?.dismiss()
            }
        } else {
            App.showToast("Details can't be empty")
        }

    }

    /**
     * Home asks for confirmation before leaving, and "Stay here" only closes the dialog. Returning
     * true for every item means no selection is passed on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.let {
                    createAlertDialog(it,"Do you want to cancel?","",
                        "Yes","Stay here", {
                            findNavController().popBackStack()
                        }, null)?.show()
                }
            }
            R.id.edit_icon -> {
                callApiEdit(requireView())
            }
        }
        return true
    }

    /**
     * No menu is inflated here, so edit_icon must already be in the menu passed in; otherwise
     * findItem returns null and this line fails.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.findItem(R.id.edit_icon).isVisible = true
    }

    override fun onDestroy() {
        super.onDestroy()
        processDialog?.dismiss()
        fileSizeDialog.dismiss()
    }

    /**
     * Each option starts its intent and then dismisses the dialog. The transparent window
     * background leaves only the layout's own drawing visible.
     */
    private fun showPickerDialog(): Dialog {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.imagepick_dialog)
        dialog.findViewById<LinearLayout>(R.id.cameraLinear).setOnClickListener {
            openCamera()
            dialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.galleryLinear).setOnClickListener {
            openGallery()
            dialog.dismiss()
        }
        dialog.window?.decorView?.setBackgroundColor(requireContext().getColor(android.R.color.transparent))
        return dialog
    }

    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_GALLERY)
    }

    /**
     * Does nothing when no app can handle image capture. The camera writes the full image into
     * photoFile through a FileProvider URI, so the result intent's data is not needed. The
     * authority string must match a provider declared for the app.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                App.showToast("Something Went Wrong Please Try Again!")
                photoFile = null
            }
            if (photoFile != null) {
                val photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    "com.zendara.selfcares.fileProvider", photoFile!!
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, PICK_CAMERA)
            }
        }
    }

    /**
     * createTempFile adds its own unique part after the timestamp prefix, so two calls with the
     * same timestamp still produce different files. The app-specific pictures directory is
     * dereferenced with !!.
     */
    private fun createImageFile(): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHss").format(Date())
        val storageDir: File = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(timeStamp, ".jpg", storageDir).apply {
            currentPhotoPath = absolutePath
        }
    }

    /**
     * resultCode is not checked. A cancelled gallery pick arrives with null data, and a cancelled
     * capture leaves photoFile empty, so the length check below is what filters it out.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHss").format(Date())
        if (requestCode == PICK_GALLERY) {
            val imageUri = intent?.data
            if (imageUri != null) {
                // For the gallery, the size limit is applied to the original file before decoding.
                // A 3.5 MB file gives 3.5 > 3, so only the size dialog is shown.
                val path = FileUtils.getPath(requireContext(), imageUri)
                val file = File(path)
                if (file.length() / (1024.0 * 1024.0) > MAX_SIZE_IMAGE)
                    fileSizeDialog.show()
                else {
                    // A null bitmap means the file couldn't be decoded, and then nothing is
                    // uploaded.
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    if (bitmap != null) {
                        val storageDir: File =
                            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                        // modifyOrientation receives the bitmap and the source path, and its
                        // result is written as JPEG at quality 50 into a new temp file. That new
                        // file, not the user's original, is the one uploaded.
                        val fixedFile = File.createTempFile(timeStamp, ".jpg", storageDir).apply {
                            val fileOutputStream = FileOutputStream(this)
                            modifyOrientation(bitmap, file.absolutePath).compress(
                                Bitmap.CompressFormat.JPEG,
                                50,
                                fileOutputStream
                            )
                            fileOutputStream.flush()
                            fileOutputStream.close()
                        }
                        lastRotationFixedFilePath = fixedFile.absolutePath
                        callApiAvatar(fixedFile)
                    }
                }
            }
        } else if (requestCode == PICK_CAMERA) {
            // The camera image is checked against the limit only after re-encoding, so a large
            // capture can still pass once compressed.
            if (photoFile!!.length() > 0) {
                val bitmap = BitmapFactory.decodeFile(photoFile!!.absolutePath)
                if (bitmap != null) {
                    val storageDir: File =
                        requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
                    val fixedFile = File.createTempFile("123_Rotation", ".jpg", storageDir).apply {
                        val fileOutputStream = FileOutputStream(this)
                        modifyOrientation(bitmap, photoFile!!.absolutePath).compress(
                            Bitmap.CompressFormat.JPEG,
                            50,
                            fileOutputStream
                        )
                        fileOutputStream.flush()
                        fileOutputStream.close()
                    }
                    if (fixedFile.length() / (1024.0 * 1024.0) > MAX_SIZE_IMAGE)
                        fileSizeDialog.show()
                    else {
                        lastRotationFixedFilePath = fixedFile.absolutePath
                        callApiAvatar(File(fixedFile.absolutePath))
                    }
                }
            }
        }
    }

    /**
     * Sends the image as multipart field "img" and the access token as a text/plain part. On error
     * the file is kept, so the retry can send the same file again.
     */
    fun callApiAvatar(file: File) {
        processDialog?.show()
        val body = MultipartBody.Part.createFormData(
            "img", file?.name,
            file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        )
        ApiHelper.makeRequest(api.updateAvatarAsync(
            data!!.accessToken.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            ), body
        )) { response: Avatar?, httpResponse, error ->
            if (response != null)
                if (response?.code != 200)
                    App.showToast(response.message!!)
                else {
                    // Shows the uploaded local file straight away instead of loading the returned
                    // avatar URL.
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    if (bitmap != null) {
                        view?.findViewById<AppCompatImageView>(R.id.profile_image)
                            ?.setImageBitmap(bitmap)
                    }
                    // The bitmap is decoded before this delete, and only the temp file made by
                    // onActivityResult is removed.
                    if (file.exists() && file.absolutePath == lastRotationFixedFilePath)
                        file.delete()
                    // Only the avatar of the cached profile changes, and the whole object is
                    // written back to the store.
                    profileData?.avatar = response?.data?.avatar!!
                    ProfileDataStore.storeProfileInfo(App.app!!, profileData!!)
                    App.showToast(response.message!!)
                }
            if (httpResponse != null) {
                App.showToast(httpResponse.message)
            }
            if (error != null) {
                retryAPIDialog(activity, error.message) {
                    callApiAvatar(file)
                }
            }
            processDialog?.dismiss()
        }
    }

    /**
     * All three permissions must be granted before the picker opens. The rationale dialog can't be
     * cancelled, and its only button continues the request.
     */
    private fun doPermissionCheck() {
        Dexter.withActivity(activity)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        showPickerDialog().show()
                    } else {
                        App.showToast("The App will need permissions to proceed!")
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    AlertDialog.Builder(context!!)
                        .setTitle("Warning!")
                        .setMessage("The App will need permissions to proceed!")
                        .setCancelable(false)
                        .setPositiveButton("Give Permission") { _, _ ->
                            token.continuePermissionRequest()
                        }
                        .show()
                }

            }).check()
    }

    /**
     * The two request codes tell the camera and gallery results apart in onActivityResult.
     * MAX_SIZE_IMAGE is in megabytes, because file sizes are divided by 1024 × 1024 before being
     * compared with it.
     */
    companion object {
        const val PICK_GALLERY = 10
        const val PICK_CAMERA = 20
        const val MAX_SIZE_IMAGE = 3
    }
}
