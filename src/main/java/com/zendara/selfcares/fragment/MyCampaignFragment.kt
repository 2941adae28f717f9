/*
 * Shows the user's campaigns in a paged, swipe-refreshable list with a name search box, a two-item
 * menu filter on approval flag, and edit and delete actions on each row. Each server call goes
 * first through callCampaignTokenApi, which reads the stored profile, fetches an auth key, stores
 * it with the user id in myToken and myUserId, and only then runs the call it was given. Pages
 * from callCampaignListApi are appended to mainArray, the whole loaded set. A menu filter copies a
 * subset into list, and search narrows either mainArray or list depending on isFiltered. While a
 * menu filter is on, the endless scroll listener is detached so no further pages load, and swipe
 * refresh only stops its spinner.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.jalritec.retrocalls.createAlertDialog
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.CampaignListAdapter
import com.zendara.selfcares.adapter.CampaignListAdapter.OnCampaignDeleteClick
import com.zendara.selfcares.adapter.CampaignListAdapter.OnCampaignEditClick
import com.zendara.selfcares.networking.Campaign
import com.zendara.selfcares.responseModel.CampaignList.Data.CampaignData
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.EndlessRecyclerViewScrollListener
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.SimpleDividerItemDecoration
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class MyCampaignFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Rows matching the active menu filter. It is only assigned in setFilteredAdapter, so search
     * and delete read it only while isFiltered is true.
     */
    private lateinit var list: List<CampaignData>
    private lateinit var adapter: CampaignListAdapter
    /**
     * Every row loaded so far across pages, in load order. It is emptied on each resume and on
     * each refresh made without a menu filter.
     */
    var mainArray: ArrayList<CampaignData> = ArrayList()
    private var processDialog: Dialog? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var recyclerScroll: EndlessRecyclerViewScrollListener
    private var myUserId: String? = null
    private var myToken: String? = null
    /**
     * Page count from the latest list response, checked in onLoadMore. It stays 0 until the first
     * response arrives, so no further page is requested before then.
     */
    private var totalPage = 0
    private var totalRecord = 0
    private lateinit var onMenuChecked: OnMenuChecked
    /**
     * Menu item whose filter is applied, or null. Items are compared by order to tell a new pick
     * from a second tap on the same item.
     */
    var previousItem: MenuItem? = null
    /**
     * True while a menu filter is applied; it decides which list search, refresh and delete work
     * on.
     */
    private var isFiltered = false

    /**
     * Built on first use, so the Retrofit service is created by the first token request.
     */
    private val campaignApi by lazy {
        App.retrofitInitCampaign().create(Campaign::class.java)
    }
    private val onMenuCheckedListener =
        object : OnMenuChecked {
            // A different item applies its filter: order 0 shows "Approved" and order 1 shows "Not
            // Approved". Tapping the item already applied clears the filter. For example, tapping
            // 0, then 1, then 1 gives Approved, then Not Approved with 0 unchecked, then the full
            // list.
            override fun onChecked(menu: MenuItem) {
                if (previousItem?.order != menu.order) {
                    // Detaching the scroll listener stops page loads from adding to mainArray out
                    // of sight of the filtered view.
                    requireView().findViewById<RecyclerView>(R.id.campaign_recycler).removeOnScrollListener(recyclerScroll)
                    previousItem?.isChecked = false
                    previousItem = menu
                    isFiltered = true
                    when (menu.order) {
                        0 -> {
                            setFilteredAdapter("Approved")
                        }
                        1 -> {
                            setFilteredAdapter("Not Approved")
                        }
                    }
                } else {
                    menu.isChecked = false
                    // Clearing the filter restores all loaded rows and reattaches paging.
                    adapter.setItemList(mainArray)
                    previousItem = null
                    requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
                    isFiltered = false
                    requireView().findViewById<RecyclerView>(R.id.campaign_recycler).addOnScrollListener(recyclerScroll)
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
        setMenuVisibility(true)
        return inflater.inflate(R.layout.fragment_my_campaign, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onMenuChecked = onMenuCheckedListener
        // Views are wired here rather than in onCreateView because requireView() needs the
        // inflated view. setScrollListener must run here before onResume, which calls
        // recyclerScroll.resetState().
        processDialog = createProcessDialog(requireContext())
        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.campaign_recycler).apply {
            layoutManager = linearLayoutManager
        }
        requireView().findViewById<RecyclerView>(R.id.campaign_recycler).setHasFixedSize(true)

        // An edit click opens the create screen with the row serialized under "campData". The
        // floating button opens the same destination with no bundle.
        adapter = CampaignListAdapter(object : OnCampaignEditClick {
            override fun campaignDetail(campaignData: CampaignData) {
                val bundle = Bundle()
                bundle.putSerializable("campData", campaignData)
                findNavController().navigate(
                    R.id.action_nav_my_campaign_to_createcampaignFragment,
                    bundle
                )
            }
        }, object : OnCampaignDeleteClick {
            // A confirmed delete first fetches a fresh token, then deletes by id. The position is
            // passed on only for the removal animation.
            override fun campaignId(campId: String, position: Int) {
                createAlertDialog(
                    requireActivity(),
                    "Delete this campaign?",
                    "",
                    "Yes",
                    "Cancel",
                    posAction = {
                        callCampaignTokenApi {
                            callDeleteCampaign(campId, position)
                        }
                    },
                    negAction = null
                ).show()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.campaign_recycler).addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        requireView().findViewById<RecyclerView>(R.id.campaign_recycler).adapter = adapter

        setupTextWatcher()

        requireView().findViewById<FloatingActionButton>(R.id.createCampaign_btn).setOnClickListener { view ->
            view.findNavController().navigate(R.id.action_nav_my_campaign_to_createcampaignFragment)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)
        setScrollListener(linearLayoutManager)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.filter_campaign_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun setScrollListener(linearLayoutManager: LinearLayoutManager) {
        recyclerScroll =
            object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
                // The listener's page number is compared with totalPage, and page + 1 is
                // requested. With totalPage 3, pages 1 and 2 request "2" and "3", and page 3
                // requests nothing.
                override fun onLoadMore(
                    page: Int,
                    totalItemsCount: Int,
                    view: RecyclerView,
                ) {
                    // Fetch the next page only while more pages remain
                    if (page < totalPage) {
                        if (!myUserId.isNullOrEmpty() && !myToken.isNullOrEmpty())
                            callCampaignListApi(myUserId!!, myToken!!, (page + 1).toString())
                    }
                }
            }
        // The safe call leaves paging unattached if there is no view.
        view?.findViewById<RecyclerView>(R.id.campaign_recycler)?.addOnScrollListener(recyclerScroll)
    }

    /**
     * The home item pops the back stack. Items with order 0 or 1 flip their check mark and go to
     * onChecked; other orders are ignored. Every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                findNavController().popBackStack()
            }
            else -> {
                when (item.order) {
                    0 -> {
                        // The check flips first, and onChecked then unchecks it again when the
                        // same item is tapped a second time.
                        item.isChecked = !item.isChecked
                        onMenuChecked.onChecked(item)
                    }
                    1 -> {
                        item.isChecked = !item.isChecked
                        onMenuChecked.onChecked(item)
                    }
                }
            }
        }

        return true
    }

    private fun setFilteredAdapter(actionFlag: String) {
        // The action flag must match exactly, ignoring case. With no match, the no-records panel
        // shows over an empty list.
        list = mainArray.filter { item -> item.campActionFlag.equals(actionFlag, true) }
        if (list.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
        }
        // The cast works because Kotlin's filter builds an ArrayList. Delete later removes from
        // that same list through this cast.
        adapter.setItemList(list as ArrayList<CampaignData>)
    }

    /**
     * If no profile is stored, nothing runs and no dialog appears. A non-200 status shows its
     * message, but a non-empty auth key is still stored and used. A thrown error offers a retry
     * that repeats the token step with the same apiCall.
     */
    private fun callCampaignTokenApi(apiCall: () -> Unit) {
        val profileInfo = ProfileDataStore.getProfileInfo(requireContext())
        if (profileInfo != null) {
            val userId = profileInfo.migrateId
            processDialog?.show()
            ApiHelper.makeRequest2(api = campaignApi.getCampaignTokenAsync(userId.toString())) { token, ec, e ->
                if (token != null) {
                    if (token.status != 200) {
                        App.showToast(token.message)
                    }
                    myToken = token.authKey
                    myUserId = userId.toString()
                    // This guard is what makes the !! reads of myUserId and myToken safe in the
                    // calls passed in.
                    if (!myToken.isNullOrEmpty() && !myUserId.isNullOrEmpty())
                        apiCall()
                }
                if (ec != null) {
                    App.showToast(ec.message)
                }
                if (e != null) {
                    retryAPIDialog(
                        requireActivity(),
                        e.message
                    ) {
                        callCampaignTokenApi(apiCall)
                    }
                }
                processDialog?.dismiss()
            }
        }
    }

    /**
     * The page is sent as a string under "page", and the user type is fixed to "customer". The
     * result is appended, so the caller decides whether to clear mainArray first.
     */
    private fun callCampaignListApi(userId: String, token: String, page: String) {
        Log.d("Pageee", page)
        processDialog?.show()
        val campaignMap: HashMap<String, String> = HashMap()
        campaignMap.put("page", page)
        ApiHelper.makeRequest2(
            campaignApi.getCampaignListAsync(
                userId,
                token,
                "customer",
                campaignMap
            )
        ) { response, ec, e ->
            view ?: return@makeRequest2
            // This runs only while the fragment still has a view; the early return above skips
            // late responses.
            if (response != null) {
                totalPage = response.data.totalPage
                totalRecord = response.data.totalRecord
                // Pages are appended, so callers that start again from page 1 clear the loaded list
                // first.
                mainArray.addAll(response.data.list)
                adapter.setItemList(mainArray)
            }
            if (ec != null) {
                // A 406 status is treated as having no campaigns: the no-records panel shows
                // instead of a toast.
                if(ec.status != 406){
                    App.showToast(ec.message)
                }else{
                    requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.VISIBLE
                }
            }
            if (e != null) {
                retryAPIDialog(
                    requireActivity(),
                    e.message
                ) { callCampaignListApi(userId, token, page) }
            }
            // This stops the pull-to-refresh spinner once the load finishes, whatever the outcome.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            }
            processDialog?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume clears the loaded and shown rows, resets paging and reloads from page 1,
        // then clears any search text.
        mainArray.clear()
        adapter.setItemList(mainArray)
        recyclerScroll.resetState()
        // The !! reads are safe here because callCampaignTokenApi runs this block only after
        // storing non-empty values.
        callCampaignTokenApi {
            callCampaignListApi(myUserId!!, myToken!!, "1")
        }
        requireView().findViewById<TextInputEditText>(R.id.search_edit).text?.clear()
        if (requireView().findViewById<View>(R.id.no_record).visibility == View.VISIBLE) {
            requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
        }
    }

    override fun onRefresh() {
        // The spinner stops at once; the list call stops it again when it finishes.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
        // While a menu filter is on, refreshing does not clear or reload, so list stays consistent
        // with mainArray.
        if (!isFiltered) {
            recyclerScroll.resetState()
            mainArray.clear()
            adapter.setItemList(mainArray)
            callCampaignTokenApi {
                callCampaignListApi(myUserId!!, myToken!!, "1")
            }
            requireView().findViewById<TextInputEditText>(R.id.search_edit).text?.clear()
        }
    }

    /**
     * This uses the id and token stored by the preceding token call, so it must only run from
     * inside callCampaignTokenApi.
     */
    private fun callDeleteCampaign(campaignId: String, position: Int) {
        processDialog?.show()
        ApiHelper.makeRequest(
            campaignApi.deleteCampaignAsync(
                myUserId!!,
                myToken!!,
                campaignId = campaignId
            )
        ) { response, ec, e ->
            if (response != null) {
                App.showToast(response.message)
                // Removal is by id, from the shown list and the lists a filter is drawn from;
                // position is the row index passed by the adapter and is used only for the
                // animation.
                adapter.itemList.removeAll {
                    it.campaignId == campaignId
                }
                mainArray.removeAll { it.campaignId == campaignId }
                // list is narrowed as well so that clearing the search while filtered does not
                // bring the deleted row back.
                if (isFiltered) (list as ArrayList<CampaignData>).removeAll { it.campaignId == campaignId }
                adapter.notifyItemRemoved(position)
            }
            if (ec != null) {
                App.showToast(ec.message)
            }
            if (e != null) {
                retryAPIDialog(
                    requireActivity(),
                    e.message
                ) {
                    callDeleteCampaign(
                        campaignId,
                        position
                    )
                }
            }
            processDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This keeps the progress dialog from staying on screen after the fragment is destroyed.
        processDialog?.dismiss()
    }

    /**
     * Implemented by onMenuCheckedListener. onOptionsItemSelected sends menu picks through it.
     */
    interface OnMenuChecked {
        fun onChecked(menu: MenuItem)
    }

    /**
     * Search works only on rows already loaded; it makes no server request and does not load more
     * pages.
     */
    private fun setupTextWatcher() {
        requireView().findViewById<TextInputEditText>(R.id.search_edit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Filters the loaded rows, or the menu filter's rows while one is active, matching
                // name without regard to case.
                if (s.toString().length > 0) {
                    // This local list shadows the field, which is reached through
                    // this@MyCampaignFragment.
                    val list: List<CampaignData> = (if (isFiltered) this@MyCampaignFragment.list else mainArray).filter { item ->
                        item.name.contains(
                            s.toString(),
                            true
                        )
                    }
                    if (list.isEmpty()) {
                        requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
                    }
                    adapter.setItemList(list as ArrayList<CampaignData>)
                } else {
                    requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
                    // Empty text restores the menu filter's rows if one is on, otherwise every
                    // loaded row.
                    if (!isFiltered) {
                        adapter.setItemList(mainArray)
                    } else {
                        adapter.setItemList(list as ArrayList<CampaignData>)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }
}
