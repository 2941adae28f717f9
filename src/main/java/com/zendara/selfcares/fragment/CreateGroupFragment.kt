/*
 * Keeps the editable member list in members, shared by reference with GroupMemberAdapter, and a
 * chosen CSV file in csvFile; onActivityResult fills these from the contact picker or a document
 * picker. submit checks the form, then callCampaignTokenApi stores myUserId and myToken before it
 * runs saveGroup. saveGroup must not run before that, because it dereferences both fields with !!.
 * It sends either a multipart CSV upload or the member list, as an add or an update, and goes back
 * on a reply.
 */
package com.zendara.selfcares.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.GroupMemberAdapter
import com.zendara.selfcares.contactPicker.ContactPicker
import com.zendara.selfcares.contactPicker.model.ContactPickerItem
import com.zendara.selfcares.networking.Campaign
import com.zendara.selfcares.responseModel.AddCampaign
import com.zendara.selfcares.responseModel.AddGroupCSV
import com.zendara.selfcares.responseModel.AddGroupManual
import com.zendara.selfcares.responseModel.CampaignGroup
import com.zendara.selfcares.sendBird.sendbirdUtil.FileUtils
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import com.jalritec.retrocalls.ErrorClass
import com.jalritec.retrocalls.ResponseResult2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Creates a contact group for campaigns, or edits the one passed under
 * GroupManagementFragment.GROUP_UPDATE. Members are either picked from the phone's contacts
 * (a tap on a listed member drops it) or come from a CSV file of "name,number" lines. Like the
 * other campaign screens, every save first fetches a fresh token.
 */
class CreateGroupFragment : Fragment() {
    /**
     * The group being edited, or null when creating one. It decides the update action and whether
     * a CSV group may be saved without a new file.
     */
    private var group: CampaignGroup.GroupList? = null
    private val members = ArrayList<AddGroupManual.Member>()
    private var csvFile: File? = null
    /**
     * Stops the form from being refilled when the view is rebuilt on the same fragment instance,
     * for example on return through the back stack; without it the stored members would be added
     * twice.
     */
    private var prefilled = false
    private var myUserId: String? = null
    private var myToken: String? = null
    private var processDialog: Dialog? = null
    /**
     * Wraps members itself, so adds here and removals in the adapter act on one list.
     */
    private val memberAdapter = GroupMemberAdapter(members)

