/*
 * Runs a screen for creating or editing a campaign: a name, a group picked from a spinner, and a
 * welcome-prompt audio clip that is either browsed from storage or recorded in a dialog. On start
 * it fetches a campaign token, then the group list that fills the spinner. On submit it fetches a
 * fresh token and sends either an add or an update request with the audio as a multipart part. The
 * token and user id, the chosen or recorded audio, and one shared MediaPlayer, Handler and
 * Runnable link these steps. A non-null arguments bundle switches the screen into edit mode.
 */
package com.zendara.selfcares.fragment

import android.Manifest.permission
import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.activity.MainActivity
import com.zendara.selfcares.networking.Campaign
import com.zendara.selfcares.responseModel.CampaignGroup
import com.zendara.selfcares.responseModel.CampaignList
import com.zendara.selfcares.responseModel.RequestAddCampaign
import com.zendara.selfcares.responseModel.ResponseUpdateCampaign
import com.zendara.selfcares.sendBird.sendbirdUtil.FileUtils
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.requestPermission
import com.zendara.selfcares.util.retryAPIDialog

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class CreateCampaignFragment : Fragment(R.layout.fragment_create_campaign) {
    companion object {
        /**
         * Request code for the audio picker started from the browse button. onActivityResult
         * handles only results carrying this code.
         */
        const val BROWSE_AUDIO = 101
    }

    /**
     * Shared by the recording and playback dialogs. Each dialog creates a fresh player when built,
     * and its dismiss listener stops and releases it.
     */
    var mediaPlayer: MediaPlayer? = null
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Becomes true once a prepared player has started. It makes the first tap on the control
     * button prepare and start playback, and later taps pause or resume instead.
     */
    private var musicPlaying = false
    private val campaignApi by lazy {
        App.retrofitInitCampaign().create(Campaign::class.java)
    }
    /**
     * myToken and myUserId are filled by callCampaignTokenApi's callback. The group-list, add and
     * update calls read them with !!, so they must run only after that callback.
     */
    private var myToken: String? = null
    private var myUserId: String? = null
    /**
     * Spinner labels. Index 0 is the "Select Group" placeholder added in onViewCreated, and group
     * names follow in server order.
     */
    private val spinnerArray: ArrayList<String> = ArrayList()
    /**
     * Posts the seek-bar refresh Runnable on the looper of the thread that built the fragment,
     * which is the UI thread here.
     */
    private val handler = Handler()
    /**
     * Assigned only when playback is prepared. The dismiss listeners check isInitialized before
     * removing it, so closing a dialog that never played does not throw.
     */
    private lateinit var runnable: Runnable
    /**
     * isRecording and recordingStopped together give the recording dialog's stage. With both
     * false, the next tap starts recording. With isRecording true, the next tap stops it. With
     * recordingStopped true, the next tap plays the clip.
     */
    private var isRecording = false
    private var recordingStopped = false
    /**
     * Groups from the last successful list call. findIdFromGroupName uses them to turn a spinner
     * label back into a group id.
     */
    private var groupList: ArrayList<CampaignGroup.GroupList> = ArrayList()
    /**
     * File chosen through the audio picker. It is sent when the upload radio is checked.
     */
    private var selectedAudioFile: File? = null
    private var campaignData: CampaignList.Data.CampaignData? = null
    /**
     * True whenever the fragment was opened with any arguments bundle, not only a bundle holding
     * "campData".
     */
    private var fromEdit = false
    /**
     * Absolute path of the current recording. It is set by setupRecorder before recording starts
     * and cleared when the recording dialog is cancelled after recording.
     */
    private var recordedFilePath: String? = null
    /**
     * Progress dialog shown around each network call. It is dismissed in each callback and again
     * in onDestroy.
     */
    private var processDialog: Dialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before any network call, because callCampaignTokenApi shows it right away.
        processDialog = requireContext().createProcessDialog()
        // Wires the upload/record controls while the view exists. setAudioView reaches them
        // through view, which is already set inside onViewCreated.
        setAudioView()
        // The placeholder must sit at position 0, because callAddCampaignApi rejects selection 0
        // as "no group".
        spinnerArray.add("Select Group")
        // Edit mode expects a "campData" serializable in the bundle. The cast throws if the bundle
        // lacks it or holds another type.
        arguments?.let {
            fromEdit = true
            campaignData =
                it.getSerializable("campData") as CampaignList.Data.CampaignData
            view.findViewById<AppCompatEditText>(R.id.campaign_name_edit)
                .setText(campaignData!!.name)
            // Shows only the last path segment of the stored prompt, so "a/b/welcome.mp3" shows
            // "welcome.mp3". This also keeps the label non-empty for the check in
            // callAddCampaignApi.
            view.findViewById<TextView>(R.id.upload_fileText)
                .text = campaignData?.welcomePrompt?.substringAfterLast("/")
            (activity as MainActivity).findViewById<AppCompatTextView>(R.id.toolbar_title).text =
                "Edit Campaign"
        }
        // The group list needs the id and token. The token callback calls this lambda only when
        // both are non-empty, so the !! here hold.
        callCampaignTokenApi {
            callCampaignGroupList(myUserId!!, myToken!!)
        }
        // Every submit fetches a new token first, then builds and sends the request.
        view.findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener {
            callCampaignTokenApi {
                callAddCampaignApi()
            }
        }
        // Tapping the upload label previews audio. A newly browsed file always wins. In edit mode
        // with no new file, the stored prompt URL is streamed. In create mode with no file, a
        // toast is shown.
        view.findViewById<TextView>(R.id.upload_fileText).setOnClickListener {
            if (fromEdit.not()) {
                if (selectedAudioFile != null) {
                    val fileUri = Uri.fromFile(selectedAudioFile)
                    playDialog(fileUri).show()
                } else {
                    App.showToast("Please Select File First")
                }
            } else {
                if (selectedAudioFile != null) {
                    val fileUri = Uri.fromFile(selectedAudioFile)
                    playDialog(fileUri).show()
                } else if (campaignData != null) {
                    playDialogFromUrl(campaignData!!.welcomePrompt).show()
                }
            }
        }
    }

    /**
     * Fetches an auth key for the profile's migrateId, stores it with the user id, and then runs
     * apiCall. If no profile is stored, nothing runs and no dialog appears. On an error, the retry
     * dialog reruns the whole fetch with the same apiCall, so a retried submit still ends in
     * callAddCampaignApi.
     */
    fun callCampaignTokenApi(apiCall: () -> Unit) {
        requireContext().run {
            ProfileDataStore.getProfileInfo(this)?.let {
                // The stringified migrateId is the user id that all campaign endpoints receive.
                val userId = it.migrateId.toString()
                processDialog?.show()
                ApiHelper.makeRequest(campaignApi.getCampaignTokenAsync(userId), callBack =
                { data, response, e ->
                    run {
                        if (data != null) {
                            // A non-200 status only shows the message. The key is still stored,
                            // and apiCall still runs if the key is non-empty.
                            if (data.status != 200) {
                                App.showToast(data.message)
                            }
                            myToken = data.authKey
                            myUserId = userId
                            if (myUserId.isNullOrEmpty().not() && myToken.isNullOrEmpty().not()) {
                                apiCall.invoke()
                            }
                        }
                        // The second callback argument carries a server-side error whose message
                        // is shown as a toast.
                        if (response != null) {
                            App.showToast(response.message)
                        }
                        if (e != null) {
                            // The third argument is a thrown failure. The user can retry it from
                            // the dialog.
                            requireActivity().retryAPIDialog(e.message, onClick = {
                                callCampaignTokenApi(apiCall)
                            })
                        }
                        // Runs after apiCall. Any dialog the follow-up call has just shown is
                        // hidden here as well.
                        processDialog?.dismiss()
                    }
                })
            }
        }
    }

    /**
     * Loads the groups for this user and builds the spinner from them. The callback returns early
     * when the fragment no longer has a view, so no view lookups run after the screen is gone.
     */
    fun callCampaignGroupList(userId: String, token: String) {
        processDialog?.show()
        ApiHelper.makeRequest2(
            campaignApi.getGroupListAsync(
                userId,
                token,
                "customer"
            ), callBack =
            { data, ec, e ->
                view ?: return@makeRequest2
                run {
                    if (data != null) {
                        // Replaces the stored groups. findIdFromGroupName reads this list when the
                        // form is submitted.
                        groupList = data.groupList as ArrayList<CampaignGroup.GroupList>
                        setGroupSpinner(groupList)
                    }
                    if (ec != null) {
                        when (ec.status) {
                            // A 401 builds the spinner from whatever groupList holds, which is
                            // empty on the first load, instead of showing a toast.
                            401 -> setGroupSpinner(groupList)
                            else -> App.showToast(ec.message)
                        }
                    }
                    if (e != null) {
                        // The retry reuses the same user id and token that this call received.
                        requireActivity().retryAPIDialog(e.message, onClick = {
                            callCampaignGroupList(userId, token)
                        })
                    }
                    processDialog?.dismiss()
                }
            })
    }

    /**
     * Appends every group name after the existing spinner labels and installs a new adapter. In
     * edit mode it then selects the label whose group id matches the campaign's groupId. For
     * example, with labels ["Select Group","Sales","Support"] and a matching "Support" group, it
     * selects index 2. If several labels are equal, the last one is selected.
     */
    private fun setGroupSpinner(groups: ArrayList<CampaignGroup.GroupList>) {
        groups.forEach { group ->
            spinnerArray.add(group.name)
        }
        val spinnerArrayAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, spinnerArray)
        view?.findViewById<AppCompatSpinner>(R.id.spinner_group)!!.adapter = spinnerArrayAdapter
        if (fromEdit) {
            // Reads the campaign back from the arguments, which must still hold "campData" here.
            campaignData =
                requireArguments().getSerializable("campData") as CampaignList.Data.CampaignData
            groups.forEach { group ->
                if (group.id == campaignData!!.groupId) {
                    spinnerArray.forEachIndexed { index, s ->
                        if (s == group.name) {
                            view?.findViewById<AppCompatSpinner>(R.id.spinner_group)!!
                                .setSelection(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Validates the form, builds the optional audio part, maps the spinner label to a group id,
     * and then sends either an update (edit mode) or an add (create mode). On success the screen
     * is popped. An exception offers a retry that reruns this whole method, rebuilding the part
     * from the current state.
     */
    fun callAddCampaignApi() {
        processDialog?.show()
        // This check fails only when both the name and the upload label are empty. A filled name
        // alone passes it.
        if (requireView().findViewById<AppCompatEditText>(R.id.campaign_name_edit).text.isNullOrEmpty()
            && requireView().findViewById<TextView>(R.id.upload_fileText).text.isNullOrEmpty()
        ) {
            App.showToast("Please Fill All The Details")
            return
        }
        // In create mode the audio is required and comes from the source whose radio is checked.
        // In edit mode the part is null when that source has nothing, and the update is then sent
        // without new audio.
        val part = if (!fromEdit) {
            // The inner if chooses what to test: the browsed file for upload, or a non-empty
            // recording path for record.
            if (if (view?.findViewById<RadioButton>(R.id.radio_upload)!!.isChecked) selectedAudioFile != null else !recordedFilePath.isNullOrEmpty()) {
                if (view?.findViewById<RadioButton>(R.id.radio_upload)!!.isChecked) {
                    val welcomePrompt =
                        File(selectedAudioFile!!.path)
                    // Form field "welcome_prompt" carries the file under its own name.
                    MultipartBody.Part.createFormData(
                        "welcome_prompt", welcomePrompt.name, welcomePrompt.asRequestBody(
                            "multipart/form-data".toMediaTypeOrNull()
                        )
                    )
                } else {
                    val welcomePrompt =
                        File(recordedFilePath!!)
                    MultipartBody.Part.createFormData(
                        "welcome_prompt", welcomePrompt.name, welcomePrompt.asRequestBody(
                            "multipart/form-data".toMediaTypeOrNull()
                        )
                    )
                }
            } else {
                App.showToast("Please Record Or Select Audio")
                return
            }
        } else {
            if (view?.findViewById<RadioButton>(R.id.radio_upload)!!.isChecked) {
                if (selectedAudioFile != null) {
                    val welcomePrompt =
                        File(selectedAudioFile!!.path)
                    MultipartBody.Part.createFormData(
                        "welcome_prompt", welcomePrompt.name, welcomePrompt.asRequestBody(
                            "multipart/form-data".toMediaTypeOrNull()
                        )
                    )
                } else {
                    null
                }
            } else {
                if (recordedFilePath != null) {
                    val welcomePrompt =
                        File(recordedFilePath!!)
                    MultipartBody.Part.createFormData(
                        "welcome_prompt", welcomePrompt.name, welcomePrompt.asRequestBody(
                            "multipart/form-data".toMediaTypeOrNull()
                        )
                    )
                } else
                    null
            }
        }

        // The mobile number from the stored profile. Both requests below unwrap it with !!.
        val mobile = ProfileDataStore.getProfileInfo(
            requireContext()
        )?.mobile

        // Position 0 is the "Select Group" placeholder added in onViewCreated.
        if (view?.findViewById<AppCompatSpinner>(R.id.spinner_group)!!.selectedItemPosition == 0) {
            App.showToast("No Group Selected")
            return
        }
        if (fromEdit) {
            val campaignId = campaignData!!.campaignId
            // The chosen label is turned back into an id through groupList. An unmatched label
            // gives "".
            val groupId =
                findIdFromGroupName(
                    view?.findViewById<AppCompatSpinner>(R.id.spinner_group)!!.adapter.getItem(
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_group)!!.selectedItemPosition
                    ) as String
                )
            val campaignName =
                requireView().findViewById<AppCompatEditText>(R.id.campaign_name_edit).text.toString()

            // The update sends the campaign id from the arguments and the optional part together
            // with the new name and group.
            ApiHelper.makeRequest2(
                campaignApi.updateCampaignAsync(
                    myUserId!!,
                    myToken!!,
                    part,
                    ResponseUpdateCampaign(
                        ResponseUpdateCampaign.Campaign(
                            mobile!!,
                            campaignId,
                            groupId = groupId,
                            name = campaignName
                        )
                    )
                ),
                callBack =
                { data, ec, e ->
                    view ?: return@makeRequest2
                    run {
                        if (data != null) {
                            // Success returns to the previous screen, and the rest of the block
                            // still runs.
                            findNavController().popBackStack()
                        }
                        if (ec != null) {
                            App.showToast(ec.message)
                        }
                        if (e != null) {
                            requireActivity().retryAPIDialog(e.message, onClick = {
                                callAddCampaignApi()
                            })
                        }
                        processDialog?.dismiss()
                    }
                }
            )
        } else {
            // The part is non-null in create mode because the checks above return early without
            // audio, so part!! holds.
            val groupId =
                findIdFromGroupName(
                    view?.findViewById<AppCompatSpinner>(R.id.spinner_group)!!.adapter.getItem(
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_group)!!.selectedItemPosition
                    ) as String
                )
            val campaignName =
                requireView().findViewById<AppCompatEditText>(R.id.campaign_name_edit).text.toString()
            // The add request sends the part, mobile, group id and name, using the token that was
            // just fetched.
            ApiHelper.makeRequest2(
                campaignApi.addCampaignAsync(
                    myUserId!!,
                    myToken!!,
                    part!!,
                    RequestAddCampaign(
                        RequestAddCampaign.Campaign(
                            mobile!!,
                            groupId,
                            campaignName
                        )
                    )
                ),
                callBack =
                { data, ec, e ->
                    view ?: return@makeRequest2
                    run {
                        if (data != null) {
                            findNavController().popBackStack()
                        }
                        if (ec != null) {
                            App.showToast(ec.message)
                        }
                        if (e != null) {
                            requireActivity().retryAPIDialog(e.message, onClick = {
                                callAddCampaignApi()
                            })
                        }
                        processDialog?.dismiss()
                    }
                }
            )
        }
    }

    /**
     * Scans groupList for a matching name. With duplicate names the last match's id wins, and with
     * no match it returns "".
     */
    private fun findIdFromGroupName(name: String): String {
        var id = ""
        groupList.forEach { group ->
            if (group.name == name) {
                id = group.id
            }
        }
        return id
    }

    /**
     * Sets up both audio sources. The upload radio and the record radio each flip a two-child
     * ViewSwitcher. Browse, mic and the record label each open their own flow.
     */
    private fun setAudioView() {
        // The default is checked before the listener is attached, so this initial check does not
        // flip the switcher.
        view?.findViewById<RadioGroup>(R.id.audioRadioGroup)!!.check(R.id.radio_upload)
        view?.findViewById<RadioGroup>(R.id.audioRadioGroup)!!
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    // Both radios call showNext. Each change between the two radios toggles the
                    // switcher to the other child, which keeps the visible panel in step with the
                    // checked radio.
                    R.id.radio_upload ->
                        view?.findViewById<ViewSwitcher>(R.id.viewSwitcher)!!.showNext()
                    R.id.radio_record ->
                        view?.findViewById<ViewSwitcher>(R.id.viewSwitcher)!!.showNext()
                }
            }
        view?.findViewById<TextView>(R.id.record_fileText)!!.setOnClickListener {
            // The saved recording path is wrapped as a Uri and opened in the playback dialog.
            if (recordedFilePath.isNullOrEmpty().not()) {
                val fileUri = Uri.parse(recordedFilePath)
                playDialog(fileUri).show()
            } else {
                App.showToast("Please Record First")
            }
        }
        view?.findViewById<AppCompatImageButton>(R.id.mic_btn)!!.setOnClickListener {
            doPermissionCheck()
        }
        view?.findViewById<AppCompatButton>(R.id.browse_btn)!!.setOnClickListener {
            // The picker opens only through the permission helper's block, after the storage
            // permissions are requested.
            requireActivity().requestPermission(
                arrayOf(
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.READ_EXTERNAL_STORAGE
                )
            ) {
                val intent = Intent()
                intent.type = "audio/*"
                intent.action = Intent.ACTION_GET_CONTENT
                // The chosen content arrives in onActivityResult under BROWSE_AUDIO.
                startActivityForResult(intent, BROWSE_AUDIO)
            }
        }
    }

    /**
     * Builds the recording dialog, where the single control button steps through recording,
     * stopping and playback according to isRecording and recordingStopped. Save keeps the file and
     * shows its name on the record label. Cancel deletes the file if a recording was started in
     * this dialog.
     */
    private fun recordingDialog(): AlertDialog {
        return requireContext().createAlertDialogCustom(
            R.layout.recording_dialog
        ) { customView, dialog ->
            run {
                // A fresh player for this dialog. The dismiss listener releases it.
                mediaPlayer = MediaPlayer()
                customView.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setOnClickListener {
                        // Stage one: a name is required. The recorder's output file is that name
                        // plus a timestamp.
                        if (!isRecording && !recordingStopped) {
                            if (customView.findViewById<AppCompatEditText>(R.id.recording_name_edit).text.toString()
                                    .isEmpty()
                            ) {
                                App.showToast("Enter File Name First")
                                return@setOnClickListener
                            }
                            // The pattern holds the date digits, an underscore, then the hour and
                            // the second. A name "intro" at hour 14, second 07 ends in "_1407".
                            val currentTime = SimpleDateFormat("yyyyMMdd_HHss").format(Date())
                            setupRecorder(
                                customView.findViewById<AppCompatEditText>(R.id.recording_name_edit).text.toString() + currentTime
                            )
                            startRecording(
                                customView
                            )
                        } else if (isRecording && !recordingStopped) {
                            // Stage two: stopping moves the dialog into the playback stage.
                            stopRecording(
                                customView
                            )
                        } else if (recordingStopped && mediaPlayer != null) {
                            if (!musicPlaying) {
                                val fileUri = Uri.parse(recordedFilePath!!)
                                startPlay(
                                    customView, fileUri
                                )
                            } else {
                                if (mediaPlayer!!.isPlaying) {
                                    pauseMediaPlayer(customView)
                                } else {
                                    resumeMediaPlayer(customView)
                                }
                            }
                        }
                    }
                // The recorded file is deleted only when a recording was started in this dialog. A
                // recording saved from an earlier dialog stays.
                customView.findViewById<Button>(R.id.cancel_btn).setOnClickListener {
                    if (isRecording || recordingStopped) {
                        recordedFilePath?.let {
                            val file = File(it)
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                        recordedFilePath = null
                        view?.findViewById<TextView>(R.id.record_fileText)!!.text =
                            context?.resources?.getText(R.string.record_audio_clip)
                    }
                    dialog.dismiss()
                }
                customView.findViewById<Button>(R.id.save_btn).setOnClickListener {
                    // Saving is refused while recording. It is accepted only if the recorded path
                    // exists on disk.
                    if (!isRecording) {
                        if (recordedFilePath.isNullOrEmpty()) {
                            App.showToast("Recording Not Started Yet!")
                        } else {
                            val file = File(recordedFilePath!!)
                            if (file.exists()) {
                                App.showToast("Recording Saved")
                                // The record label shows the saved file's name, and tapping it
                                // later opens a preview.
                                view?.findViewById<TextView>(R.id.record_fileText)!!.text = file.name
                                dialog.dismiss()
                            } else {
                                App.showToast("Recording Not Saved, Something Went Wrong!")
                            }
                        }
                    } else {
                        App.showToast("Please Stop The Recording..")
                    }
                }
                // Every way of closing the dialog stops a running recording, releases the player,
                // stops the seek-bar refresh and resets the stage flags. The next dialog therefore
                // starts at "not recording".
                dialog.setOnDismissListener {
                    // A recording still in progress is stopped and released, because stopRecording
                    // never ran for it.
                    if (isRecording) {
                        mediaRecorder?.stop()
                        mediaRecorder?.release()
                    }
                    // Exceptions from stopping or releasing the player are logged, so the flags
                    // below are still reset.
                    try {
                        mediaPlayer?.stop()
                        mediaPlayer?.release()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    isRecording = false
                    musicPlaying = false
                    // Stops the once-a-second refresh if playback was ever prepared.
                    if (::runnable.isInitialized)
                        handler.removeCallbacks(runnable)
                    recordingStopped = false
                }
            }
        }
    }

    /**
     * Reuses the recording layout as a playback-only dialog for a remote prompt. It hides the name
     * field and the save button and shows the seek bar and time labels. The first tap starts
     * streaming, and later taps pause or resume.
     */
    private fun playDialogFromUrl(fileUri: String?): AlertDialog {
        return requireContext().createAlertDialogCustom(
            R.layout.recording_dialog
        ) { customView, dialog ->
            run {
                mediaPlayer = MediaPlayer()
                customView.findViewById<AppCompatTextView>(R.id.simpleText).visibility = View.VISIBLE
                customView.findViewById<AppCompatEditText>(R.id.recording_name_edit).visibility =
                    View.GONE
                customView.findViewById<AppCompatSeekBar>(R.id.seekbar).visibility = View.VISIBLE
                customView.findViewById<LinearLayout>(R.id.player_stats).visibility = View.VISIBLE
                customView.findViewById<AppCompatButton>(R.id.save_btn).visibility = View.GONE
                customView.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.ic_play)
                    )
                customView.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setOnClickListener {
                        if (mediaPlayer != null) {
                            if (!musicPlaying) {
                                // fileUri!! throws if the campaign has no prompt URL.
                                startPlayFromUrl(
                                    customView,
                                    fileUri!!
                                )

                            } else {
                                if (mediaPlayer!!.isPlaying) {
                                    pauseMediaPlayer(customView)
                                } else {
                                    resumeMediaPlayer(customView)
                                }
                            }
                        }
                    }
                customView.findViewById<Button>(R.id.cancel_btn).setOnClickListener {
                    dialog.dismiss()
                }
                // Releases this dialog's player and stops the refresh. The recording flags are
                // left untouched.
                dialog.setOnDismissListener {
                    try {
                        mediaPlayer?.stop()
                        mediaPlayer?.release()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    musicPlaying = false
                    if (::runnable.isInitialized)
                        handler.removeCallbacks(runnable)
                }
            }
        }
    }

    /**
     * Sets the URL as the data source and prepares it asynchronously. Setup finishes in the
     * prepared listener, which starts playback, sets the seek range and starts the refresh loop.
     * Exceptions while setting the source are printed, and the dialog then stays on its play icon.
     */
    private fun startPlayFromUrl(view: View, url: String) {
        try {
            mediaPlayer?.setDataSource(requireContext(), Uri.parse(url))
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { player ->
                player.start()
                musicPlaying = true
                view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.ic_resume)
                    )
                // The seek bar counts whole seconds. A duration of 95,400 ms gives max 95.
                view.findViewById<AppCompatSeekBar>(R.id.seekbar).max =
                    player.duration / 1000
                view.findViewById<AppCompatSeekBar>(R.id.seekbar).setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(p0: SeekBar?, progress: Int, b: Boolean) {
                            // Only drags by the user (b true) seek, so progress set by the refresh
                            // loop never seeks back into the player. Progress 30 seeks to 30,000
                            // ms.
                            if (mediaPlayer != null && b) {
                                mediaPlayer?.seekTo(progress * 1000)
                            }
                        }

                        override fun onStartTrackingTouch(p0: SeekBar?) {}

                        override fun onStopTrackingTouch(p0: SeekBar?) {}
                    }
                )
                // Refreshes the seek bar and time labels once a second while playing
                runnable = Runnable {
                    view.findViewById<AppCompatSeekBar>(R.id.seekbar).progress =
                        player.currentPosition / 1000
                    view.findViewById<AppCompatTextView>(R.id.startText).text =
                        getTimeString(player.currentPosition.toLong())
                    view.findViewById<AppCompatTextView>(R.id.endText).text =
                        getTimeString(player.duration.toLong())
                    // Reschedules itself every 1000 ms until a dismiss listener removes it.
                    handler.postDelayed(runnable, 1000)
                }
                handler.postDelayed(runnable, 1000)
            }
            // On completion only the icon returns to play. musicPlaying stays true, so the next
            // tap goes through resumeMediaPlayer and calls start again.
            mediaPlayer?.setOnCompletionListener { player ->
                view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.ic_play)
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Plays a local Uri in the same playback-only layout as playDialogFromUrl. It is used for
     * browsed files and saved recordings.
     */
    private fun playDialog(fileUri: Uri): AlertDialog {
        return requireContext().createAlertDialogCustom(
            R.layout.recording_dialog
        ) { customView, dialog ->
            run {
                mediaPlayer = MediaPlayer()
                customView.findViewById<AppCompatTextView>(R.id.simpleText).visibility = View.VISIBLE
                customView.findViewById<AppCompatEditText>(R.id.recording_name_edit).visibility =
                    View.GONE
                customView.findViewById<AppCompatSeekBar>(R.id.seekbar).visibility = View.VISIBLE
                customView.findViewById<LinearLayout>(R.id.player_stats).visibility = View.VISIBLE
                customView.findViewById<AppCompatButton>(R.id.save_btn).visibility = View.GONE
                customView.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.ic_play)
                    )
                customView.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setOnClickListener {
                        if (mediaPlayer != null) {
                            if (!musicPlaying) {
                                startPlay(
                                    customView, fileUri
                                )
                            } else {
                                if (mediaPlayer!!.isPlaying) {
                                    pauseMediaPlayer(customView)
                                } else {
                                    resumeMediaPlayer(customView)
                                }
                            }
                        }
                    }
                customView.findViewById<Button>(R.id.cancel_btn).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.setOnDismissListener {
                    try {
                        mediaPlayer?.stop()
                        mediaPlayer?.release()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    musicPlaying = false
                    if (::runnable.isInitialized)
                        handler.removeCallbacks(runnable)
                }
            }
        }
    }

    /**
     * Takes the picked audio's content Uri and resolves it to a file path through
     * FileUtils.getPath. That file becomes selectedAudioFile and its name appears on the upload
     * label. Other request codes, and results without data such as a cancelled pick, change
     * nothing.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BROWSE_AUDIO) {
            val uri = data?.data
            if (uri != null) {
                val path =
                    FileUtils.getPath(
                        requireContext(),
                        uri
                    )
                selectedAudioFile = File(path)
                if (selectedAudioFile != null) {
                    view?.findViewById<TextView>(R.id.upload_fileText)!!.text =
                        selectedAudioFile?.name.apply {
                            Log.d("filleee", this.toString())
                        }
                } else {
                    App.showToast("Invalid File")
                }
            }
        }
    }

    /**
     * Builds a recorder that writes microphone audio as MPEG-4/AAC to the app's external music
     * directory, as "<name>.mp3". The path is stored before recording begins, so it exists even if
     * start fails. Source, format, encoder and output must be set in this order before prepare in
     * startRecording.
     */
    private fun setupRecorder(filename: String) {
        val dataPath =
            requireContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath + "/" + filename + ".mp3"
        recordedFilePath = dataPath
        mediaRecorder = MediaRecorder()
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder?.setOutputFile(dataPath)
    }

    /**
     * Same flow as startPlayFromUrl, but for a local Uri. All setup happens once the player is
     * prepared. The seek bar works in seconds and the refresh loop runs once a second.
     */
    private fun startPlay(view: View, fileUri: Uri) {
        try {
            mediaPlayer?.setDataSource(requireContext(), fileUri)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { player ->
                player.start()
                musicPlaying = true
                view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.ic_resume)
                    )
                view.findViewById<AppCompatSeekBar>(R.id.seekbar).max =
                    player.duration / 1000
                view.findViewById<AppCompatSeekBar>(R.id.seekbar).setOnSeekBarChangeListener(
                    object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(p0: SeekBar?, progress: Int, b: Boolean) {
                            if (mediaPlayer != null && b) {
                                mediaPlayer?.seekTo(progress * 1000)
                            }
                        }

                        override fun onStartTrackingTouch(p0: SeekBar?) {}

                        override fun onStopTrackingTouch(p0: SeekBar?) {}
                    }
                )
                // Refreshes the seek bar and time labels once a second while playing
                runnable = Runnable {
                    view.findViewById<AppCompatSeekBar>(R.id.seekbar).progress =
                        player.currentPosition / 1000
                    view.findViewById<AppCompatTextView>(R.id.startText).text =
                        getTimeString(player.currentPosition.toLong())
                    view.findViewById<AppCompatTextView>(R.id.endText).text =
                        getTimeString(player.duration.toLong())
                    handler.postDelayed(runnable, 1000)
                }
                handler.postDelayed(runnable, 1000)
            }
            mediaPlayer?.setOnCompletionListener { player ->
                view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.ic_play)
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pauses only a player that is playing, and shows the play icon.
     */
    private fun pauseMediaPlayer(view: View) {
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                .setImageDrawable(
                    requireContext().getDrawable(R.drawable.ic_play)
                )
        }
    }

    /**
     * Calls start again, which also restarts a player that has reached completion, and shows the
     * resume icon.
     */
    private fun resumeMediaPlayer(view: View) {
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
            view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                .setImageDrawable(
                    requireContext().getDrawable(R.drawable.ic_resume)
                )
        }
    }

    /**
     * If prepare or start fails, isRecording stays false. The next tap then builds a new recorder
     * with a new timestamped name.
     */
    private fun startRecording(view: View) {
        try {
            // prepare must succeed before start. Either one failing skips the flag and UI changes
            // below.
            mediaRecorder?.prepare()
            mediaRecorder?.start()
            isRecording = true
            // The name field is locked because the output path is already fixed.
            view.findViewById<AppCompatEditText>(R.id.recording_name_edit).isEnabled = false
            view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                .setImageDrawable(
                    requireContext().getDrawable(R.drawable.ic_stop)
                )
            App.showToast("Recording started!")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Stops and releases the recorder and switches the dialog to playback, with the name field
     * hidden and the seek bar shown. The released recorder cannot be reused. A new one is made
     * only at stage one, which the dismiss listener restores.
     */
    private fun stopRecording(view: View) {
        if (isRecording) {
            mediaRecorder?.stop()
            mediaRecorder?.release()
            isRecording = false
            // Moves the control button's next tap into the playback stage.
            recordingStopped = true
            view.findViewById<AppCompatEditText>(R.id.recording_name_edit).visibility = View.GONE
            view.findViewById<AppCompatTextView>(R.id.simpleText).visibility = View.VISIBLE
            view.findViewById<AppCompatImageView>(R.id.player_control_btn)
                .setImageDrawable(
                    requireContext().getDrawable(R.drawable.ic_play)
                )
            view.findViewById<AppCompatSeekBar>(R.id.seekbar).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.player_stats).visibility = View.VISIBLE
            App.showToast("Recording Stopped!")
        } else {
            App.showToast("You are not recording right now!")
        }
    }

    /**
     * Passes the recording dialog as the block to the permission helper, together with the
     * microphone and storage permissions.
     */
    private fun doPermissionCheck() {
        requireActivity().requestPermission(
            arrayOf(
                permission.RECORD_AUDIO,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE
            )
        ) {
            recordingDialog().show()
        }
    }


    // Formats a duration in milliseconds as HH:mm:ss
    private fun getTimeString(millis: Long): String {
        // Splits the milliseconds into hours, the minutes left over, and the seconds left over.
        // 3,725,000 ms gives 1, 2 and 5, so "01:02:05". Hours have no upper limit, so 100 hours or
        // more print three digits.
        val buf = StringBuffer()
        val hours = (millis / (1000 * 60 * 60)).toInt()
        val minutes = (millis % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds = (millis % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes))
            .append(":").append(String.format("%02d", seconds))
        return buf.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the progress dialog in case a network call is still pending when the fragment is
        // destroyed.
        processDialog?.dismiss()
    }
}
