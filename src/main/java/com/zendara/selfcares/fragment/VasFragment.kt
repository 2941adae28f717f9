/*
 * Lists value-added services and lets the signed-in user check, subscribe to or unsubscribe from
 * each one through the VasService API. When the activity is created, the fragment builds a
 * progress dialog, reads the stored login auth, wires a RecyclerView adapter whose clicks go to
 * callCheckApi, and loads the item list on a background dispatcher. The check result decides
 * whether subscribeDialog offers Subscribe or Unsubscribe, and that dialog's button calls the
 * matching API method. Each request needs both auth and its access token; if either is null the
 * call does nothing, and all three calls show and dismiss the same progressDialog.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalritec.retrocalls.createAlertDialogCustom
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.VasItemAdapter
import com.zendara.selfcares.networking.VasService
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.responseModel.VasItems
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.VasItemList
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class VasFragment : Fragment() {

    private lateinit var adapter: VasItemAdapter

    /**
     * Filled in onActivityCreated; while it or its accessToken is null, none of the API methods
     * send a request.
     */
    private var auth: Login.Data.Auth? = null

    /**
     * Shared by all three requests: shown before each one, dismissed at the end of each callback
     * and again in onDestroy.
     */
    private var progressDialog: Dialog? = null

    /**
     * Built on first use, so the Retrofit service is only created when the first check, subscribe
     * or unsubscribe call runs.
     */
    private val vasApi: VasService by lazy {
        App.retrofitInit().create(VasService::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vas, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        progressDialog = requireActivity().createProcessDialog()

        auth = LoginDataStore.getLoginInfo(requireActivity())

        // The new adapter is also stored in the fragment's lateinit field, and the coroutine below
        // writes the loaded list into that field, so this setup has to run first.
        requireView().findViewById<RecyclerView>(R.id.vas_recyclerView).apply {
            layoutManager = LinearLayoutManager(this@VasFragment.context)
            adapter = VasItemAdapter(object : VasItemAdapter.OnVasClick {
                override fun onVasClicked(vasItems: VasItems) {
                    // Antitheft requires an M-Education subscription, so that one is checked first
                    if(vasItems.vasId == "Antitheft"){
                        callCheckApi(vasItems,true)
                    }else{
                        callCheckApi(vasItems)
                    }

                }
            }).also {
                this@VasFragment.adapter = it
            }
        }

        // The list is fetched on the IO dispatcher and awaited on the main dispatcher, so the
        // adapter's itemList is only set on the main thread.
        val deferred = GlobalScope.async(Dispatchers.IO) {
            VasItemList.getVasItems()
        }

        CoroutineScope(Dispatchers.Main).launch {
            val result = deferred.await()

            this@VasFragment.adapter.itemList = result
        }
    }


    /**
     * With isFromAntitheft true the request checks "EDUCATION" instead of the item's id. For
     * example, tapping Antitheft checks EDUCATION first; if data is true it calls itself with the
     * Antitheft item and the default false, so the second request checks Antitheft and opens its
     * dialog.
     */
    private fun callCheckApi(vasItems: VasItems, isFromAntitheft: Boolean = false) {
        auth?.let { loginData ->
            loginData.accessToken?.let { token ->

                progressDialog?.show()

                ApiHelper.makeRequest(
                    service = vasApi.vasCheckAsync(
                        token,
                        if (isFromAntitheft) "EDUCATION" else vasItems.vasId
                    )
                ) { response, error, errorBody ->

                    if (response != null && isAdded) {
                        // A non-200 code only adds a toast; the branches below still act on
                        // response.data.
                        if(response.code != 200){
                            App.showToast(response.message)
                        }
                        if (isFromAntitheft){
                            if(response.data){
                                // Assumes VasItemList has an "Antitheft" entry; the !! throws a
                                // NullPointerException if the lookup returns null.
                                val antitheftItem = VasItemList.getDetailsFromId("Antitheft")!!
                                callCheckApi(antitheftItem)
                            }else{
                                val educationItem = VasItemList.getDetailsFromId("EDUCATION")!!
                                // A user without Education is offered the Education subscription,
                                // with isSubscribed false, so the button reads as subscribe.
                                subscribeDialog(educationItem, false).show()
                                App.showToast("To subscribe Antitheft service you must have subscribed to M-Education service.")
                            }
                        }else{
                            // Here data true means the item is already subscribed, so the dialog
                            // offers Unsubscribe.
                            if(response.data){
                                subscribeDialog(vasItems, true).show()
                            }else{
                                subscribeDialog(vasItems, false).show()
                            }
                        }
                    }

                    if (error != null) {
                        App.showToast(error.message)
                    }

                    if (errorBody != null) {
                        // The retry dialog runs the check again for the same item when the user
                        // retries.
                        activity?.retryAPIDialog(errorBody.message) {
                            callCheckApi(vasItems)
                        }
                    }

                    // Runs after every branch, including when the fragment is no longer added and
                    // the response was ignored.
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Sends the subscribe request for one service id and reports the outcome only through toasts
     * or a retry dialog; the list is not reloaded.
     */
    private fun callSubscribeApi(vasItemsId: String) {
        auth?.let { loginData ->
            loginData.accessToken?.let { token ->

                progressDialog?.show()

                ApiHelper.makeRequest(
                    service = vasApi.vasSubscribeAsync(
                        token,
                        vasItemsId
                    )
                ) { response, error, errorBody ->

                    if (response != null) {
                        if(response.code != 200){
                            App.showToast(response.message)
                        }
                        // The server message is shown whatever the code is.
                        App.showToast(response.message)
                    }

                    if (error != null) {
                        App.showToast(error.message)
                    }

                    if (errorBody != null) {
                        activity?.retryAPIDialog(errorBody.message) {
                            callSubscribeApi(vasItemsId)
                        }
                    }

                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Same flow as callSubscribeApi, but calls vasUnsubscribeAsync, and a retry repeats the
     * unsubscribe.
     */
    private fun callUnSubscribeApi(vasItemsId: String) {
        auth?.let { loginData ->
            loginData.accessToken?.let { token ->

                progressDialog?.show()

                ApiHelper.makeRequest(
                    service = vasApi.vasUnsubscribeAsync(
                        token,
                        vasItemsId
                    )
                ) { response, error, errorBody ->

                    if (response != null) {
                        if(response.code != 200){
                            App.showToast(response.message)
                        }
                        App.showToast(response.message)
                    }

                    if (error != null) {
                        App.showToast(error.message)
                    }

                    if (errorBody != null) {
                        activity?.retryAPIDialog(errorBody.message) {
                            callUnSubscribeApi(vasItemsId)
                        }
                    }

                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Returns the dialog without showing it, so callers must call show(). When isSubscribed is
     * true, the button is tinted red and relabelled "Unsubscribe", and its click sends the
     * unsubscribe request instead of the subscribe one.
     */
    private fun subscribeDialog(vasItems: VasItems, isSubscribed: Boolean) =
        requireActivity().createAlertDialogCustom(R.layout.vas_subscribe, true) { dialogView, dialog ->

            dialogView.findViewById<AppCompatImageView>(R.id.icon)
                .setImageDrawable(ContextCompat.getDrawable(requireContext(), vasItems.vasIcon))

            dialogView.findViewById<TextView>(R.id.title).text = vasItems.vasName

            // offerDetail and offerPrice are string resource ids, so they are resolved with
            // getString instead of being assigned directly.
            dialogView.findViewById<TextView>(R.id.detail).text =
                getString(vasItems.offerDetail)

            dialogView.findViewById<TextView>(R.id.price).text =
                getString(vasItems.offerPrice)

            if (isSubscribed) {
                dialogView.findViewById<AppCompatButton>(R.id.sub_btn).background.setColorFilter(ContextCompat.getColor(requireContext(), R.color.red), PorterDuff.Mode.SRC)
                dialogView.findViewById<AppCompatButton>(R.id.sub_btn).text = "Unsubscribe"
            }

            dialogView.findViewById<AppCompatImageView>(R.id.close_btn).setOnClickListener {
                dialog.dismiss()
            }

            dialogView.findViewById<AppCompatButton>(R.id.sub_btn).setOnClickListener {
                if(isSubscribed){
                    callUnSubscribeApi(vasItems.vasId)
                }else{
                    callSubscribeApi(vasItems.vasId)
                }

                // Closes the dialog as soon as the request starts; the result then appears as a
                // toast or a retry dialog.
                dialog.dismiss()
            }
        }


    override fun onDestroy() {
        super.onDestroy()

        // Dismisses the progress dialog so it is not left on screen if the fragment is destroyed
        // while a request is still pending.
        progressDialog?.dismiss()
    }

}
