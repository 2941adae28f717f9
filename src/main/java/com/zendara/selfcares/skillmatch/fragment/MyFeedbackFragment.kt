/*
 * Shows the signed-in user's feedback as a paged list, with occupation and location spinners that
 * filter the rows already loaded on the device. Once the activity is created, one shared progress
 * dialog is made, and three requests start: occupations, locations and the first feedback page.
 * Each spinner's position maps back into its data list through a placeholder at index 0. A scroll
 * listener asks for more rows at the bottom of the scroll view, appending them to feedbackList.
 * When search mode is on, each new page also refreshes filterList. Reset clears the filters and
 * paging and reloads from offset zero.
 */
package com.zendara.selfcares.skillmatch.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.SkillMatchApi
import com.zendara.selfcares.responseModel.MyProfile
import com.zendara.selfcares.skillmatch.Utils.AppConstant
import com.zendara.selfcares.skillmatch.adapter.MyFeedbackAdapter
import com.zendara.selfcares.skillmatch.model.Feedback
import com.zendara.selfcares.skillmatch.model.Occupation
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import kotlinx.android.synthetic.main.fragment_my_feedback.*

class MyFeedbackFragment : Fragment(), View.OnClickListener {

    // Built on first use, so the Retrofit service is only created once a request is made.
    private val api by lazy {
        App.retrofitInitSkillMatch().create(SkillMatchApi::class.java)
    }
    private lateinit var scrollView: NestedScrollView
    // Spinner labels: index 0 holds the placeholder from init and the names follow in server
    // order, so they line up with occupationDataList shifted by one.
    private val occupationList = ArrayList<String>()
    var filterList = ArrayList<Feedback>()
    private val locationList = ArrayList<String>()
    private val occupationDataList = ArrayList<Occupation>()
    private val locationDataList = ArrayList<Occupation>()
    // Holds the chosen occupation name, or empty for no filter; filterProcess compares it to
    // Feedback.occupation by exact string match.
    private var selectedOccupation = ""
    private var selectedLocation = ""
    // Every row loaded so far, across all pages; filterList is rebuilt from it and never fetched
    // on its own.
    var feedbackList = ArrayList<Feedback>()
    private var profileData: MyProfile.Data? = null
    private val myFeedTag = MyFeedbackFragment::class.java.simpleName

    // Row offset sent with the next feedback request, not a page number.
    private var page = 0
    // Server-reported total; the scroll listener stops asking for rows once feedbackList reaches
    // it.
    var totalRecord = 0
    // True after a search until reset, so that newly loaded pages are filtered too.
    var isFromSearch = false

    // One dialog shared by every request; each callback dismisses it when it finishes, whatever
    // the outcome.
    var processDialog: Dialog? = null

    // The row callback opens the full feedback text, using an empty string when the text is null.
    private val feedbackAdapter by lazy {
        MyFeedbackAdapter(requireContext()) { feedback, _ ->
            feedback?.let { openViewMoreDialog(it.feedback ?: "") }
        }
    }

