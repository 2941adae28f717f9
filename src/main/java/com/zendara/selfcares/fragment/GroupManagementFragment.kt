/*
 * Shows the customer's campaign groups in a searchable list with pull-to-refresh, edit and delete.
 * Every server call first goes through callCampaignTokenApi, which fetches an auth key for the
 * stored profile and saves it, with the user id, in myToken and myUserId before running the call
 * it was given. The list and delete calls then read those two fields with !!, so they depend on
 * that order. mainArray keeps the full loaded list, and the adapter's itemList holds what is
 * shown, which the search watcher replaces with a filtered copy. One shared process dialog is
 * shown while a request runs and is dismissed in its callback.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.jalritec.retrocalls.createAlertDialog
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.GroupListAdapter
import com.zendara.selfcares.networking.Campaign
import com.zendara.selfcares.responseModel.CampaignGroup
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.SimpleDividerItemDecoration
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class GroupManagementFragment : Fragment(R.layout.fragment_group_management),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only in the callCampaignTokenApi callback, and only non-empty values let the wrapped
     * call run.
     */
    private var myToken: String? = null
    private var myUserId: String? = null
    private lateinit var adapter: GroupListAdapter
    private var processDialog: Dialog? = null

    /**
     * Built on first use, so the Retrofit service is not created until the first request.
     */
    private val campaignApi: Campaign by lazy {
        App.retrofitInitCampaign().create(Campaign::class.java)
    }
    /**
     * The full list from the last group-list response; search always filters this list, so a
     * shorter query widens the results again.
     */
    var mainArray: ArrayList<CampaignGroup.GroupList> = ArrayList()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        processDialog = createProcessDialog(requireContext())

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.group_recycler).layoutManager = layoutManager
        adapter =
            GroupListAdapter(object : GroupListAdapter.OnGroupEditClick {
                // Opens the create screen with the tapped group as a Serializable argument under
                // GROUP_UPDATE, so the same destination is used for editing.
                override fun groupDetail(data: CampaignGroup.GroupList) {
                    findNavController()
                        .navigate(
                            R.id.action_nav_my_group_to_createGroupFragment,
                            Bundle().apply { putSerializable(GROUP_UPDATE, data) })
                }
            }, object : GroupListAdapter.OnGroupDeleteClick {
                override fun groupId(id: String, position: Int) {
                    // Nothing is deleted until "Yes" is tapped, and then a fresh token is fetched
                    // first; Cancel has no action. The tapped position is kept for the removal
                    // animation.
                    createAlertDialog(
                        activity!!,
                        "Want to delete this group?",
                        "",
                        "Yes",
                        "Cancel",
                        {
                            callCampaignTokenApi {
                                callDeleteGroup(mapOf("id" to id),position)
                            }
                        },
                        null).show()
                }
            })

        requireView().findViewById<RecyclerView>(R.id.group_recycler)
            .addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        requireView().findViewById<RecyclerView>(R.id.group_recycler).adapter = adapter

        setupTextWatcher()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener(this@GroupManagementFragment)

        requireView().findViewById<FloatingActionButton>(R.id.createGroup_btn)
            .setOnClickListener {
                // Navigates without arguments, so the create screen gets no GROUP_UPDATE group.
                findNavController()
                    .navigate(R.id.action_nav_my_group_to_createGroupFragment)
            }
    }

    override fun onResume() {
        super.onResume()
        // The shown list is emptied and reloaded on every resume, so returning from the create or
        // edit screen shows what the server now holds.
        adapter.itemList.clear()
        adapter.notifyDataSetChanged()
        callCampaignTokenApi {
            callCampaignGroupList()
        }

        // If a query is present, clearing it fires the search watcher with empty text, which hides
        // the no-record view and points the adapter back at mainArray.
        requireView().findViewById<TextInputEditText>(R.id.search_edit).text?.clear()

        // Hides a no-record view left over from an empty search or a 401 list response.
        if (requireView().findViewById<FrameLayout>(R.id.no_record).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
        }
    }

    override fun onRefresh() {
        // The swipe spinner is stopped at once; the process dialog shows progress during the
        // reload instead.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
        adapter.itemList.clear()
        adapter.notifyDataSetChanged()
        callCampaignTokenApi {
            callCampaignGroupList()
        }

        requireView().findViewById<TextInputEditText>(R.id.search_edit).text?.clear()
    }

     /**
      * Does nothing, and shows no dialog, when no profile is stored. A non-200 status shows a
      * toast but still stores the key, and apiCall runs whenever the key and user id are both
      * non-empty. A network error opens a retry dialog that repeats the whole token fetch with the
      * same apiCall.
      */
     fun callCampaignTokenApi(apiCall: () -> Unit) {
        val userInfo = ProfileDataStore.getProfileInfo(requireContext())
        if (userInfo != null) {
            val customerId = userInfo.migrateId
            processDialog?.show()
            ApiHelper.makeRequest2(api = campaignApi.getCampaignTokenAsync(customerId.toString())) { result, retroCallsError, error ->
                result?.let {
                    if (it.status != 200) {
                        App.showToast(it.message)
                    }
                    myToken = it.authKey
                    myUserId = customerId.toString()
                    if (!myToken.isNullOrEmpty() && !myUserId.isNullOrEmpty()) {
                        apiCall()
                    }
                }

                retroCallsError?.let {
                    App.showToast(it.message)
                }
                error?.let {
                    retryAPIDialog(requireActivity(), it.message, callback = {
                        callCampaignTokenApi(apiCall)
                    })
                }
                processDialog?.dismiss()
            }
        }
    }

    private fun setupTextWatcher() {
        requireView().findViewById<TextInputEditText>(R.id.search_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // Example: with groups "Family" and "Friends", typing "fri" keeps only "Friends"
                // because the match ignores case, and "xyz" leaves an empty list and shows the
                // no-record view.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val text: String = s.toString()
                    if (text.isNotEmpty()) {
                        // Filter the full loaded list so shortening the query widens the results again
                        val listToUpdate: ArrayList<CampaignGroup.GroupList> =
                            ArrayList(mainArray.filter { it.name.contains(text, true) })
                        if (listToUpdate.isEmpty()) {
                            requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                                View.GONE
                        }
                        adapter.itemList = listToUpdate
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                            View.GONE
                        adapter.itemList = mainArray
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }

            })
    }

     /**
      * Must run after callCampaignTokenApi has set myUserId and myToken, or the !! reads throw.
      */
     fun callCampaignGroupList() {
        processDialog?.show()

        ApiHelper.makeRequest2(
            api = campaignApi.getGroupListAsync(
                myUserId!!,
                myToken!!,
                "customer"
            )
        ) { result, retroCallsError, error ->
            result?.let {
                // Both the full list and the shown list take the response's group list, so search
                // starts from everything just loaded.
                mainArray = it.groupList as ArrayList<CampaignGroup.GroupList>
                adapter.itemList = it.groupList as ArrayList<CampaignGroup.GroupList>
            }

            retroCallsError?.let {
                // A 401 shows the no-record view instead of a toast.
                if (it.status == 401) {
                    requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                        View.VISIBLE
                } else {
                    App.showToast(it.message)
                }
            }
            error?.let {
                // Retry repeats only the list request and reuses the stored token.
                retryAPIDialog(requireActivity(), it.message) {
                    callCampaignGroupList()
                }
            }
            processDialog?.dismiss()
        }
    }

    /**
     * The map carries a single "id" entry, for example mapOf("id" to "42"), which is sent as the
     * request body and also used to find the group to remove locally.
     */
    fun callDeleteGroup(id: Map<String, String>,position: Int) {
        processDialog?.show()

        ApiHelper.makeRequest2(
            api = campaignApi.deleteGroupAsync(
                myUserId!!,
                myToken!!,
                id
            )
        ) { result, retroCallsError, error ->
            result?.let {
                App.showToast(it.message)
                // Removes by the single "id" value in the map, from the shown and the full list,
                // then animates the removal at the position that was tapped.
                adapter.itemList.removeAll { group -> group.id == id.values.first() }
                mainArray.removeAll { group -> group.id == id.values.first() }
                // The position is the one tapped in the list as shown, which may be filtered, so
                // it matches the adapter's current rows.
                adapter.notifyItemRemoved(position)
            }

            retroCallsError?.let {
                App.showToast(it.message)
            }

            error?.let {
                // Retry repeats the delete with the same id and position, using the stored token.
                retryAPIDialog(requireActivity(), it.message, callback = {
                    callDeleteGroup(id,position)
                })
            }
            processDialog?.dismiss()
        }
    }
    companion object {
        /**
         * Argument key for the group passed to the create screen when editing.
         */
        const val GROUP_UPDATE = "group_update"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the process dialog if a request is still running when the fragment is
        // destroyed.
        processDialog?.dismiss()
    }
}
