/*
 * Shows the signed-in user's bookings as a paged list, lets them narrow it by occupation and area,
 * and lets them change a booking's status or rate a completed one. onActivityCreated creates the
 * shared progress dialog, runs init() to add spinner placeholders and attach the adapter, fetches
 * the occupation and location lists for the two spinners, registers the scroll listener and loads
 * the first page. Loaded pages pile up in bookingList, while a search copies the matches into
 * filterList and points the adapter at it. isFromSearch makes each newly arrived page be filtered
 * again. A status change or feedback posts to the server, then clears the paging state and reloads
 * from offset 0.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.SkillMatchApi
import com.zendara.selfcares.skillmatch.Utils.AppConstant
import com.zendara.selfcares.skillmatch.adapter.MyBookingAdapter
import com.zendara.selfcares.skillmatch.model.MyBooking
import com.zendara.selfcares.skillmatch.model.Occupation
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import kotlinx.android.synthetic.main.fragment_my_bookings.*

class MyBookingsFragment : Fragment(), View.OnClickListener {

    // Built on first use from the skill-match Retrofit instance, so no request object exists until
    // the first call.
    private val api: SkillMatchApi by lazy {
        App.retrofitInitSkillMatch().create(SkillMatchApi::class.java)
    }
    // One dialog is shared by every request. Each request shows it before the call and dismisses
    // it in the callback, whatever the outcome.
    var processDialog: Dialog? = null

    // Spinner labels. Index 0 is the placeholder added in init(), and index N holds the name of
    // occupationDataList[N - 1].
    private val occupationList = ArrayList<String>()
    // Bookings that match the current search. filterProcess rebuilds it, and while a search is
    // active the adapter shows this list.
    private val filterList = ArrayList<MyBooking>()
    // Spinner labels for areas, laid out like occupationList with the placeholder at index 0.
    private val locationList = ArrayList<String>()
    // Raw occupation items from the server, indexed by spinner position minus one.
    private val occupationDataList = ArrayList<Occupation>()
    // Area items from the server, also of type Occupation and indexed like occupationDataList.
    private val locationDataList = ArrayList<Occupation>()
    // An empty string means no occupation filter. Any other value is compared exactly against each
    // booking's occupation.
    private var selectedOccupation = ""
    private var selectedLocation = ""
    // Set by a search and cleared only by resetData. While it is set, getBookingList keeps the
    // search header, filters every new page and bases the no-data message on filterList.
    private var isFromSearch = false
    // The total count reported by the server. Paging stops once bookingList reaches it, and zero
    // blocks paging until a response arrives.
    private var totalRecord = 0
    // The start offset of the most recent page request, taken from the number of bookings already
    // loaded.
    private var page = 0
    // Adapter position of the booking whose status or feedback dialog was opened last.
    internal var globalPos = 0
    // Assigned in onCreateView. The scroll listener reads its height and scroll offset to detect
    // the bottom.
    private lateinit var scrollView: NestedScrollView

    private var myBookingTag  = MyBookingsFragment::class.java.simpleName


    // Every booking loaded so far, in page order. Pages are appended, so it must be cleared before
    // reloading from offset 0.
    private val bookingList = ArrayList<MyBooking>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_my_bookings, container, false)
        scrollView = view.findViewById(R.id.scrollView)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created before any request starts, so the show() calls below have a dialog to show.
        processDialog = requireContext().createProcessDialog()
        // Must run before the list requests: the spinner code assumes the placeholder already sits
        // at index 0 when the server names are appended.
        init()
        getOccupationList()
        getLocationList()
        scrollListener()
        getBookingList();
    }

    fun init(){
        occupationList.add(getString(R.string.lbl_select_occupation))
        locationList.add(getString(R.string.lbl_select_area))
        rvMyBooking.layoutManager = LinearLayoutManager(requireContext())
        // With nested scrolling off, the list scrolls as part of the NestedScrollView, whose
        // scroll position drives paging.
        rvMyBooking.isNestedScrollingEnabled = false
        // The adapter gets the same bookingList object that later pages are appended to.
        myBookingAdapter.bookingList = bookingList
        rvMyBooking.adapter = myBookingAdapter
        bSearch.setOnClickListener(this)
        bReset.setOnClickListener(this)
    }

    // The click callback gets the booking whose status was tapped as firstItem and the booking
    // whose comment was tapped as secondItem. Pending and cancelled bookings open the status
    // dialog, and completed ones open the feedback form. Any other status does nothing.
    private val myBookingAdapter: MyBookingAdapter by lazy {
        MyBookingAdapter(requireContext()) { firstItem, secondItem, pos ->
            firstItem?.let {
                when (it.status) {
                    AppConstant.STATUS_PENDING, AppConstant.STATUS_CANCEL -> {
                        globalPos = pos
                        openStatusDialog(it)
                    }
                    AppConstant.STATUS_COMPLETED -> {
                        globalPos = pos
                        openSubmitFeedBackDialog(it)
                    }
                }
            }
            secondItem?.let {
                // A null comment opens the dialog with empty text.
                openViewMoreDialog(it.comment ?: "")
            }
        }
    }

    // Asks for up to 1000 occupations from offset 0. On success they are appended and the spinner
    // is rebuilt. A non-success result or an error body shows the server message, and a transport
    // failure offers a retry dialog that calls this method again.
    internal fun getOccupationList() {
        processDialog?.show()
        ApiHelper.makeRequest(
            api.getOccupationList(
                SkillMatchApi.GetOccupationRequest(
                    start = 0,
                    length = 1000
                )
            )
        ) { data, errorResponse, onFailure ->
            data?.let {
                // The view is gone if the fragment was torn down while the request ran. Returning
                // here skips the spinner code, but the dialog is still dismissed below.
                view ?: return@let
                if (it.result.equals(AppConstant.KEY_SUCCESS, true)) {
                    occupationDataList.addAll(it.data ?: ArrayList())
                    setOccupationSpinner(occupationDataList)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            errorResponse?.let {
                App.showToast(it.message)
            }
            onFailure?.let {
                retryAPIDialog(
                    requireActivity(), onFailure.message
                ) {
                    getOccupationList()
                }
            }
            // Reached on every path, including after the retry dialog is shown.
            processDialog?.dismiss()
        }
    }

    // Same flow as getOccupationList, but for areas. It fills locationDataList and the area
    // spinner.
    internal fun getLocationList() {
        processDialog?.show()
        ApiHelper.makeRequest(
            api.getLocationList(
                SkillMatchApi.GetOccupationRequest(
                    start = 0,
                    length = 1000
                )
            )
        ) { data, errorResponse, onFailure ->
            data?.let {
                view ?: return@let
                if (it.result.equals(AppConstant.KEY_SUCCESS, true)) {
                    locationDataList.addAll(it.data ?: ArrayList())
                    setLocationSpinner(locationDataList)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            errorResponse?.let {
                App.showToast(it.message)
            }
            onFailure?.let {
                retryAPIDialog(
                    requireActivity(), onFailure.message
                ) {
                    getLocationList()
                }
            }
            processDialog?.dismiss()
        }
    }


    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.bSearch -> {
                performSearch()
            }
            R.id.bReset -> {
                // Reset runs only when search results are shown or a spinner shows a real entry
                // rather than the placeholder.
                if (isFromSearch || spLocation.selectedItemPosition != 0 || spServices.selectedItemPosition != 0) {
                    reset()
                }
            }
        }
    }

    // Appends one label per item in server order. A null name becomes an empty label, so positions
    // stay aligned with the data list.
    private fun setOccupationSpinner(arrayList: ArrayList<Occupation>) {
        for (occupation in arrayList) {
            occupationList.add(occupation.name ?: "")
        }
        // The listener is set before the adapter, so the first selection event after attaching is
        // handled.
        occupationSpinnerListener()

        val categoryAdapter =
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                occupationList
            )
        spServices.adapter = categoryAdapter
    }

    private fun setLocationSpinner(arrayList: ArrayList<Occupation>) {
        for (occupation in arrayList) {
            locationList.add(occupation.name ?: "")
        }
        locationSpinnerListener()

        val categoryAdapter =
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                locationList
            )
        spLocation.adapter = categoryAdapter
    }

    private fun occupationSpinnerListener() {

        spServices.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                if (position != 0) {
                    // Position 0 is the placeholder label added in init(), so spinner position N
                    // maps to occupationDataList[N - 1]. Picking the placeholder again clears the
                    // earlier selection.
                    selectedOccupation = occupationDataList[position - 1].name ?: ""
                    Log.e("TAG", "selectedOccupationId---> $selectedOccupation")
                } else selectedOccupation = ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun locationSpinnerListener() {

        spLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Same offset mapping as the occupation spinner: for example, position 3 reads
                // locationDataList[2].
                if (position != 0) {
                    selectedLocation = locationDataList[position - 1].name ?: ""
                    Log.e("TAG", "selectedLocationId---> $selectedLocation")
                } else selectedLocation = ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    // filterList is cleared first, so each call rebuilds it from the whole bookingList.
    // Matching on names is case-sensitive. With neither filter set, the adapter keeps its current
    // list.
    private fun filterProcess() {
        filterList.clear()
        when {
            // When both filters are set, a booking must match both. For example, occupation
            // "Plumber" with area "North" drops a plumber in "South".
            selectedOccupation.isNotEmpty() && selectedLocation.isNotEmpty() -> {
                filterList.addAll(bookingList.filter { it.occupation.equals(selectedOccupation, ignoreCase = false) && it.location.equals(selectedLocation, ignoreCase = false)})
                // The adapter now holds filterList itself, so the next filterProcess call works on
                // the list the adapter shows.
                myBookingAdapter.bookingList = filterList
            }

            selectedOccupation.isNotEmpty() -> {
                filterList.addAll(bookingList.filter { it.occupation.equals(selectedOccupation, ignoreCase = false) })
                myBookingAdapter.bookingList = filterList
            }

            selectedLocation.isNotEmpty() -> {
                filterList.addAll(bookingList.filter { it.location.equals(selectedLocation, ignoreCase = false) })
                myBookingAdapter.bookingList = filterList
            }
        }
    }

    // With no filter chosen it only shows a toast, and the list and header stay as they are.
    private fun performSearch() {
        filterList.clear()
        when {
            selectedOccupation.isEmpty() && selectedLocation.isEmpty() -> {
                App.showToast(getString(R.string.message_select_area_or_worker))
            }
            else -> {
                // Set before filtering so that pages arriving later are filtered too.
                isFromSearch = true
                filterProcess()
                tvHeader.text = getString(R.string.lbl_search_result)
                // The no-data label follows the matches, not the full list. For example, 15
                // bookings with 0 matches shows it.
                if (filterList.size > 0) {
                    tvNoData.visibility = View.GONE
                } else {
                    tvNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    // Brings paging back to its starting state. With totalRecord at 0, the scroll guard sends no
    // request until a fresh response sets the total again.
    private fun resetData() {
        isFromSearch = false
        page = 0
        totalRecord = 0
        bookingList.clear()
        myBookingAdapter.notifyDataSetChanged()
    }

    // page is the start offset, and 0 by default. The phone number comes from the stored profile,
    // with an empty string sent when there is none.
    private fun getBookingList(page: Int = 0) {
        val profileInfo = ProfileDataStore.getProfileInfo(requireContext())
        processDialog?.show()
        ApiHelper.makeRequest(
            api.getMyBooking(
                SkillMatchApi.MyBookingRequest(
                    msisdn = profileInfo?.mobile ?: "", start = page, length = AppConstant.PAGINATION_LENGTH
                )
            )
        ) { data, errorResponse, onFailure ->
            data?.let {
                view ?: return@let
                // The header is set from isFromSearch on every response, even one that reports
                // failure.
                if(isFromSearch){
                    tvHeader.text = getString(R.string.lbl_search_result)
                }else{
                    tvHeader.text = getString(R.string.lbl_your_booking)
                }
                if (it.result.equals(AppConstant.KEY_SUCCESS, true)) {
                    // Pages are appended. For example, two responses of 10 give 20 rows and make
                    // the next scroll request start at 20.
                    bookingList.addAll(it.data ?: ArrayList())
                    myBookingAdapter.bookingList = bookingList
                    // A missing total becomes 0, which stops any further paging.
                    totalRecord = it.total ?: 0
                    // Filters again over all pages loaded so far, so matches from the new page are
                    // added to the search results.
                    if (isFromSearch) filterProcess()
                } else {
                    App.showToast(it.message ?: "")
                }
                // Search mode checks filterList and normal mode checks bookingList. Both checks
                // run even when the server returned a failure result.
                if(isFromSearch){
                    if (filterList.size == 0) tvNoData.visibility = View.VISIBLE
                    else tvNoData.visibility = View.GONE
                }else{
                    if (bookingList.size == 0) tvNoData.visibility = View.VISIBLE
                    else tvNoData.visibility = View.GONE
                }

            }
            errorResponse?.let {
                App.showToast(it.message)
            }
            // Unlike the spinner lists, a failed page load only shows a toast and offers no retry.
            onFailure?.let {
                App.showToast(it.message)
            }
            processDialog?.dismiss()
        }
    }

    // Shows a form for rating a completed booking. Submitting requires a non-zero rating and a
    // non-blank comment, then sends both through submitFeedback.
    fun openSubmitFeedBackDialog(item: MyBooking?) {
        val alertDialog =
            createAlertDialogCustom(requireActivity(), R.layout.dialog_submit_feedback, true) { view, dialog ->
                val tvServiceName = view.findViewById<TextView>(R.id.tvServiceName)
                val tvServiceType = view.findViewById<TextView>(R.id.tvServiceType)
                val tvRatingWord = view.findViewById<TextView>(R.id.tvRatingWord)
                val rbRating = view.findViewById<RatingBar>(R.id.rating_bar)
                val etComment = view.findViewById<EditText>(R.id.etComment)
                val bSubmitFeedback = view.findViewById<Button>(R.id.bSubmitFeedback)
                val ivClose = view.findViewById<ImageView>(R.id.ivClose)


                // With a null item, the name and type fields keep their layout defaults.
                item?.let {
                    tvServiceName.text = "${it.workerFirstName} ${it.workerLastName}"
                    tvServiceType.text = it.occupation
                }

                rbRating.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                    tvRatingWord.visibility = View.VISIBLE
                    // Only whole-star values get a word. Any other value, such as 0 or 3.5, hides
                    // the label.
                    if (rating == 1f) {
                        tvRatingWord.text = ": Very bad"
                    } else if (rating == 2f) {
                        tvRatingWord.text = ": Bad"
                    } else if (rating == 3f) {
                        tvRatingWord.text = ": Average"
                    } else if (rating == 4f) {
                        tvRatingWord.text = ": Good"
                    } else if (rating == 5f) {
                        tvRatingWord.text = ": Excellent"
                    } else {
                        tvRatingWord.visibility = View.GONE
                    }
                }

                bSubmitFeedback.setOnClickListener {
                    // The rating is truncated to an int, so 0.5 stars counts as 0 and is refused.
                    if (rbRating.rating.toInt() == 0) {
                        App.showToast(getString(R.string.message_give_rating))
                    } else if (etComment.text.toString().trim().isEmpty()) {
                        App.showToast(getString(R.string.message_enter_comment))
                    } else {
                        // The form closes before the request starts, and the progress dialog takes
                        // over.
                        dialog.dismiss()
                        // The trimmed comment is sent, and a booking without a uuid sends an empty
                        // id.
                        submitFeedback(etComment.text.toString().trim(), rbRating.rating.toInt(), item?.uuid ?: "")
                    }
                }
                ivClose.setOnClickListener {
                    dialog.dismiss()
                }
            }
        alertDialog.show()
    }

    // Shows a booking's comment in a dialog with two close controls.
    internal fun openViewMoreDialog(comment: String) {
        val alertDialog = createAlertDialogCustom(requireActivity(), R.layout.dialog_view_more, true) { view, dialog ->
            val tvComment = view.findViewById<TextView>(R.id.tvComment)
            val ivClose = view.findViewById<ImageView>(R.id.ivClose)
            val bClose = view.findViewById<Button>(R.id.bClose)

            tvComment.text = comment
            // Lets a long comment scroll inside the TextView instead of stretching the dialog.
            tvComment.movementMethod = ScrollingMovementMethod()

            ivClose.setOnClickListener {
                dialog.dismiss()
            }
            bClose.setOnClickListener {
                dialog.dismiss()
            }
        }
        alertDialog.show()
    }

    // Lets the user pick a new status for a pending or cancelled booking and sends it through
    // changeStatus.
    internal fun openStatusDialog(item: MyBooking) {
        val alertDialog = createAlertDialogCustom(requireActivity(), R.layout.dialog_change_status, true) { view, dialog ->

            val list = arrayListOf<String>()
            // The order fixes the positions: 0 is pending, 1 is completed and 2 is cancelled. The
            // setSelection calls below depend on it.
            list.add(AppConstant.STATUS_PENDING)
            list.add(AppConstant.STATUS_COMPLETED)
            list.add(AppConstant.STATUS_CANCEL)

            val spStatus = view.findViewById<Spinner>(R.id.spStatus)
            val ivClose = view.findViewById<ImageView>(R.id.ivClose)
            val bSubmit = view.findViewById<Button>(R.id.bSubmit)

            val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, list)
            spStatus.adapter = adapter

            when (item.status) {
                AppConstant.STATUS_PENDING -> {
                    spStatus.setSelection(0)
                }
                AppConstant.STATUS_CANCEL -> {
                    spStatus.setSelection(2)
                }
                AppConstant.STATUS_COMPLETED -> {
                    spStatus.setSelection(1)
                }
                else -> {
                    spStatus.setSelection(0)
                }
            }

            ivClose.setOnClickListener {
                dialog.dismiss()
            }

            bSubmit.setOnClickListener {
                val selectedStatus = spStatus.selectedItem.toString().trim()
                // Picking the current status shows a toast and leaves the dialog open.
                if (selectedStatus == item.status) {
                    App.showToast("${getString(R.string.message_select_status)} ${item.status}")
                } else {
                    when (selectedStatus) {
                        AppConstant.STATUS_COMPLETED -> {
                            changeStatus(AppConstant.STATUS_COMPLETED, item.uuid ?: "")
                        }
                        AppConstant.STATUS_CANCEL -> {
                            changeStatus(AppConstant.STATUS_CANCEL, item.uuid ?: "")
                        }
                        AppConstant.STATUS_PENDING -> {
                            changeStatus(AppConstant.STATUS_PENDING, item.uuid ?: "")
                        }
                    }
                    // The dialog closes after the request is sent, whatever the response turns out
                    // to be.
                    dialog.dismiss()
                }
            }
        }
        alertDialog.show()
    }

    // Clears both filters and the paging state, then reloads the first page.
    private fun reset() {
        spLocation.setSelection(0)
        spServices.setSelection(0)
        // The selections are cleared directly rather than left to the spinner listeners, so they
        // are empty before the reload below.
        selectedLocation = ""
        selectedOccupation  = ""
        resetData()
        getBookingList()
    }

    // Posts the new status for one booking. On success it clears the loaded pages, reloads from
    // offset 0 and shows the status-changed dialog.
    private fun changeStatus(status: String, id: String) {
        val profileInfo = ProfileDataStore.getProfileInfo(requireContext())
        processDialog?.show()
        ApiHelper.makeRequest(
            api.changeBookingStatus(
                SkillMatchApi.ChangeBookingStatusRequest(
                    msisdn = profileInfo?.mobile ?: "",
                    status = status,
                    id = id
                )
            )
        ) { data, errorResponse, onFailure ->
            data?.let {
                if (it.result.equals(AppConstant.KEY_SUCCESS, true)) {
                    // resetData also clears isFromSearch, so the reload shows the unfiltered list.
                    resetData()
                    getBookingList()
                    openBookSuccessDialog(false)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            errorResponse?.let {
                App.showToast(it.message)
            }
            onFailure?.let {
                App.showToast(it.message)
            }
            processDialog?.dismiss()
        }
    }

    // Loads the next page once the scroll view reaches its bottom
    private var scrollListener = ViewTreeObserver.OnScrollChangedListener {
        // The last child is the scroll content, and its bottom edge marks the end of what can be
        // scrolled.
        val view = scrollView.getChildAt(scrollView.childCount - 1)
        // For example, content bottom 2000 with height 800 and scrollY 1200 gives 0, which means
        // the bottom has been reached.
        val diff = view.bottom - (scrollView.height + scrollView.scrollY)
        if (diff <= 0) {
            // page is the count of bookings loaded, passed as the start offset with size 10. For
            // example, the first hit after 10 rows sends 10, and again if that page failed.
            page = bookingList.size
            Log.e(myBookingTag,"NEW PAGE---> $page")
            // For example, with totalRecord 25 and 20 loaded, a page is requested from offset 20.
            // With 25 loaded, nothing is sent.
            if (bookingList.size < totalRecord) {
                getBookingList(page)
            }
        }
    }

    // Removing before adding keeps repeated calls from registering the listener twice on this
    // observer.
    private fun scrollListener() {
        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onDestroyView() {
        // Added while attached, the listener sits in the window's observer, which outlives this view.
        requireActivity().window.decorView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    // Confirms a finished action. A true argument shows the feedback message, and false shows the
    // status-change message.
    private fun openBookSuccessDialog(isFromFeedback: Boolean) {
        val alertDialog = createAlertDialogCustom(requireActivity(), R.layout.dialog_book_success, true) { view, dialog ->
            val tvDoneMessage = view.findViewById<TextView>(R.id.tvDoneMessage)
            val ivClose = view.findViewById<ImageView>(R.id.ivClose)
            tvDoneMessage.text = if (isFromFeedback) {
                getString(R.string.message_feedback_done)
            } else {
                getString(R.string.message_status_done)
            }
            ivClose.setOnClickListener {
                dialog.dismiss()
            }
        }
        alertDialog.show()
    }

    // Posts the rating and comment for one booking. On success it clears the loaded pages, reloads
    // from offset 0 and shows the feedback-done dialog.
    internal fun submitFeedback(comment: String, rating: Int, id: String) {
        val profileInfo = ProfileDataStore.getProfileInfo(requireContext())
        processDialog?.show()
        ApiHelper.makeRequest(
            api.submitFeedback(
                SkillMatchApi.SubmitFeedbackRequest(
                    msisdn = profileInfo?.mobile ?: "", feedback = comment, id = id, rating = rating
                )
            )
        ) { data, errorResponse, onFailure ->
            data?.let {
                if (it.result.equals(AppConstant.KEY_SUCCESS, true)) {
                    resetData()
                    getBookingList()
                    openBookSuccessDialog(true)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            errorResponse?.let {
                App.showToast(it.message)
            }
            // A transport failure only shows a toast, and the feedback is not resent.
            onFailure?.let {
                App.showToast(it.message)
            }
            processDialog?.dismiss()
        }
    }
}
