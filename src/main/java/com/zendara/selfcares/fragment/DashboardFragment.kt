/*
 * Shows a dashboard as a three-column grid of icon-and-label tiles and turns a tap on a tile into
 * a navigation action, an activity launch or a dialog, chosen by the tile's position. The tile
 * list is filled when the fragment is constructed and handed to the adapter once the activity is
 * created, so the insertion order must match the position cases in onItemClick. The market tile
 * first asks the server whether the stored login token has a market subscription; if not, a
 * subscribe dialog is shown whose button calls the subscribe endpoint, and success launches the
 * market activity. Both requests share one progress dialog, shown before the call and dismissed at
 * the end of the callback.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvania.mymarket.ui.home.MyMarketSplashActivity
import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.DashboardItemAdapter
import com.zendara.selfcares.networking.VasService
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.responseModel.VasItems
import com.zendara.selfcares.skillmatch.activity.SkillMatchMainActivity
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.goTo
import com.zendara.selfcares.util.insert
import com.zendara.selfcares.util.retryAPIDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DashboardFragment : Fragment(), DashboardItemAdapter.OnItemClick {

    /**
     * Each pair holds a drawable resource id and a label; the index of a pair in this list is the
     * position that onItemClick switches on.
     */
    private val dashboardItem = ArrayList<Pair<Int, String>>()

    /**
     * Lazy, so the Retrofit service is only built on the first network call.
     */
    private val vasApi: VasService by lazy {
        App.retrofitInit().create(VasService::class.java)
    }
    private lateinit var adapter: DashboardItemAdapter
    /**
     * Read from LoginDataStore in onActivityCreated; both network methods check its access token
     * before calling the server.
     */
    private var auth: Login.Data.Auth? = null
    /**
     * Shared by checkMarketSubscription and callSubscribeApi, so only one progress indicator is
     * ever tied to this fragment.
     */
    private var progressDialog: Dialog? = null

    /**
     * Runs at construction, before any view exists, so the tiles are prepared before
     * setupRecyclerView passes them to the adapter.
     */
    init {
        addDashBoardItems()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Hides this fragment's options menu items.
        setMenuVisibility(false)
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built here rather than in a field initializer because it needs the attached activity.
        progressDialog = requireActivity().createProcessDialog()

        auth = LoginDataStore.getLoginInfo(requireActivity())
        val gridLayoutManager = GridLayoutManager(context, 3)
        adapter = DashboardItemAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.grid_recyclerView).layoutManager =
                gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.grid_recyclerView).adapter = adapter
        // Called only after the adapter is attached to the RecyclerView, so the list reaches a
        // grid that can display it.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        adapter.setItemList(dashboardItem)
    }

    override fun onItemClick(position: Int) {
        // Positions follow the insertion order in addDashBoardItems, for example 1 is the market
        // tile and 9 is feedback; any position outside 0 to 9 does nothing.
        when (position) {
            0 -> findNavController().goTo(R.id.action_nav_home_to_nav_my_campaign)
            1 -> checkMarketSubscription()
            2 -> findNavController().goTo(R.id.action_nav_home_to_checkBalanceFragment2)
            3 -> findNavController().goTo(R.id.action_nav_home_to_buyBundleFragment)
            4 -> findNavController().goTo(R.id.action_nav_home_to_vasFragment)
            5 -> findNavController().goTo(R.id.action_nav_home_to_dataTransferFragment)
            6 -> findNavController().goTo(R.id.action_nav_home_to_chatWithAgentFragment)
            7 -> gotoSkillMatch()
            8 -> findNavController().goTo(R.id.action_nav_home_to_roamingFragment)
            9 -> {
                feedbackSelectorDialog().show()
            }
        }
    }

    private fun addDashBoardItems() {
        // When the fragment is constructed on the main thread, Main.immediate runs this block at
        // once instead of posting it, so the list is already full when the view is set up.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            insert(dashboardItem, Pair(R.drawable.ic_campaign, "Dhambaal Voice SMS"))

            insert(dashboardItem, Pair(R.drawable.dashboard_mmarket, "Online Market"))
            insert(dashboardItem, Pair(R.drawable.dashboard_balance, "Check Balance"))
            insert(dashboardItem, Pair(R.drawable.dashboard_internetbudle, "Buy Internet bundle"))
            insert(dashboardItem, Pair(R.drawable.dashboard_vas, "Value Added Services"))
            insert(dashboardItem, Pair(R.drawable.dashboard_datatransfer, "Data Transfer"))


            insert(dashboardItem, Pair(R.drawable.ic_whatsapp, "Online Support"))
            insert(dashboardItem, Pair(R.drawable.ic_skill_match, "Xoogsade"))
            insert(dashboardItem, Pair(R.drawable.ic_roaming, "Roaming"))
            insert(
                dashboardItem,
                Pair(R.drawable.dashboard_feedback, "Customer Feedback")
            )
        }
    }

    /**
     * Each of the three choices navigates first and then dismisses the dialog; the store choice
     * passes the argument From with the value Feedback so the target screen can tell how it was
     * opened.
     */
    private fun feedbackSelectorDialog() =
        requireContext().createAlertDialogCustom(R.layout.feedback_selection_layout, true)
        { view, dialog ->
            view.findViewById<LinearLayout>(R.id.service_feedback).setOnClickListener {
                this.findNavController().goTo(R.id.action_nav_home_to_vasFeedbackFragment)
                dialog.dismiss()
            }
            view.findViewById<LinearLayout>(R.id.store_feedback).setOnClickListener {
                this.findNavController().navigate(
                    R.id.action_nav_home_to_nav_myStore, Bundle().apply {
                        putString("From", "Feedback")
                    }
                )
                dialog.dismiss()
            }
            view.findViewById<LinearLayout>(R.id.agent_feedback).setOnClickListener {
                this.findNavController().goTo(R.id.action_nav_home_to_agentFeedbackFragment)
                dialog.dismiss()
            }
        }

    fun checkMarketSubscription() {
        // A missing or blank token stops here with a toast, before the progress dialog is shown.
        val token = auth?.accessToken?.takeIf { it.isNotBlank() }
            ?: return App.showToast("Auth Invalid!")
        progressDialog?.show()

        // The callback receives data, error and fail, one or more of which may be set; the isAdded
        // check stops requireActivity and startActivity from running after the fragment has been
        // detached, in which case the progress dialog is left for onDestroy to dismiss.
        ApiHelper.makeRequest(vasApi.vasCheckAsync(token, "Mobile_Market")) { data, error, fail ->
            if (!isAdded) return@makeRequest
            data?.let { res ->
                if (res.code != 200) App.showToast(res.message)
                // True means the token already has the market subscription, so the market activity
                // opens directly.
                if (res.data)
                    startActivity(Intent(requireActivity(), MyMarketSplashActivity::class.java))
                else {
                    subscribeDialog(
                        VasItems(
                            "Mobile_Market",
                            "Mobile Market",
                            R.drawable.vas_mobilemarket,
                            R.string.offer_mobile_market_details,
                            R.string.offer_mobile_market_price,
                        )
                    ).show()
                    App.showToast("Please Subscribe to M-Market First")
                }
            }
            error?.let { App.showToast(it.message) }
            // On failure the retry dialog reruns this whole check, which shows the progress dialog
            // again.
            fail?.let { requireActivity().retryAPIDialog(it.message) { checkMarketSubscription() } }
            progressDialog?.dismiss()
        }
    }

    /**
     * Fills the subscribe layout from the given VasItems; the subscribe button sends vasId to the
     * subscribe endpoint and closes the dialog straight away, without waiting for the response.
     */
    private fun subscribeDialog(vasItems: VasItems) =
        requireActivity().createAlertDialogCustom(R.layout.vas_subscribe, true) { view, dialog ->
            view.findViewById<AppCompatImageView>(R.id.icon)
                .setImageDrawable(ContextCompat.getDrawable(requireContext(), vasItems.vasIcon))
            view.findViewById<TextView>(R.id.title).text = vasItems.vasName
            view.findViewById<TextView>(R.id.detail).text = getString(vasItems.offerDetail)
            view.findViewById<TextView>(R.id.price).text = getString(vasItems.offerPrice)
            view.findViewById<AppCompatImageView>(R.id.close_btn).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.sub_btn).setOnClickListener {
                callSubscribeApi(vasItems.vasId)
                dialog.dismiss()
            }
        }

    fun callSubscribeApi(vasItemsId: String) {
        // A null token skips the request without any message; unlike checkMarketSubscription there
        // is no blank check here.
        auth?.accessToken?.let { token ->
            progressDialog?.show()

            ApiHelper.makeRequest(vasApi.vasSubscribeAsync(token, vasItemsId)) { data, error, fail ->
                if (!isAdded) return@makeRequest
                data?.let { res ->
                    if (res.code != 200) App.showToast(res.message)
                    else {
                        App.showToast(res.message)
                        startActivity(Intent(requireActivity(), MyMarketSplashActivity::class.java))
                    }
                }
                error?.let { App.showToast(it.message) }
                // Retry calls this method again with the same id.
                fail?.let { requireActivity().retryAPIDialog(it.message) { callSubscribeApi(vasItemsId) } }
                progressDialog?.dismiss()
            }
        }
    }

    fun gotoSkillMatch() {
        Intent(requireContext(), SkillMatchMainActivity::class.java).also {
            requireActivity().startActivity(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the progress dialog in case a request callback returned early or never arrived
        // while it was showing.
        progressDialog?.dismiss()
    }
}
