/*
 * Lists stores near the device's last known location and shows them in one of two modes, picked by
 * whether the "From" argument is non-empty. In plain mode a tap opens the store's details. In
 * feedback mode a tap checks whether the user already rated that store. onActivityCreated picks
 * the adapter and wires the search box. onResume checks GPS, starts location updates and 350 ms
 * later asks the store API for stores around lastLocation within the profile's distance. Each
 * successful list is kept in oldDataArray, which the search watcher filters and pushes to
 * whichever adapter the mode set up.
 */
package com.zendara.selfcares.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.textfield.TextInputEditText
import com.jalritec.retrocalls.ResponseResult
import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.MyStoreAdapter
import com.zendara.selfcares.adapter.StoreFeedBackAdapter
import com.zendara.selfcares.networking.FeedBackApi
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.responseModel.MyProfile
import com.zendara.selfcares.responseModel.MyStore
import com.zendara.selfcares.responseModel.StoreFeedback
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.SimpleDividerItemDecoration
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.isGPSEnabled
import com.zendara.selfcares.util.retryAPIDialog
import com.zendara.selfcares.util.retryLocationDialog

/**
 * Lint's permission check is suppressed for the location calls below; the only permission check in
 * this class is inside the lastLocation failure listener.
 */
@SuppressLint("MissingPermission")
class MyStoresFragment : Fragment() {

