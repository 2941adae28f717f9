/*
 * Shows purchasable bundles in four tabbed lists and lets the user buy one. When the activity is
 * created, four background jobs load the daily, weekly, basic and caps lists at once, while a
 * main-thread coroutine sets up the list view and adapter, shows the daily list and then stores
 * the other three as they finish. The tab listener hands the adapter the list for the chosen tab.
 * A buy tap in the adapter goes to callApi, which sends the stored access token and offer id and
 * reports the outcome by toast or a retry dialog.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.BundlesItemAdapter
import com.zendara.selfcares.networking.BuyBundle
import com.zendara.selfcares.responseModel.BundleItems
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.BundleItemsList
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.SimpleDividerItemDecoration
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A simple [Fragment] subclass.
 */
class BuyBundleFragment : Fragment() {
    private var progressDialog: Dialog? = null
    private lateinit var adapter: BundlesItemAdapter

    /**
     * Each field starts empty and is replaced by a new list once its job finishes. The adapter
     * gets whatever list the field holds at the moment of a tab change, so a tab picked before its
     * list arrives shows an empty list until it is picked again.
     */
    private var arrayDaily: ArrayList<BundleItems> = ArrayList()
    private var arrayWeekly: ArrayList<BundleItems> = ArrayList()
    private var arrayBasic: ArrayList<BundleItems> = ArrayList()
    private var arrayCaps: ArrayList<BundleItems> = ArrayList()


    /**
     * Built on first use, which is the first callApi call.
     */
    private val bundleApi: BuyBundle by lazy {
        App.retrofitInit().create(BuyBundle::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_buy_bundle, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Created here, before the adapter exists, so it is ready before any buy tap can reach
        // callApi.
        progressDialog = requireContext().createProcessDialog()

        // GlobalScope is not tied to the fragment's lifecycle, so this coroutine can outlive the
        // view; the view check below depends on this.
        GlobalScope.launch(Dispatchers.Main) {

            // All four async jobs start immediately and run in parallel on the IO dispatcher; they
            // are awaited further down.
            val getDailyBundleList = GlobalScope.async(Dispatchers.IO) {
                BundleItemsList.getDailyBundle()
            }
            val getWeeklyBundleList = GlobalScope.async(Dispatchers.IO) {
                BundleItemsList.getWeeklyBundle()
            }
            val getBasicBundleList = GlobalScope.async(Dispatchers.IO) {
                BundleItemsList.getBasicBundles()
            }
            val getCapsBundleList = GlobalScope.async(Dispatchers.IO) {
                BundleItemsList.getCapBundles()
            }


            delay(200)
            // If the view is gone, the coroutine returns without awaiting, but the four jobs keep
            // running to completion.
            if (view == null) return@launch

            requireView().findViewById<RecyclerView>(R.id.bundle_recyclerView).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.bundle_recyclerView).addItemDecoration(
                SimpleDividerItemDecoration(
                    requireContext()
                )
            )

            adapter = BundlesItemAdapter(object : BundlesItemAdapter.OnBuyButtonClick {
                override fun onBuyBtn(offerId: String) {
                    callApi(offerId)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.bundle_recyclerView).adapter = adapter

            // Daily is awaited and shown first; the other three are awaited after it, in order,
            // and only stored.
            arrayDaily = getDailyBundleList.await()

            adapter.setBundleList(arrayDaily)


            arrayWeekly = getWeeklyBundleList.await()
            arrayBasic = getBasicBundleList.await()
            arrayCaps = getCapsBundleList.await()
        }

        // The listener is registered right away, possibly before the coroutine has set the
        // adapter, which is why onTabSelected checks isInitialized.
        requireView().findViewById<TabLayout>(R.id.data_bundle_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions 0 to 3 map to daily, weekly, basic and caps. A null tab or any other
                // position, or a tab tapped before the adapter is set, leaves the shown list unchanged.
                if (!::adapter.isInitialized) return
                when (tab?.position) {
                    0 -> {
                        adapter.setBundleList(arrayDaily)
                    }
                    1 -> {
                        adapter.setBundleList(arrayWeekly)
                    }
                    2 -> {
                        adapter.setBundleList(arrayBasic)
                    }
                    3 -> {
                        adapter.setBundleList(arrayCaps)
                    }
                }
            }

        })
    }
    fun callApi(offerId: String) {
        // With no stored login, nothing happens: no dialog and no request.
        val loginData: Login.Data.Auth? = LoginDataStore.getLoginInfo(requireActivity())
        if (loginData != null) {
            progressDialog?.show()
            // The callback may receive a result, an error response or an error; each non-null one
            // is handled separately.
            ApiHelper.makeRequest(
                bundleApi.getBundleAsync(loginData.accessToken, offerId),
                {result, errorResponse, error ->

                    if (result != null) {
                        App.showToast(result.message)
                    }
                    if (errorResponse != null) {
                        App.showToast(errorResponse.message)
                    }
                    if (error != null) {
                        // Retrying calls callApi with the same offer id, which shows the progress
                        // dialog again.
                        retryAPIDialog(activity, error.message) {
                            callApi(offerId= offerId)
                        }
                    }
                    // Dismissed on every callback, whatever the outcome.
                    progressDialog?.dismiss()
                }
            )
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissed here so a dialog still showing from a pending request does not outlive the
        // fragment.
        progressDialog?.dismiss()

    }

}
