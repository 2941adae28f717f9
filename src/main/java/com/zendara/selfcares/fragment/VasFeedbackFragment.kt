/*
 * Shows the signed-in user's value-added service subscriptions in a list and sends each tap either
 * to a read-only rating dialog or to the feedback submission screen. Setup runs in
 * onActivityCreated: it reads the stored login, builds the progress dialog, wires the adapter and
 * then fetches the list. The fetch drops subscriptions whose offer id has no entry in VasItemList
 * before giving them to the adapter. An empty response shows the no-record view instead. A failed
 * call offers a retry that runs the same fetch again.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.VasFeedBackAdapter
import com.zendara.selfcares.networking.FeedBackApi
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.responseModel.VasFeedback
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.VasItemList
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class VasFeedbackFragment : Fragment() {
    /**
     * Lazy, so the Retrofit service is created on first use by the fetch, not when the fragment is
     * built.
     */
    private val feedbackApi: FeedBackApi by lazy {
        App.retrofitInit().create(FeedBackApi::class.java)
    }
    /**
     * Stays null when no login is stored, and callSubscribeListApi then stops with a toast.
     */
    private var auth: Login.Data.Auth? = null
    private lateinit var adapter: VasFeedBackAdapter
    /**
     * Shown around each fetch and dismissed when the fetch ends or the fragment is destroyed.
     */
    private var progressDialog: Dialog? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vas_feedback, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be read before callSubscribeListApi runs, because the fetch checks auth and sends
        // its access token.
        auth = LoginDataStore.getLoginInfo(requireContext())
        progressDialog = requireActivity().createProcessDialog()
        requireView().findViewById<TextView>(R.id.simple_text).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView_feedback).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        adapter = VasFeedBackAdapter(object : VasFeedBackAdapter.OnItemClick {
            override fun onItemClick(data: VasFeedback.Data.VasSubscribe) {
                // An item with isFeedback equal to 1 opens the dialog with its saved rating and
                // comment. Any other value, including 0, goes to the submit screen with the item
                // passed under the key vasItem.
                if (data.isFeedback == 1) {
                    ratingDialog(data).show()
                } else {
                    findNavController().navigate(
                        R.id.action_vasFeedbackFragment_to_submitFragment,
                        Bundle().apply {
                            putSerializable("vasItem", data)
                        }
                    )
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView_feedback).adapter =
            adapter
        // Runs last because the response callback writes adapter.itemList, which needs the adapter
        // created above.
        callSubscribeListApi()
    }

    private fun callSubscribeListApi() {
        if (auth == null) {
            App.showToast("AuthToken is not valid.")
            return
        }
        progressDialog?.show()
        // The response, rawResponse and error branches are each checked on their own, and the
        // progress dialog is dismissed after all of them.
        ApiHelper.makeRequest(feedbackApi.getSubscribeListAsync(auth!!.accessToken)) { response, rawResponse, error ->
            response?.let {
                // A non-200 code only shows the message, and any returned data is still listed.
                if (it.code != 200)
                    App.showToast(it.message)

                // The emptiness check runs before the filter, so a list that the filter empties
                // still goes to the adapter and the no-record view stays hidden.
                if (!it.data.vasSubscribe.isNullOrEmpty()) {
                    // Keep only subscriptions whose offer is known locally
                    it.data.vasSubscribe.removeAll { item ->
                        VasItemList.getDetailsFromId(item.offerId) == null
                    }
                    adapter.itemList = it.data.vasSubscribe
                } else {
                    requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.simple_text).visibility =
                        View.GONE
                }

            }

            rawResponse?.let {
                App.showToast(rawResponse.message)
            }

            error?.let {
                // Retry calls the same method again, which shows the progress dialog again for the
                // new request.
                retryAPIDialog(requireActivity(), error.message) {
                    callSubscribeListApi()
                }
            }
            progressDialog?.dismiss()
        }
    }

    private fun ratingDialog(data: VasFeedback.Data.VasSubscribe): AlertDialog {
        return createAlertDialogCustom(
            requireActivity(),
            R.layout.dialog_feedback,
            true
        ) { view, alertDialog ->
            view.findViewById<AppCompatImageView>(R.id.close_btn).setOnClickListener {
                alertDialog.dismiss()
            }
            val vasItem = VasItemList.getDetailsFromId(data.offerId)
            vasItem?.let {
                view.findViewById<AppCompatImageView>(R.id.icon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            it.vasIcon
                        )
                    )
                view.findViewById<TextView>(R.id.title).text = it.vasName
            }
            (data.rating as Double).let {
                view.findViewById<RatingBar>(R.id.rating_bar).rating = it.toFloat()
                // Indicator mode makes the bar display-only, so the saved rating cannot be changed
                // here.
                view.findViewById<RatingBar>(R.id.rating_bar).setIsIndicator(true)
                when (it.toInt()) {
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
            }
            // A null comment leaves the field empty.
            view.findViewById<AppCompatEditText>(R.id.appCompatEditText).setText(data.comment as String?)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the progress dialog from staying on screen after the fragment is gone while a
        // fetch is still running.
        progressDialog?.dismiss()
    }
}
