/*
 * Shows a searchable list of agents and lets the user view or give feedback on each one. Once the
 * activity exists, the fragment loads the stored login, sets up the list adapter and requests the
 * agent list with the saved access token. Tapping an agent opens a read-only rating dialog if
 * feedback was already given, and otherwise navigates to the submit screen with that agent. After
 * a non-empty load, typing in the search box filters the loaded list. A shared progress dialog is
 * shown before each request and dismissed when it completes or when the fragment is destroyed.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.AgentFeedbackAdapter
import com.zendara.selfcares.networking.FeedBackApi
import com.zendara.selfcares.responseModel.AgentFeedback
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class AgentFeedbackFragment : Fragment() {
    /**
     * Holds the stored login, or null when none was found; callAgentListApi will not send a
     * request while this is null.
     */
    private var auth: Login.Data.Auth? = null
    /**
     * Assigned in onActivityCreated before callAgentListApi runs, because the request callback and
     * the search watcher both write into it.
     */
    lateinit var adapter: AgentFeedbackAdapter
    private var progressDialog: Dialog? = null

    /**
     * Built on first use, which is the first call to callAgentListApi.
     */
    private val feedbackApi by lazy { App.retrofitInit().create(FeedBackApi::class.java) }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_agent_feedback, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must be read before callAgentListApi below, since that method only checks this field.
        auth = LoginDataStore.getLoginInfo(this.requireContext())
        progressDialog = requireActivity().createProcessDialog()

        requireView().findViewById<RecyclerView>(R.id.recyclerView_agent).layoutManager =
            LinearLayoutManager(requireContext())
        adapter = AgentFeedbackAdapter(object : AgentFeedbackAdapter.OnItemClick {

            // An agent with isFeedback equal to 1 already has a rating, so the dialog only
            // displays it. Any other value opens the submit screen, with the agent passed under
            // the key "agentItem".
            override fun onItemClick(data: AgentFeedback.Data.Agent) {
                if (data.isFeedback == 1) {
                    ratingDialog(data).show()
                } else {
                    findNavController().navigate(
                        R.id.action_agentFeedbackFragment_to_submitFragment,
                        Bundle().apply {
                            putSerializable("agentItem", data)
                        })
                }

            }

        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView_agent).adapter = adapter

        // Runs last so that auth, the progress dialog and the adapter are all ready when the
        // callback fires.
        callAgentListApi()

    }

    fun callAgentListApi() {
        // Returns before the progress dialog is shown, so nothing is left to dismiss.
        if (auth == null) {
            App.showToast("AuthToken is not valid.")
            return
        }
        progressDialog?.show()
        // The callback checks body, error and throwable one after another, and the progress dialog
        // is dismissed at the end in every case.
        ApiHelper.makeRequest(
            feedbackApi.getAgentListAsync(accessToken = auth!!.accessToken)) { body, error, t ->
            body?.apply {
                // A code other than 200 shows the server message, but any data in the body is
                // still rendered.
                if (code != 200) App.showToast(message)

                // A null or empty list shows the no_record panel and sets up no search watcher, so
                // typing filters nothing until a non-empty load.
                if (data.agentList.isNullOrEmpty()) {
                    requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.VISIBLE
                } else {
                    adapter.setItemAgent(data.agentList!!)
                    // The watcher keeps this list as the full source, and every search filters
                    // from it.
                    setupTextWatcher(data.agentList!!)
                }
            }
            error?.apply { App.showToast(error.message) }
            t?.apply {
                // A thrown failure offers a retry that calls this method again with the same auth.
                retryAPIDialog(requireActivity(), message) { callAgentListApi() }
            }
            progressDialog?.dismiss()
        }
    }

    private fun ratingDialog(data: AgentFeedback.Data.Agent): AlertDialog {
        return createAlertDialogCustom(
            requireActivity(),
            R.layout.dialog_feedback,
            setCancelAble = true
        ) { views, dialog ->

            views.findViewById<AppCompatImageView>(R.id.close_btn).setOnClickListener { dialog.dismiss() }

            data?.apply {
                views.findViewById<AppCompatImageView>(R.id.icon)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_agent_icon
                        )
                    )
                views.findViewById<TextView>(R.id.title)
                    .apply { text = name ?: "" }

                views.findViewById<RatingBar>(R.id.rating_bar)
                    .apply { rating = data.rating ?: 0.0f }
                // Set as an indicator, so the stored rating is shown and cannot be changed.
                views.findViewById<RatingBar>(R.id.rating_bar)
                    .apply { setIsIndicator(true) }

                // The rating is cut down to a whole number, so 4.5 becomes 4 and shows "Good". A
                // rating of 0, or anything outside 1 to 5, leaves the rating text as the layout
                // defines it.
                when (views.findViewById<RatingBar>(R.id.rating_bar).rating.toInt()) {
                    5 -> {
                        views.findViewById<TextView>(R.id.rating_text).apply { text = "Excellent" }
                    }
                    4 -> {
                        views.findViewById<TextView>(R.id.rating_text).apply { text = "Good" }
                    }
                    3 -> {
                        views.findViewById<TextView>(R.id.rating_text).apply { text = "Average" }
                    }
                    2 -> {
                        views.findViewById<TextView>(R.id.rating_text).apply { text = "Bad" }
                    }
                    1 -> {
                        views.findViewById<TextView>(R.id.rating_text).apply {
                            text = "Very bad"
                        }
                    }
                }
                views.findViewById<AppCompatEditText>(R.id.appCompatEditText)
                    .setText(comment ?: "")
            }
        }
    }

    // Function to set up the TextWatcher
    private fun setupTextWatcher(oldDataArray: ArrayList<AgentFeedback.Data.Agent>) {
        requireView().findViewById<TextInputEditText>(R.id.search_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                val query = text.toString()
                // An empty query restores the full list and hides the no_record panel.
                if (query.isNotEmpty()) {
                    val newData = arrayListOf<AgentFeedback.Data.Agent>()
                    oldDataArray.forEach {
                        // Matches a substring of the name or mobile, ignoring case, so "ra"
                        // matches "Ravi". A null field never matches.
                        if (it.name?.contains(query, true) == true ||
                            it.mobile?.contains(query, true) == true) {
                            newData.add(it)
                        }
                    }

                    // The no_record panel is shown only when the query matches no agent.
                    if (newData.isEmpty()) {
                        requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.no_record).visibility =
                            View.GONE
                    }
                    adapter.setItemAgent(newData)
                } else {
                    requireView().findViewById<FrameLayout>(R.id.no_record).visibility = View.GONE
                    adapter.setItemAgent(oldDataArray)
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        }
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes the progress dialog if a request is still pending when the fragment is destroyed.
        progressDialog?.dismiss()
    }
}
