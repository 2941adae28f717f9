/*
 * Shows a paged list of worker services, filtered by occupation and area spinners, and lets the
 * user book a worker through a dialog. onActivityCreated creates the progress dialog and sets up
 * the list, then fetches the occupation and location lists that fill the spinners, hooks the
 * scroll listener, and calls reset to load the first unfiltered page. The spinner listeners store
 * the chosen ids. Search clears the list and fetches page 0 with those ids, and reaching the
 * bottom of the NestedScrollView appends the next page while fewer items are loaded than the
 * server total. The booking dialog's date, time and address fields are read by bookService,
 * checkDateTimeValidate and sendMessageToWorker, and a successful booking is followed by an SMS to
 * the worker.
 */
package com.zendara.selfcares.skillmatch.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.SkillMatchApi
import com.zendara.selfcares.skillmatch.Utils.AppConstant
import com.zendara.selfcares.skillmatch.Utils.Utility
import com.zendara.selfcares.skillmatch.Utils.convertDisplayDateToApi
import com.zendara.selfcares.skillmatch.Utils.convertDisplayTimeToApi
import com.zendara.selfcares.skillmatch.adapter.ServicesAdapter
import com.zendara.selfcares.skillmatch.model.Occupation
import com.zendara.selfcares.skillmatch.model.Services
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FindWorkerServiceFragment : Fragment(), View.OnClickListener {
    /**
     * Spinner labels with the placeholder at index 0, so spinner position p maps to
     * occupationDataList[p - 1]; locationList pairs with locationDataList in the same way.
     */
    private val occupationList: ArrayList<String> = ArrayList()
    private val locationList: ArrayList<String> = ArrayList()
    private val occupationDataList: ArrayList<Occupation> = ArrayList()
    /**
     * Locations are held in the Occupation model too, as getLocationList's response delivers them.
     */
    private val locationDataList: ArrayList<Occupation> = ArrayList()
    /**
     * Built on first use, so the Retrofit service is created only when the first request runs in
     * onActivityCreated.
     */
    private val api: SkillMatchApi by lazy {
        App.retrofitInitSkillMatch().create(SkillMatchApi::class.java)
    }
    /**
     * One dialog serves every request here: each request shows it and each callback dismisses it.
     */
    var processDialog: Dialog? = null
    /**
     * Taps on a row open the booking dialog for that service; the position is not used.
     */
    private val serviceAdapter: ServicesAdapter by lazy {
        ServicesAdapter { services, position ->
            openBookDialog(services)
        }
    }
    private var doneDialog: AlertDialog? = null
    /**
     * These views belong to the booking dialog that is open now and are replaced each time
     * openBookDialog runs; bookService and sendMessageToWorker read the address, message and date
     * fields through them.
     */
    private var tvDate: TextView? = null
    private var tvTime: TextView? = null
    private var etMessage: EditText? = null
    private var etAddress: EditText? = null
    private var dBook: AlertDialog? = null
    private var tvChar: TextView? = null
    /**
     * Chosen date and time in display format, set to now when the booking dialog opens,
     * overwritten by the pickers, and converted to API format only in bookService.
     */
    private var date: String = ""
    private var time: String = ""
    private var findWorkerTag = FindWorkerServiceFragment::class.java.simpleName
    /**
     * An empty string means no filter; the spinner listeners set these ids and reset clears them.
     */
    private var selectedOccupationId = ""
    private var selectedLocationId = ""
    /**
     * True only while search results are shown; getServices sends the filter ids and shows the
     * header only when it is set.
     */
    private var isFromSearch = false
    /**
     * init hands this list to the adapter, so later additions and clears here are followed by
     * notifyDataSetChanged rather than a new list.
     */
    private var serviceList: ArrayList<Services> = ArrayList()
    /**
     * Offset of the next page in items, not a page number: the count of items already loaded, in
     * steps of 10, the page size sent in getServices.
     */
    private var page: Int = 0
    /**
     * Server-reported count of all matching services from the last successful page; the scroll
     * listener stops paging once serviceList reaches it.
     */
    private var totalRecord: Int = 0
    /**
     * Assigned in onCreateView; the scroll listener reads it on each scroll change.
     */
    private lateinit var scrollView: NestedScrollView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_find_worker, container, false)
        // Kept because the scroll listener must measure this view to detect the bottom.
        scrollView = view.findViewById(R.id.scrollView)
        return view
    }

    /**
     * The order matters: the progress dialog must exist before any request, init must attach the
     * adapter before reset loads page 0, and scrollListener relies on scrollView from
     * onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        processDialog = requireContext().createProcessDialog()
        init()
        getOccupationList()
        getLocationList()
        scrollListener()
        reset()
    }

    //this method for show Book service success msg
    private fun openBookSuccessDialog(date: String, time: String) {
        // The callback receives the inflated layout and its dialog. The text is the success
        // message followed by "<date> at <time>" in display format.
        createAlertDialogCustom(requireActivity(), R.layout.dialog_book_success, true) { view, dialog ->
            doneDialog = dialog
            val tvDoneMessage: TextView = view.findViewById(R.id.tvDoneMessage)
            val ivClose: ImageView = view.findViewById(R.id.ivClose)
            tvDoneMessage.setText("${getString(R.string.message_book_success)} $date at $time")
            ivClose.setOnClickListener { dialog.dismiss() }
        }.show()
    }

    //this method for book service
    internal fun openBookDialog(service: Services) {
        // Each call rebinds the shared view fields to this new dialog, so the booking, validation
        // and SMS steps read the dialog that is open now.
        createAlertDialogCustom(requireActivity(), R.layout.dialog_book_service, true) { view, dialog ->
            dBook = dialog
            val tvServiceName: TextView = view.findViewById(R.id.tvServiceName)
            val tvServiceType: TextView = view.findViewById(R.id.tvServiceType)
            tvDate = view.findViewById(R.id.tvDate)
            tvTime = view.findViewById(R.id.tvTime)
            etMessage = view.findViewById(R.id.etMessage)
            val bBook: Button = view.findViewById(R.id.bBook)
            val ivClose: ImageView = view.findViewById(R.id.ivClose)
            etAddress = view.findViewById(R.id.etAddress)
            tvChar = view.findViewById(R.id.tvChar)
            // The counter starts at zero and is kept in step by the TextWatcher installed just
            // below.
            tvChar?.text = "0/200"
            addressTextChange()
            // Null name parts print as "null" in a Kotlin string template.
            val workerName = "${service.firstName} ${service.secondName} ${service.thirdName}"
            tvServiceName.text = workerName
            tvServiceType.text = service.occupation

            ivClose.setOnClickListener { dialog.dismiss() }

            //handle on click event for book dialog
            bBook.setOnClickListener {
                // The checks run in order, and only the first one that fails shows a toast. The
                // date and time are compared with their placeholder labels, and the address and
                // comment must be non-blank. A past date and time is rejected. Only when every
                // check passes is bookService called, with a missing id sent as 0 and a missing
                // msisdn as an empty string.
                when {
                    tvDate?.text.toString().trim() == getString(R.string.lbl_date) -> {
                        App.showToast(getString(R.string.message_select_date))
                    }
                    tvTime?.text.toString().trim() == getString(R.string.lbl_time) -> {
                        App.showToast(getString(R.string.message_select_time))
                    }
                    etAddress?.text.toString().trim().isEmpty() -> {
                        App.showToast(getString(R.string.message_enter_address))
                    }
                    etMessage?.text.toString().trim().isEmpty() -> {
                        App.showToast(getString(R.string.message_enter_comment))
                    }
                    !checkDateTimeValidate() -> {
                        App.showToast(getString(R.string.message_time_validation))
                    }
                    else -> bookService(service.id ?: 0, service.msisdn ?: "")
                }
            }

            tvDate?.setOnClickListener { showDatePicker() }
            tvTime?.setOnClickListener { showTimePicker() }

            // Defaults to now, so the form passes validation without opening the pickers; the
            // pickers overwrite these values.
            date = Utility.getCurrentDate()
            time = Utility.getCurrentTime()

            tvDate?.text = date
            tvTime?.text = time
        }.show()
    }

    //init method for recyclerview, button and listener
    fun init() {
        // The view is non-null here because onActivityCreated runs after onCreateView.
        view!!.findViewById<RecyclerView>(R.id.rvServices)
            .layoutManager = LinearLayoutManager(requireContext())
        // The list scrolls inside the NestedScrollView, so paging is driven by the scroll view's
        // listener rather than by the RecyclerView.
        view!!.findViewById<RecyclerView>(R.id.rvServices).isNestedScrollingEnabled = false
        // The adapter is given the same list object that getServices fills and resetData clears.
        serviceAdapter.service = serviceList
        view!!.findViewById<RecyclerView>(R.id.rvServices).adapter =
            serviceAdapter

        view!!.findViewById<AppCompatButton>(R.id.bSearch).setOnClickListener(this)
        view!!.findViewById<AppCompatButton>(R.id.bReset).setOnClickListener(this)
    }

    //this  method for set occupation spinner data
    private fun setOccupationSpinner(arrayList: ArrayList<Occupation>) {
        // Names are appended after the placeholder that getOccupationList added. A null name
        // becomes an empty label, so positions stay aligned with occupationDataList.
        for (occupation in arrayList) {
            occupationList.add(occupation.name ?: "")
        }
        // The listener is set here so it is in place before the adapter is attached and the first
        // selection is delivered.
        occupationSpinnerListener()
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            occupationList
        )
        view!!.findViewById<AppCompatSpinner>(R.id.spServices).adapter =
            spinnerAdapter
    }

    //this  method for set location spinner data
    private fun setLocationSpinner(arrayList: ArrayList<Occupation>) {
        // Same alignment as the occupation spinner: position p maps to locationDataList[p - 1].
        for (location in arrayList) {
            locationList.add(location.name ?: "")
        }
        locationSpinnerListener()
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            locationList
        )
        view!!.findViewById<AppCompatSpinner>(R.id.spLocation).adapter =
            spinnerAdapter
    }

    //this  method for api occupation list
    internal fun getOccupationList() {
        // Both lists are cleared first, so a retry from the error dialog does not duplicate
        // entries, and the placeholder is put back at index 0.
        occupationDataList.clear()
        occupationList.clear()
        occupationList.add(getString(R.string.lbl_select_occupation))

        processDialog?.show()
        // The callback gets a parsed model, a failure response, or an error body, and each one is
        // handled in turn below.
        ApiHelper.makeRequest(api.getOccupationList(SkillMatchApi.GetOccupationRequest(0, 1000))) { model, response, errorBody ->
            model?.let {
                // If the fragment's view is gone, the UI update is skipped. return@let leaves only
                // this block, so the later branches still run and the dialog is still dismissed.
                view ?: return@let
                if (it.result == AppConstant.KEY_SUCCESS) {
                    occupationDataList.addAll(it.data ?: arrayListOf())
                    setOccupationSpinner(occupationDataList)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            response?.let { App.showToast(it.message) }
            // The retry dialog calls getOccupationList again, which starts by clearing the lists.
            errorBody?.let {
                requireActivity()
                    .retryAPIDialog(errorBody.message) { getOccupationList() }
            }
            processDialog?.dismiss()
        }
    }

    //this  method for api location list
    internal fun getLocationList() {
        locationDataList.clear()
        locationList.clear()
        locationList.add(getString(R.string.lbl_select_area))

        processDialog?.show()
        // Mirrors getOccupationList: same request shape, view check and retry handling, but it
        // fills the location spinner.
        ApiHelper.makeRequest(api.getLocationList(SkillMatchApi.GetOccupationRequest(0, 1000))) { model, response, errorBody ->
            model?.let {
                view ?: return@let
                if (it.result == AppConstant.KEY_SUCCESS) {
                    locationDataList.addAll(it.data ?: arrayListOf())
                    setLocationSpinner(locationDataList)
                } else {
                    App.showToast(it.message ?: "")
                }
            }
            response?.let { App.showToast(it.message) }
            errorBody?.let {
                requireActivity()
                    .retryAPIDialog(errorBody.message) { getLocationList() }
            }
            processDialog?.dismiss()
        }
    }

    //handle onclick event
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bSearch -> {
                // Either filter on its own is enough; only a search with neither is refused.
                if (selectedLocationId.isEmpty() && selectedOccupationId.isEmpty()) {
                    App.showToast(getString(R.string.message_select_area_or_worker))
                } else {
                    // resetData sets isFromSearch to false, so the flag must be set after it.
                    resetData()
                    isFromSearch = true
                    performSearch()
                }
            }
            R.id.bReset -> {
                // Reloads only when search results are shown or a spinner has moved off its
                // placeholder, to avoid a redundant fetch.
                if (isFromSearch || view!!.findViewById<AppCompatSpinner>(R.id.spLocation).selectedItemPosition != 0 ||
                    view!!.findViewById<AppCompatSpinner>(R.id.spServices).selectedItemPosition != 0
                ) {
                    reset()
                }
            }
        }
    }

    //this method for empty list becouse of search
    private fun resetData() {
        // This empties the list and restarts paging at offset 0 with no known total, so the scroll
        // listener will not page until a response arrives.
        isFromSearch = false
        page = 0
        totalRecord = 0
        serviceList.clear()
        serviceAdapter.notifyDataSetChanged()
    }

    //this method for api get services list
    private fun getServices(page: Int = 0) {
        // A browse that is not a search sends empty ids, so the server returns the unfiltered
        // list.
        val occupationId = if (isFromSearch) selectedOccupationId else ""
        val locationId = if (isFromSearch) selectedLocationId else ""

        processDialog?.show()
        // page is an item offset, and AppConstant.PAGINATION_LENGTH is the number of items asked
        // for.
        ApiHelper.makeRequest(
            api.getServiceList(SkillMatchApi.GetServicesRequest(page, AppConstant.PAGINATION_LENGTH, occupationId, locationId))
        ) { model, response, errorBody ->
            model?.let {
                // The view check guards the findViewById calls below once the fragment's view is
                // destroyed.
                view ?: return@let
                // showHeader
                if (isFromSearch) {
                    view!!.findViewById<AppCompatTextView>(R.id.tvHeader)
                        .visibility = View.VISIBLE
                } else {
                    view!!.findViewById<AppCompatTextView>(R.id.tvHeader)
                        .visibility = View.GONE
                }

                // On failure the loaded items and totalRecord are left unchanged.
                if (model.result == AppConstant.KEY_SUCCESS) {

                    serviceList.addAll(it.data ?: arrayListOf())
                    serviceAdapter.notifyDataSetChanged()
                    // Example with pages of 10 and a total of 25: scrolling loads offsets 10 and
                    // 20, the size reaches 25, and 25 < 25 is false, so paging stops.
                    totalRecord = it.total ?: 0
                } else {
                    App.showToast(model.message ?: "")
                }

                // The empty label also shows when a failed first request left the list empty.
                if (serviceList.size == 0) {
                    view!!.findViewById<AppCompatTextView>(R.id.tvNoData)
                        .visibility = View.VISIBLE
                } else {
                    view!!.findViewById<AppCompatTextView>(R.id.tvNoData)
                        .visibility = View.GONE
                }

            }
            response?.let { App.showToast(it.message) }
            errorBody?.let { App.showToast(errorBody.message) }
            processDialog?.dismiss()
        }
    }

    //this method for book selected service
    private fun bookService(workerId: Int, workerNumb: String) {
        // Without a stored profile, the mobile and name are sent as empty strings.
        val profileData = ProfileDataStore.getProfileInfo(requireContext())
        processDialog?.show()
        // Date and time are converted separately from display to API format and joined with one
        // space.
        val data = SkillMatchApi.BookServiceRequest(
            profileData?.mobile ?: "",
            date.convertDisplayDateToApi() + " " + time.convertDisplayTimeToApi(),
            profileData?.name ?: "",
            etAddress?.text.toString().trim(),
            etMessage?.text.toString().trim(),
            workerId
        )
        // Here the second callback parameter is the failure response, shown as a toast.
        ApiHelper.makeRequest(api.bookService(data)) { response, error, errorBody ->
            response?.let {
                if (it.result == AppConstant.KEY_SUCCESS) {
                    // The booking dialog is closed before the success dialog opens. The SMS is
                    // sent afterwards and reads the address from the closed dialog's EditText,
                    // which still holds its text.
                    dBook?.dismiss()
                    openBookSuccessDialog(date, time)
                    sendMessageToWorker(workerNumb)
                } else {
                    App.showToast(getString(R.string.error_api))
                }
            }
            error?.let {
                App.showToast(it.message)
            }
            errorBody?.let { App.showToast(errorBody.message) }
            processDialog?.dismiss()
        }
    }

    //this method for perform search on user search
    private fun performSearch() {
        // A search always starts from offset 0, and later pages come from the scroll listener.
        getServices(0)
    }

    //this method for reset spinner adapter
    private fun reset() {
        view!!.findViewById<AppCompatSpinner>(R.id.spLocation).setSelection(0)
        // The listeners clear the ids only when the new selection is delivered, so they are
        // cleared below at once.
        view!!.findViewById<AppCompatSpinner>(R.id.spServices).setSelection(0)

        selectedLocationId = ""
        selectedOccupationId = ""

        // With isFromSearch now false and both ids empty, performSearch loads the unfiltered first
        // page.
        resetData()
        performSearch()
    }

    //this method for occupation spinner listener
    private fun occupationSpinnerListener() {
        // Example: position 3 selects occupationDataList[2], because position 0 is the
        // placeholder.
        view!!.findViewById<AppCompatSpinner>(R.id.spServices).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 is the placeholder. Choosing it again clears the previous id.
                    if (position != 0) {
                        selectedOccupationId =
                            occupationDataList[position - 1].id.toString()
                        Log.e("TAG", "selectedOccupationId---> $selectedOccupationId")
                    } else selectedOccupationId = ""
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
    }

    //this method for location spinner listener
    private fun locationSpinnerListener() {
        // Same mapping as the occupation spinner: position p selects locationDataList[p - 1], and
        // the placeholder clears the id.
        view!!.findViewById<AppCompatSpinner>(R.id.spLocation).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    if (position != 0) {
                        selectedLocationId =
                            locationDataList[position - 1].id.toString()
                        Log.e("TAG", "selectedLocationId---> $selectedLocationId")
                    } else selectedLocationId = ""
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
    }

    //this method for date picker
    private fun showDatePicker() {
        // The calendar starts at now, so the picker opens on today, and the listener writes the
        // picked day into this same instance.
        val myCalendar = Calendar.getInstance()
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // Formats with AppConstant.DISPLAY_DATE_FORMAT, the same display form that
                // convertDisplayDateToApi reads in bookService.
                val sdf = SimpleDateFormat(AppConstant.DISPLAY_DATE_FORMAT, Locale.US)
                date = sdf.format(myCalendar.time)
                tvDate?.text = date
            }
        val dialog = DatePickerDialog(
            requireContext(),
            dateSetListener,
            myCalendar.get(Calendar.YEAR),
            myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // Days before today cannot be picked.
        dialog.datePicker.minDate = System.currentTimeMillis() - 1000
        dialog.show()
    }

    //this method for current time picker
    fun showTimePicker() {
        // The time picker sets no minimum; a past time on today's date is refused later by
        // checkDateTimeValidate. The final true argument selects the 24-hour view.
        val myCalendar = Calendar.getInstance()
        val timeSetListener =
            TimePickerDialog.OnTimeSetListener { _: TimePicker, hour: Int, minute: Int ->
                myCalendar.set(Calendar.HOUR_OF_DAY, hour)
                myCalendar.set(Calendar.MINUTE, minute)
                val sdf = SimpleDateFormat(AppConstant.DISPLAY_TIME_FORMAT)
                time = sdf.format(myCalendar.time)
                tvTime?.text = time
            }

        val dialog = TimePickerDialog(
            requireContext(), timeSetListener,
            myCalendar.get(Calendar.HOUR_OF_DAY),
            myCalendar.get(Calendar.MINUTE),
            true
        )
        dialog.show()

    }

    //handle scroll listener
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        // The last child holds the content, so diff is the content still below the visible area.
        // Example: bottom 2000, height 800 and scrollY 1200 give diff 0.
        val view =
            scrollView.getChildAt(scrollView.childCount - 1)
        val diff: Int =
            view.bottom - (scrollView.height + scrollView.scrollY)

        if (diff == 0) {
            // This is compared before any request, against the total from the last response.
            val hasMorePages = serviceList.size < totalRecord

            // The offset is the count already loaded, so a page that failed to load is asked for
            // again and none is skipped.
            page = serviceList.size

            Log.e(findWorkerTag, "NEW PAGE---> $page")

            // getServices keeps the current isFromSearch value, so later pages of a search carry
            // the same filters.
            if (hasMorePages) {
                getServices(page)
            }
        }
    }

    private fun scrollListener() {
        // Removing before adding keeps repeated calls from registering the listener twice.
        scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onDestroyView() {
        // Added while attached, the listener sits in the window's observer, which outlives this view.
        requireActivity().window.decorView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    //this method for check date and time validation
    private fun checkDateTimeValidate(): Boolean {
        // Both strings go through Utility.convertStringToDate. A string that fails to parse counts
        // as 0 ms, so a failed chosen date with a valid current time compares 0 against a positive
        // value and is refused.
        val datetime = "$date $time"
        val currentTime = Utility.getCurrentTimeForValidate()
        val chosenDate = Utility.convertStringToDate(datetime)
        val currentDate = Utility.convertStringToDate(currentTime)

        val chosenMillis = chosenDate?.time ?: 0L
        val currentMillis = currentDate?.time ?: 0L

        // Equal values pass, so the current minute counts as valid.
        if (currentMillis <= chosenMillis) {
            Log.e(findWorkerTag, "if-  ok--> ")
            return true
        } else {
            Log.e(findWorkerTag, "else please select future date time---> ")
            return false
        }
    }

    //this method for api sms to worker
    private fun sendMessageToWorker(workerNumb: String) {
        // A null profile prints "null" in the templates below.
        val profileData = ProfileDataStore.getProfileInfo(requireContext())
        var msg = ""

        // The text is built from the customer's name and mobile, the address, and the display date
        // and time.
        msg += "Macmiil ${profileData?.name} oo sita lambarkan ${profileData?.mobile} waxa uu doonayaa inaad u shaqayso:\n \n"
        msg += "Goobta : ${etAddress?.text.toString().trim()}\n"
        msg += "Taariikhta iyo Wakhtiga : $date at $time\n"

        processDialog?.show()
        // This is a separate request made after a successful booking. It shows the shared progress
        // dialog again and reports its outcome in a toast.
        ApiHelper.makeRequest(api.sendSMS(SkillMatchApi.SendSMSRequest(workerNumb, msg))) { response, error, errorBody ->
            response?.let {
                if (it.result == AppConstant.KEY_SUCCESS) {
                    App.showToast(getString(R.string.message_sms_sent))
                } else {
                    App.showToast(getString(R.string.error_api))
                }
            }
            error?.let {
                App.showToast(it.message)
            }
            errorBody?.let { App.showToast(errorBody.message) }
            processDialog?.dismiss()
        }
    }

    //this method for address text change
    private fun addressTextChange() {
        // A new watcher is attached on each dialog opening, but etAddress is a fresh view each
        // time, so watchers do not stack on one field.
        etAddress?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This shows the current length against 200, for example "37/200".
                tvChar?.text = "${etAddress?.text?.length}/200"
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }
}