    /**
     * Replaced each time a location fetch fails, and kept so onPause can dismiss it if it is still
     * showing.
     */
    private var locationRetryDialog: AlertDialog? = null
    /**
     * Built once, on the first checkGps call that finds GPS off. It cannot be cancelled, so the
     * user must either open location settings (request code 15) or leave the screen. Coming back
     * from settings runs onResume, which checks GPS again.
     */
    private val dialogCheckGps: AlertDialog by lazy {
        AlertDialog.Builder(requireContext()).setTitle(
            "Enable GPS!"
        ).setMessage("GPS is disabled in your device.\nPlease enable GPS")
            .setCancelable(false)
            .setPositiveButton("Enable") { _, _ ->
                startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 15
                )
            }
            .setNegativeButton("Exit") { _, _ ->
                findNavController().popBackStack()
            }
            .create()
    }
    /**
     * Set in onAttach, so it exists before onActivityCreated, onResume or onPause use it.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    private val api: com.zendara.selfcares.networking.MyStore by lazy {
        App.retrofitInit().create(com.zendara.selfcares.networking.MyStore::class.java)
    }
    private val feedbackApi: FeedBackApi by lazy {
        App.retrofitInit().create(FeedBackApi::class.java)
    }
    /**
     * Both values are read once, on first access, and then cached for the fragment's life, so
     * later changes to the stored login or profile are not seen here.
     */
    private val data: Login.Data.Auth? by lazy {
        LoginDataStore.getLoginInfo(requireContext())
    }
    private val profile: MyProfile.Data? by lazy {
        ProfileDataStore.getProfileInfo(requireContext())
    }
    /**
     * The full, unfiltered list from the last response with code 200. The search watcher filters
     * from it and restores it when the query is cleared.
     */
    internal var oldDataArray: ArrayList<MyStore.Data.Store> = ArrayList()
    private var processDialog: Dialog? = null
    private lateinit var adapter: MyStoreAdapter
    private lateinit var adapterFeedback: StoreFeedBackAdapter
    /**
     * Ignores every update; it is the handle that getFirstLocation registers and onPause removes.
     * callApiMyStore reads lastLocation instead.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_my_stores, container, false
        )
    }

    /**
     * Exactly one of adapter and adapterFeedback is initialized here, chosen by the same "From"
     * test that callApiMyStore repeats. This keeps every later write going to the adapter that
     * exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        processDialog = createProcessDialog(requireContext())
        val from = arguments?.getString("From")
        if (!from.isNullOrEmpty()) {
            setupTextWatcher(requireView(), true)
            setupRecyclerViewFeedback(requireView())
            requireActivity().findViewById<AppCompatTextView>(R.id.toolbar_title).text =
                getString(R.string.store)
            view?.findViewById<TextInputEditText>(R.id.search_edit)
                ?.hint = getString(R.string.store_feedback_search_box)
        } else {
            setupTextWatcher(requireView(), false)
            setupRecyclerView(requireView())
        }
    }

    /**
     * Order matters: clearing the search text fires the watcher with an empty query, which resets
     * the list to oldDataArray. The fetch runs only when GPS is on; otherwise checkGps has already
     * shown the dialog and nothing is requested.
     */
    override fun onResume() {
        super.onResume()
        checkGps()
        view?.findViewById<TextInputEditText>(R.id.search_edit)?.text?.clear()
        if (view?.findViewById<View>(R.id.no_record)!!.visibility == View.VISIBLE)
            view?.findViewById<FrameLayout>(R.id.no_record)?.visibility = View.GONE
        if (context?.applicationContext!!.isGPSEnabled()) {
            getFirstLocation()
            // The 350 ms delay comes after location updates start, so the provider may have a last
            // location by the time callApiMyStore reads it.
            App.delayedJob({
                callApiMyStore()
            }, 350)
        }
    }

    /**
     * Plain mode: a tap clears the search, then opens the details screen with the store serialized
     * under the key "data".
     */
    private fun setupRecyclerView(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView_store).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView_store)
            .addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        adapter = MyStoreAdapter(object : MyStoreAdapter.OnItemClick {
            override fun onItemClick(store: MyStore.Data.Store) {
                this@MyStoresFragment.view?.findViewById<TextInputEditText>(R.id.search_edit)?.text?.clear()
                val bundle = Bundle()
                bundle.putSerializable("data", store)
                findNavController().navigate(
                    R.id.action_nav_myStore_to_storeDetailsFragment,
                    bundle
                )
            }

        })
        view.findViewById<RecyclerView>(R.id.recyclerView_store).adapter = adapter
    }

    /**
     * Feedback mode uses the same RecyclerView without the divider decoration; a tap clears the
     * search and runs checkStoreFeedback for that store.
     */
    private fun setupRecyclerViewFeedback(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView_store).layoutManager =
            LinearLayoutManager(context)
        adapterFeedback = StoreFeedBackAdapter(object : StoreFeedBackAdapter.OnItemClick {
            override fun onItemClick(store: MyStore.Data.Store) {
                this@MyStoresFragment.view?.findViewById<TextInputEditText>(R.id.search_edit)?.text?.clear()
                checkStoreFeedback(store)
            }
        })
        view.findViewById<RecyclerView>(R.id.recyclerView_store).adapter = adapterFeedback

    }

    override fun onPause() {
        super.onPause()
        // Stops the retry dialog from staying up after the fragment leaves the screen.
        if (locationRetryDialog != null && locationRetryDialog!!.isShowing) locationRetryDialog?.dismiss()
        // Stops the location updates that onResume requests again.
        mFusedLocationClient.removeLocationUpdates(locationCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        processDialog?.dismiss()
    }

    /**
     * Reads the cached last location. A null location shows a retry dialog, and each retry calls
     * this method again. With a location, it sends the access token, latitude and longitude as
     * strings, and the profile distance. The callback handles each non-null part of the result,
     * response and error, then always hides the progress dialog.
     */
    @SuppressLint("MissingPermission")
    internal fun callApiMyStore() {
        mFusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                processDialog?.show()
                ApiHelper.makeRequest(
                    api.getMyStoreAsync(
                        data?.accessToken!!,
                        "${location.latitude}",
                        "${location.longitude}",
                        profile!!.distance
                    )
                ) { result: MyStore?, response: ResponseResult.HttpResponse?, error: ResponseResult.Error? ->
                    if (result != null) {
                        // Only code 200 replaces the list; any other code shows the server
                        // message, and the current list and oldDataArray stay as they were.
                        if (result.code == 200) {
                            val from = arguments?.getString("From")
                            val storeArray = result.data?.stores!!
                            if (!from.isNullOrEmpty()) adapterFeedback.itemStore = storeArray
                            else adapter.itemStore = storeArray
                            // oldDataArray holds the same stores just given to the adapter, so
                            // later searches filter the newest results.
                            oldDataArray = result.data.stores
                        } else App.showToast(result.message!!)

                    }
                    // An HTTP-level response is reported as a toast only, with no retry.
                    if (response != null) {
                        App.showToast(response.message)
                    }
                    if (error != null) {
                        // The retry calls callApiMyStore again, which reads the location again
                        // before resending.
                        retryAPIDialog(
                            requireActivity(),
                            error.message
                        ) {
                            callApiMyStore()
                        }

                    }
                    processDialog?.dismiss()
                }

            } else {
                locationRetryDialog = retryLocationDialog(
                    requireContext(),
                    "Can't fetch location, Try Again"
                ) {
                    callApiMyStore()
                }
                locationRetryDialog?.show()
            }

        }
        // A retry dialog appears only when both coarse and fine location permissions are granted;
        // without them the failure passes silently.
        mFusedLocationClient.lastLocation.addOnFailureListener { _: Exception ->
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                locationRetryDialog = retryLocationDialog(
                    requireContext(),
                    "Can't fetch location, Try Again"
                ) {
                    callApiMyStore()
                }
                locationRetryDialog?.show()
            }
        }

    }

    private fun checkGps() {
        if (!requireContext().isGPSEnabled()) {
            dialogCheckGps.show()
        }
    }

    /**
     * fromFeedback picks the adapter that receives results. For example, the query "ma" keeps a
     * store named "Main Plaza" or one whose address contains "Mall", in any letter case. An empty
     * match shows the no_record view; clearing the query hides it and restores oldDataArray.
     */
    private fun setupTextWatcher(view: View, fromFeedback: Boolean) {
        view.findViewById<TextInputEditText>(R.id.search_edit).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val query = s.toString()
                if (query.isNotEmpty()) {
                    // Match stores by name or address, ignoring case
                    val filteredModelList =
                        oldDataArray.filter { store ->
                            store.storeName?.contains(query, true)!!
                                    || store.address?.contains(query, true)!!
                        } as ArrayList<MyStore.Data.Store>
                    // The overlay shows only while a non-empty query matches nothing.
                    if (filteredModelList.isEmpty()) {
                        view.findViewById<FrameLayout>(R.id.no_record).visibility = View.VISIBLE
                    } else {
                        view.findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
                    }
                    if (fromFeedback) adapterFeedback.itemStore = filteredModelList
                    else adapter.itemStore = filteredModelList
                } else {
                    view.findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
                    // Gives back the full list after the query is cleared, including when onResume
                    // or a tap clears it.
                    if (fromFeedback) adapterFeedback.itemStore = oldDataArray
                    else adapter.itemStore = oldDataArray
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })
    }

    /**
     * Asks for high-accuracy updates about every 60 000 ms (60 s), and at most one every 5 000 ms
     * (5 s). Their main use is keeping lastLocation fresh for callApiMyStore.
     */
    private fun getFirstLocation() {
        val locationRequest = LocationRequest.create()

        locationRequest.interval = 60000.toLong()

        locationRequest.fastestInterval = 5000.toLong()

        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val locationProviderClient =
            LocationServices.getFusedLocationProviderClient(requireContext())
        locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /**
     * Without a token it warns and sends nothing. Otherwise it asks whether feedback exists for
     * store.id. A non-200 code is toasted, but the data is still examined. Null or empty data
     * opens the submit screen with the store under "StoreName". Otherwise it shows the first
     * feedback entry in a rating dialog. An error offers a retry for the same store.
     */
    internal fun checkStoreFeedback(store: MyStore.Data.Store) {
        if (data?.accessToken == null) {
            App.showToast("AuthToken is not valid.")
            return
        }
        processDialog?.show()
        ApiHelper.makeRequest(
            feedbackApi.checkStoreFeedbackAsync(data!!.accessToken, store.id)
        ) { result: StoreFeedback?, response: ResponseResult.HttpResponse?, error: ResponseResult.Error? ->
            if (result != null) {
                if (result.code != 200) App.showToast(result.message)
                if (result.data.isNullOrEmpty()) {
                    // Null or empty data counts as "no feedback yet", so the user is sent to
                    // submit new feedback.
                    findNavController().navigate(
                        R.id.action_nav_myStore_to_submitFragment,
                        Bundle().apply {
                            putSerializable(
                                "StoreName",
                                store
                            )
                        })
                } else ratingDialog(store, result.data[0]).show()
            }
            if (response != null) {
                App.showToast(response.message)
            }
            if (error != null) {
                retryAPIDialog(
                    requireActivity(), error.message
                ) {
                    checkStoreFeedback(store)
                }
            }
            processDialog?.dismiss()
        }
    }

    /**
     * Builds a read-only summary of existing feedback: the store name, its stars, a label for the
     * rating and the saved comment. For example, a rating of 4 fills four stars and shows "Good".
     */
    private fun ratingDialog(store: MyStore.Data.Store, storeFeed: StoreFeedback.Data): AlertDialog {
        return createAlertDialogCustom(
            requireActivity(),
            R.layout.dialog_feedback,
            true
        ) { view: View, dialog: AlertDialog ->
            view.findViewById<AppCompatImageView>(R.id.close_btn).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<AppCompatImageView>(R.id.icon).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_store_icon
                )
            )
            view.findViewById<TextView>(R.id.title).text = store.storeName
            view.findViewById<RatingBar>(R.id.rating_bar).rating = storeFeed.rating.toFloat()
            // Indicator mode shows the stars but does not let the user change the saved rating.
            view.findViewById<RatingBar>(R.id.rating_bar).setIsIndicator(true)
            // Only ratings 1 to 5 set a label; any other value leaves rating_text as the layout
            // defines it.
            when (storeFeed.rating) {
                1 -> {
                    view.findViewById<TextView>(R.id.rating_text).text = "Very bad"
                }
                2 -> {
                    view.findViewById<TextView>(R.id.rating_text).text = "Bad"
                }
                3 -> {
                    view.findViewById<TextView>(R.id.rating_text).text = "Average"
                }
                4 -> {
                    view.findViewById<TextView>(R.id.rating_text).text = "Good"
                }
                5 -> {
                    view.findViewById<TextView>(R.id.rating_text).text = "Excellent"
                }
            }
            view.findViewById<AppCompatEditText>(R.id.appCompatEditText).setText(storeFeed.comment)
        }
    }


}
