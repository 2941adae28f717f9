/*
 * Shows a feedback form for a VAS subscription, an agent or a store passed in the fragment
 * arguments, and posts a rating plus comment to the matching FeedBackApi endpoint.
 * onActivityCreated loads the stored login, reads the argument items, fills the header and wires
 * the submit button to callAddApi. callAddApi validates the input, shows the progress dialog and
 * picks the request by which of store, vasData or agent is non-null. ApiHelper.makeRequest reports
 * back through a callback, which shows a toast, leaves the screen or offers a retry, and then
 * dismisses the dialog.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.FeedBackApi
import com.zendara.selfcares.responseModel.AgentFeedback
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.responseModel.MyStore
import com.zendara.selfcares.responseModel.VasFeedback
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.VasItemList
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class SubmitFeedbackFragment : Fragment() {
    /**
     * Loaded from LoginDataStore in onActivityCreated; while it is null, callAddApi refuses to
     * submit.
     */
    private var auth: Login.Data.Auth? = null
    /**
     * Built from App.retrofitInit on first use, so no Retrofit service is created until a request
     * is made.
     */
    private val feedbackApi: FeedBackApi by lazy { App.retrofitInit().create(FeedBackApi::class.java) }
    /**
     * Created in onActivityCreated, shown only after validation passes, and dismissed by each
     * request callback and in onDestroy.
     */
    private var progressDialog: Dialog? = null
    /**
     * Whichever of these three items is non-null selects the header contents and the endpoint
     * callAddApi calls.
     */
    private var vasData: VasFeedback.Data.VasSubscribe? = null
    private var agent: AgentFeedback.Data.Agent? = null
    private var store: MyStore.Data.Store? = null
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_submit_feedback, container, false)
    }
    
    /**
     * Runs after onCreateView, so requireView() already returns the inflated layout here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        auth = LoginDataStore.getLoginInfo(requireContext())
        progressDialog = createProcessDialog(requireActivity())
        arguments?.let {
            // A missing key yields null, which skips that item's branch below.
            vasData = it.getSerializable("vasItem") as VasFeedback.Data.VasSubscribe?
            store = it.getSerializable("StoreName") as MyStore.Data.Store?
            agent = it.getSerializable("agentItem") as AgentFeedback.Data.Agent?
            vasData?.let { item ->
                VasItemList.getDetailsFromId(item.offerId)?.let { vas ->
                    requireView().findViewById<AppCompatImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), vas.vasIcon))
                    requireView().findViewById<TextView>(R.id.title).text = vas.vasName
                    // The icon, title and this listener are set only when VasItemList has details
                    // for offerId, so an unknown offer leaves the button with no handler from this
                    // branch.
                    requireView().findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener {
                        callAddApi(item.offerId)
                    }
                }
            }
            // Replaces the heading text and uses a fixed agent icon rather than one looked up by
            // id.
            agent?.let { item ->
                requireView().findViewById<TextView>(R.id.simple_text).text = getString(R.string.agent_feedback)
                requireView().findViewById<AppCompatImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_agent_icon))
                requireView().findViewById<TextView>(R.id.title).text = item.name
                requireView().findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener {
                    // callAddApi takes a String, so the agent id is stringified.
                    callAddApi(item.agentId.toString())
                }
            }
            // This branch runs last, so if several items are passed, the store's text, icon and
            // listener replace the earlier ones.
            store?.let { item ->
                requireView().findViewById<TextView>(R.id.simple_text).text = getString(R.string.store_feedback)
                requireView().findViewById<AppCompatImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_store_icon))
                requireView().findViewById<TextView>(R.id.title).text = item.storeName
                requireView().findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener {
                    callAddApi(item.id)
                }
            }
        }
        // Only whole ratings get a label: 4.0 shows "Good", while 0 or 3.5 falls to else and hides
        // the label.
        requireView().findViewById<RatingBar>(R.id.rating_bar).setOnRatingBarChangeListener { _, rating, _ ->
            requireView().findViewById<TextView>(R.id.rating_text).apply {
                visibility = View.VISIBLE
                when (rating) {
                    1F -> text = "Very bad"
                    2F -> text = "Bad"
                    3F -> text = "Average"
                    4F -> text = "Good"
                    5F -> text = "Excellent"
                    else -> visibility = View.GONE
                }
            }
        }
        
    }
    
    /**
     * Validates login, rating and comment in that order, stopping at the first failure with a
     * toast, then sends one request per non-null item.
     */
    fun callAddApi(itemId: String) {
        // Read on every call, so a retry sends whatever text is in the field at that moment.
        val commentText =
                requireView().findViewById<AppCompatEditText>(R.id.appCompatEditText).text.toString()
        if (auth == null) {
            App.showToast("AuthToken is not valid.")
            return
        }
        // The rating is truncated to Int: 0.5 becomes 0 and is rejected, and 4.5 is sent as "4".
        if (requireView().findViewById<RatingBar>(R.id.rating_bar).rating.toInt() == 0) {
            App.showToast("Rating is required!")
            return
        }
        // Whitespace alone counts as empty, but the untrimmed text is what gets sent.
        if (commentText.trim().isEmpty()) {
            App.showToast("Comment is required!")
            return
        }
        // Shown only after the early returns, so a failed check never leaves the dialog on screen.
        progressDialog?.show()
        store?.let {
            
            // auth was checked for null above; the rating goes as a string such as "4", followed
            // by the comment and the item id.
            ApiHelper.makeRequest(
                feedbackApi.storeAddAsync(
                    auth!!.accessToken,
                    requireView().findViewById<RatingBar>(R.id.rating_bar).rating.toInt().toString(),
                    commentText,
                    itemId
                )
            ) { response, httpResponse, error ->
                if (response != null) {
                    App.showToast(response.message)
                    // Only a successful response leaves the screen. httpResponse shows its message
                    // and keeps the form open for another try.
                    findNavController().popBackStack()
                }
                // Shows the server's message for an HTTP response while the form stays open.
                if (httpResponse != null) {
                    App.showToast(httpResponse.message)
                }
                if (error != null) {
                    // Retrying re-enters callAddApi, so validation runs again and the current
                    // rating and comment are read afresh.
                    retryAPIDialog(requireActivity(), error.message) {
                        callAddApi(itemId)
                    }
                }
                
                // Reached for every outcome, so the dialog closes whether the request succeeded,
                // failed or offered a retry.
                progressDialog?.dismiss()
            }
        }
        // Follows the same callback pattern as the store request, but sends to the VAS endpoint.
        vasData?.let {
            ApiHelper.makeRequest(
                feedbackApi.vasAddAsync(
                    auth!!.accessToken,
                    requireView().findViewById<RatingBar>(R.id.rating_bar).rating.toInt().toString(),
                    commentText,
                    itemId
                )
            ) { response, httpResponse, error ->
                if (response != null) {
                    App.showToast(response.message)
                    findNavController().popBackStack()
                }
                if (httpResponse != null) {
                    App.showToast(httpResponse.message)
                }
                if (error != null) {
                    retryAPIDialog(requireActivity(), error.message) {
                        callAddApi(itemId)
                    }
                }
                progressDialog?.dismiss()
            }
        }
        // Follows the same callback pattern for agents; itemId here is the stringified agentId.
        agent?.let {
            
            ApiHelper.makeRequest(
                feedbackApi.agentAddAsync(
                    auth!!.accessToken,
                    requireView().findViewById<RatingBar>(R.id.rating_bar).rating.toInt().toString(),
                    commentText,
                    itemId
                )
            ) { response, httpResponse, error ->
                if (response != null) {
                    App.showToast(response.message)
                    findNavController().popBackStack()
                }
                if (httpResponse != null) {
                    App.showToast(httpResponse.message)
                }
                if (error != null) {
                    retryAPIDialog(requireActivity(), error.message) {
                        callAddApi(itemId)
                    }
                }
                progressDialog?.dismiss()
            }
        }
    }
    
    /**
     * Dismisses the dialog in case the fragment is destroyed while a request is still pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
    }
}