    // Keeps the scroll view so that the scroll listener can measure it later.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_my_feedback, container, false)
        scrollView = v.findViewById(R.id.scrollView)
        return v
    }

    // processDialog must exist before the requests below, since each one shows it. init must come
    // before the list requests so the placeholders sit at index 0 before any names are appended.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        processDialog = requireContext().createProcessDialog()
        init()
        getOccupationList()
        getLocationList()
        scrollListener()
        getMyFeedback(this)
    }

    // The adapter is given the same feedbackList instance that getMyFeedback later appends to.
    fun init() {
        occupationList.add(this.getString(R.string.lbl_select_occupation))
        locationList.add(this.getString(R.string.lbl_select_area))
        this.rvMyFeedback.layoutManager = LinearLayoutManager(requireContext())
        this.rvMyFeedback.isNestedScrollingEnabled = false
        feedbackAdapter.feedbackList = feedbackList
        this.rvMyFeedback.adapter = feedbackAdapter
        this.bSearch.setOnClickListener(this)
        this.bReset.setOnClickListener(this)
        profileData = ProfileDataStore.getProfileInfo(requireContext())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bSearch -> performSearch()
            R.id.bReset -> {
                // Reset runs only when search results are shown or a spinner is off its placeholder.
                if (isFromSearch || this.spLocation.selectedItemPosition != 0 || this.spServices.selectedItemPosition != 0) {
                    reset()
                }
            }
        }
    }

    // The model block runs only while the fragment still has a view. An HTTP failure shows its
    // message, and a network error offers a retry that calls this method again.
    fun getOccupationList() {
        processDialog?.show()
        ApiHelper.makeRequest(
            api.getOccupationList(SkillMatchApi.GetOccupationRequest(0, 1000))
        ) { model, httpResponse, error ->
            model?.let {
                // Leaves only the model block; the dismiss at the end still runs.
                view ?: return@let
                if (it.result == AppConstant.KEY_SUCCESS) {
                    it.data?.let { it1 -> this.occupationDataList.addAll(it1) }
                    setOccupationSpinner(this.occupationDataList)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            httpResponse?.let {
                App.showToast(httpResponse.message)
            }
            error?.let {
                requireActivity().retryAPIDialog(error.message) {
                    getOccupationList()
                }
            }
            processDialog?.dismiss()
        }
    }

    // Same flow as getOccupationList, but it fills locationDataList and the location spinner.
    fun getLocationList() {
        processDialog?.show()
        ApiHelper.makeRequest(
            api.getLocationList(SkillMatchApi.GetOccupationRequest(0, 1000))
        ) { model, httpResponse, error ->
            model?.let {
                view ?: return@let
                if (it.result == AppConstant.KEY_SUCCESS) {
                    it.data?.let { it1 -> this.locationDataList.addAll(it1) }
                    setLocationSpinner(this.locationDataList)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            httpResponse?.let {
                App.showToast(httpResponse.message)
            }
            error?.let {
                requireActivity().retryAPIDialog(error.message) {
                    getLocationList()
                }
            }
            processDialog?.dismiss()
        }
    }

    // A null name becomes an empty label rather than being skipped, so spinner positions stay
    // aligned with the data list.
    private fun setOccupationSpinner(arrayList: ArrayList<Occupation>) {
        arrayList.forEach {
            occupationList.add(it.name ?: "")
        }
        // The listener is attached before the adapter, so the selection made when the adapter is
        // set is already handled.
        occupationSpinnerListener()
        val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, occupationList)
        this.spServices.adapter = spinnerAdapter
    }

    private fun setLocationSpinner(arrayList: ArrayList<Occupation>) {
        arrayList.forEach {
            locationList.add(it.name ?: "")
        }
        locationSpinnerListener()
        val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, locationList)
        this.spLocation.adapter = spinnerAdapter
    }

    private fun occupationSpinnerListener() {
        this.spServices.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != 0) {
                    // Index 0 of the spinner is the placeholder label added in init, so spinner
                    // position n maps to occupationDataList[n - 1]. Choosing the placeholder
                    // clears the previous choice.
                    selectedOccupation = occupationDataList[position - 1].name ?: ""
                    Log.e("TAG", "selectedOccupationId---> $selectedOccupation")
                } else selectedOccupation = ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun locationSpinnerListener() {
        this.spLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != 0) {
                    selectedLocation = locationDataList[position - 1].name ?: ""
                    Log.e("TAG", "selectedLocationId---> $selectedLocation")
                } else selectedLocation = ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    // Loads the next page once the scroll view reaches its bottom
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        // The last child holds the whole content. diff is its bottom minus the visible bottom,
        // e.g. bottom 2000, height 800, scrollY 1200 gives 0, so a load is triggered.
        val view = scrollView.getChildAt(scrollView.childCount - 1)
        val diff = view.bottom - (scrollView.height + scrollView.scrollY)
        if (diff <= 0) {
            // page is a row offset, the count of rows loaded, so it steps by the page size of 10
            // used in the request and a page that failed to load is asked for again.
            page = feedbackList.size
            Log.e(myFeedTag, "NEW PAGE---> $page")
            // With 20 rows loaded and a total of 25, the request asks for offset 20. With a total
            // of 0, as after resetData, nothing is requested.
            if (feedbackList.size < totalRecord) {
                getMyFeedback(this, page)
            }
        }
    }

    private fun scrollListener() {
        // Removing before adding keeps repeated calls from registering the listener twice, which
        // would request each page twice.
        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onDestroyView() {
        // Added while attached, the listener sits in the window's observer, which outlives this view.
        requireActivity().window.decorView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    // Filters only rows already in feedbackList; rows on pages not yet loaded are not searched.
    fun filterProcess() {
        filterList.clear()
        // Only the first matching branch runs: occupation alone, location alone, or both. With
        // neither chosen, filterList stays empty and the adapter is left unchanged.
        when {
            selectedOccupation.isNotEmpty() && selectedLocation.isEmpty() -> {
                val data = feedbackList.filter {
                    it.occupation == selectedOccupation
                }
                filterList.addAll(data)
                feedbackAdapter.feedbackList = filterList
            }
            selectedLocation.isNotEmpty() && selectedOccupation.isEmpty() -> {
                val data = feedbackList.filter {
                    it.location == selectedLocation
                }
                filterList.addAll(data)
                feedbackAdapter.feedbackList = filterList
            }
            selectedOccupation.isNotEmpty() && selectedLocation.isNotEmpty() -> {
                val data = feedbackList.filter {
                    it.occupation == selectedOccupation && it.location == selectedLocation
                }
                filterList.addAll(data)
                feedbackAdapter.feedbackList = filterList
            }
        }
    }

    // Both selections are also cleared directly, rather than relying only on the spinner
    // callbacks. resetData must run before getMyFeedback, or the first page would be appended to
    // the old rows.
    private fun reset() {
        this.spLocation.setSelection(0)
        this.spServices.setSelection(0)
        selectedLocation = ""
        selectedOccupation = ""
        resetData()
        getMyFeedback(this)
    }

    // Clears earlier results first. With neither filter chosen, it shows a prompt and leaves
    // isFromSearch and the list unchanged.
    private fun performSearch() {
        filterList.clear()
        when {
            selectedOccupation.isEmpty() && selectedLocation.isEmpty() ->
                App.showToast(this.getString(R.string.message_select_area_or_worker))
            else -> {
                isFromSearch = true
                filterProcess()
                if (filterList.size > 0) {
                    // With matches, the no-data label is hidden; with none, it is shown.
                    requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.VISIBLE
                }
            }
        }
    }

    // The adapter is notified right after the clear, so it stops drawing rows that are gone.
    private fun resetData() {
        isFromSearch = false
        page = 0
        totalRecord = 0
        feedbackList.clear()
        feedbackAdapter.notifyDataSetChanged()
    }

    // ScrollingMovementMethod lets long text scroll inside the TextView. The close icon and the
    // button both just dismiss the dialog.
    fun openViewMoreDialog(comment: String) {
        requireActivity().createAlertDialogCustom(R.layout.dialog_view_more, true) { vPop: View, alertDialog: AlertDialog ->
            val tvComment = vPop.findViewById<TextView>(R.id.tvComment)
            val ivClose = vPop.findViewById<ImageView>(R.id.ivClose)
            val bClose = vPop.findViewById<Button>(R.id.bClose)

            tvComment.text = comment
            tvComment.movementMethod = ScrollingMovementMethod()
            ivClose.setOnClickListener {
                alertDialog.dismiss()
            }
            bClose.setOnClickListener {
                alertDialog.dismiss()
            }
        }.show()
    }

    // Dismisses the shared progress dialog in case a request is still running when the fragment is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        processDialog?.dismiss()
    }

    companion object {
        /**
         * Takes the fragment as an argument because it sits in the companion. The request sends
         * the profile's mobile number, or an empty string without a profile, plus the row offset
         * and AppConstant.PAGINATION_LENGTH.
         */
        private fun getMyFeedback(myFeedbackFragment: MyFeedbackFragment, page: Int = 0) {
            myFeedbackFragment.processDialog?.show()
            ApiHelper.makeRequest(
                myFeedbackFragment.api.getMyFeedback(
                    SkillMatchApi.MyBookingRequest(
                        myFeedbackFragment.profileData?.mobile ?: "",
                        page,
                        AppConstant.PAGINATION_LENGTH
                    )
                )
            ) { model, httpResponse, error ->

                model?.let {
                    myFeedbackFragment.view ?: return@let
                    if (it.result == AppConstant.KEY_SUCCESS) {
                        // New rows are appended, never replacing old ones; a null data list adds
                        // nothing.
                        myFeedbackFragment.feedbackList.addAll(it.data ?: ArrayList())
                        myFeedbackFragment.feedbackAdapter.feedbackList = myFeedbackFragment.feedbackList
                        // A missing total becomes 0, which stops further paging through the check
                        // in the scroll listener.
                        myFeedbackFragment.totalRecord = it.total ?: 0
                        // Reapplies the active filters, so rows from the new page show up in the
                        // search results.
                        if (myFeedbackFragment.isFromSearch) {
                            myFeedbackFragment.filterProcess()
                        }
                    } else {
                        App.showToast(it.message ?: "")
                    }
                    // This runs even when the result is not a success. In search mode the no-data
                    // label follows filterList, otherwise it follows feedbackList.
                    if (myFeedbackFragment.isFromSearch) {
                        if (myFeedbackFragment.filterList.size == 0) {
                            myFeedbackFragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.VISIBLE
                        } else {
                            myFeedbackFragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.GONE
                        }
                    } else {
                        if (myFeedbackFragment.feedbackList.size == 0) {
                            myFeedbackFragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.VISIBLE
                        } else {
                            myFeedbackFragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.GONE
                        }
                    }
                }
                httpResponse?.let {
                    App.showToast(httpResponse.message)
                }
                // Unlike the occupation and location requests, a network error here only shows a
                // toast and offers no retry.
                error?.let {
                    App.showToast(error.message)
                }
                myFeedbackFragment.processDialog?.dismiss()
            }
        }
    }
}