    private val campaignApi: Campaign by lazy {
        App.retrofitInitCampaign().create(Campaign::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        processDialog = requireContext().createProcessDialog()
        view.findViewById<RecyclerView>(R.id.contacts_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = memberAdapter
        }
        group = arguments?.getSerializable(GroupManagementFragment.GROUP_UPDATE) as CampaignGroup.GroupList?
        if (!prefilled) group?.let {
            prefilled = true
            view.findViewById<TextInputEditText>(R.id.group_name_edit).setText(it.name)
            // Copies each stored member in, sending a null name as an empty string.
            it.memberList.orEmpty().forEach { m -> members.add(AddGroupManual.Member(m.name?.toString() ?: "", m.number)) }
            // Any contactFlag other than "csv" selects the contacts option.
            view.findViewById<RadioButton>(if (it.contactFlag == "csv") R.id.radio_csv else R.id.radio_contacts).isChecked = true
        }
        view.findViewById<AppCompatButton>(R.id.pick_contacts_btn).setOnClickListener {
            ContactPicker().startPickerForResult(this, ContactPickerItem(), PICK_CONTACTS)
        }
        view.findViewById<AppCompatButton>(R.id.browse_csv_btn).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_CSV)
        }
        view.findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener { submit() }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns early and leaves the members and file as they were.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == PICK_CONTACTS) {
            ContactPicker.getSelectedContacts(data)?.forEach { contact ->
                val number = contact.contactNumber ?: return@forEach
                // A number already in the list is not added again; picking the same contact twice
                // keeps one row.
                if (members.none { it.number == number }) members.add(AddGroupManual.Member(contact.contactName ?: "", number))
            }
            // A full refresh, because any number of rows may have been appended.
            memberAdapter.notifyDataSetChanged()
        } else if (requestCode == PICK_CSV) {
            // The content URI is resolved to a file path with FileUtils.getPath so it can be
            // uploaded as a File later.
            data?.data?.let { uri ->
                csvFile = File(FileUtils.getPath(requireContext(), uri))
                view?.findViewById<TextView>(R.id.csv_fileText)?.text = csvFile?.name
            }
        }
    }

    private fun submit() {
        val name = requireView().findViewById<TextInputEditText>(R.id.group_name_edit).text.toString().trim()
        val fromCsv = requireView().findViewById<RadioButton>(R.id.radio_csv).isChecked
        // The checks run in order and only the first failure is shown; for example, an empty name
        // with no contacts reports only the name.
        when {
            name.isEmpty() -> App.showToast("Please Enter Group Name")
            // An edited group may keep its members; a new CSV group needs its file.
            fromCsv && csvFile == null && group == null -> App.showToast("Please Select CSV File")
            !fromCsv && members.isEmpty() -> App.showToast("Please Select Contacts")
            else -> callCampaignTokenApi { saveGroup(name, fromCsv) }
        }
    }

    /**
     * Fetches a campaign auth key for the stored profile's migrateId, then runs apiCall once both
     * the key and the user id are non-empty.
     */
    private fun callCampaignTokenApi(apiCall: () -> Unit) {
        // Without a stored profile, nothing happens and no message is shown.
        val userInfo = ProfileDataStore.getProfileInfo(requireContext()) ?: return
        val customerId = userInfo.migrateId.toString()
        processDialog?.show()
        ApiHelper.makeRequest2(campaignApi.getCampaignTokenAsync(customerId)) { result, errorClass, error ->
            result?.let {
                // A status other than 200 only shows its message; apiCall still runs if a
                // non-empty authKey came back.
                if (it.status != 200) App.showToast(it.message)
                myToken = it.authKey
                myUserId = customerId
                if (!myToken.isNullOrEmpty()) apiCall()
            }
            errorClass?.let { App.showToast(it.message) }
            // A transport failure offers a retry that repeats the whole token fetch with the same
            // follow-up call.
            error?.let { retryAPIDialog(requireActivity(), it.message) { callCampaignTokenApi(apiCall) } }
            processDialog?.dismiss()
        }
    }

    private fun saveGroup(name: String, fromCsv: Boolean) {
        // The endpoint action depends on whether a group is being edited; for a new group the
        // request's id field is null.
        val action = if (group == null) "addgroup" else "updategroup"
        processDialog?.show()
        val call = if (fromCsv) {
            // part stays null when no new file was chosen, which submit allows only for an edited
            // group.
            val part = csvFile?.let {
                MultipartBody.Part.createFormData("csv_file", it.name, it.asRequestBody("text/csv".toMediaTypeOrNull()))
            }
            // The !! rely on callCampaignTokenApi having set both fields before this runs.
            campaignApi.addGroupCSVAsync(action, myUserId!!, myToken!!, part, AddGroupCSV(group?.id, name))
        } else {
            // Sends the shared members list, so removals made by tapping rows are included.
            campaignApi.addGroupManualAsync(action, myUserId!!, myToken!!, AddGroupManual(group?.id, name, members))
        }
        ApiHelper.makeRequest2(call) { result: AddCampaign?, errorClass: ErrorClass?, error: ResponseResult2.Error? ->
            result?.let {
                App.showToast(it.message)
                // Any successful reply returns to the previous screen, whatever its message says.
                findNavController().popBackStack()
            }
            errorClass?.let { App.showToast(it.message) }
            // A retry repeats only the save, with the same name and mode and the token already
            // stored.
            error?.let { retryAPIDialog(requireActivity(), it.message) { saveGroup(name, fromCsv) } }
            processDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so it is not left attached to a finished screen.
        processDialog?.dismiss()
    }

    companion object {
        /**
         * Request codes that route onActivityResult; they only need to differ from each other
         * within this fragment.
         */
        private const val PICK_CONTACTS = 31
        private const val PICK_CSV = 32
    }
}
