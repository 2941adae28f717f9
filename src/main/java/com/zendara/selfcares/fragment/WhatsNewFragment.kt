/*
 * Shows a "what's new" screen: a description title above a RecyclerView of features. onCreateView
 * inflates the layout and binds the lazily created adapter. Once the activity is created,
 * callApiNew requests the content with the stored access token. Its callback fills the title and
 * the adapter items, shows a toast for a non-200 code or a response message, and offers a retry
 * dialog on an exception.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.zendara.selfcares.R
import com.zendara.selfcares.App
import com.zendara.selfcares.adapter.WhatNewRecyclerAdapter
import com.zendara.selfcares.networking.GetWhatsNew
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.retryAPIDialog

import kotlinx.android.synthetic.main.fragment_what_new.view.*

class WhatsNewFragment : Fragment() {
    // Created on first use, so the instance bound in onCreateView is the same one that later
    // receives items from callApiNew.
    private val adapter by lazy { WhatNewRecyclerAdapter() }
    private val api by lazy { App.retrofitInit().create(GetWhatsNew::class.java) }
    // Read lazily because requireContext() needs an attached fragment; the first read happens
    // inside callApiNew.
    private val data by lazy { LoginDataStore.getLoginInfo(requireContext()) }
    private var processDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_what_new, container, false)
        val recyclerView = v.featureRecycler
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView() returns the inflated view whose title and list
        // the callback updates.
        callApiNew(requireView())
    }

    fun callApiNew(root: View) {
        processDialog?.show()
        // The !! requires stored login info that has an access token. The result, response and
        // exception checks below are independent, so one callback can run more than one branch.
        ApiHelper.makeRequest(api.getWhatsNewAsync(data?.accessToken!!)) { result, response, e ->
            if (result != null) {
                if (result.code == 200) {
                    root.title.text = result.data!!.whatsNew!!.desc
                    adapter.items = result.data!!.features!!
                } else {
                    App.showToast(result.message!!)
                }
            }
            if (response != null) {
                App.showToast(response.message)
            }
            if (e != null) {
                // Retry calls this method again with the current view, repeating the whole
                // request.
                retryAPIDialog(activity, e.message) { callApiNew(requireView()) }
            }
            processDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        processDialog?.dismiss()
    }

}
