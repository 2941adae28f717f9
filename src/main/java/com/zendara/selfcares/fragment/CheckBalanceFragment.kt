/*
 * Shows the signed-in subscriber's profile card, main balance with days left until expiry, and a
 * list of internet bundles. When the activity is created, the fragment builds a progress dialog,
 * fills the profile views from stored profile data, and attaches an InternetBalanceAdapter to the
 * recycler. Only then does it call callApiBalance, because the request callback assigns the
 * adapter's itemList. The callback writes the balance, validity and bundle rows, shows a toast for
 * an HTTP response and offers a retry dialog on error, then always hides the progress dialog and
 * reveals the balance layout.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.adapter.InternetBalanceAdapter
import com.zendara.selfcares.networking.CheckBalance
import com.zendara.selfcares.responseModel.Balance.Data.Result.Internet
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class CheckBalanceFragment : Fragment(R.layout.fragment_checkbalance) {

    private var progressDialog: Dialog? = null
    private val api: CheckBalance by lazy { App.retrofitInit().create(CheckBalance::class.java) }
    private val profileData by lazy { ProfileDataStore.getProfileInfo(requireContext()) }
    private lateinit var adapter: InternetBalanceAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = requireContext()
        progressDialog = context.createProcessDialog()

        profileData?.let {
            Glide.with(requireContext()).load(it.avatar).error(R.drawable.ic_default_profile)
                .into(requireView().findViewById<ImageView>(R.id.profile_image))

            view?.findViewById<AppCompatTextView>(R.id.name)?.text = it.name
            // The country prefix becomes a leading zero, and the number is shown in 3-4-3 groups:
            // "+252612345678" becomes "0612345678", shown as "061 2345 678". The substrings need
            // at least 10 characters.
            val phone =  it.mobile.replace("+252", "0")
            view?.findViewById<AppCompatTextView>(R.id.mobile)?.text = "${phone.substring(0,3)} ${phone.substring(3,7)} ${phone.substring(7,10)}"
        }

        requireView().findViewById<RecyclerView>(R.id.internet_recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.internet_recyclerView).setHasFixedSize(true)
        adapter = InternetBalanceAdapter()
        requireView().findViewById<RecyclerView>(R.id.internet_recyclerView).adapter = adapter

        callApiBalance()
    }

    fun callApiBalance() {
        // The request is sent only when a stored access token exists; without one, nothing is
        // shown or requested.
        LoginDataStore.getLoginInfo(requireContext())?.accessToken?.let {
            progressDialog?.show()
            ApiHelper.makeRequest(api.getBalanceAsync(it)) { response, httpResponse, error ->
                if (response != null) {
                    response.data?.let {
                        if (it.result!!.balanceData!!.isNotEmpty()) {
                            // Only the first balance entry fills the balance and validity views.
                            // For example, a raw amount of 125000 is divided to 12.5 and shown as
                            // "12.50".
                            response.data?.result?.balanceData?.get(0)?.amountDouble?.let { value ->
                                // Raw amount is scaled by 10000
                                view?.findViewById<AppCompatTextView>(R.id.balance)?.text =
                                    "%.2f".format(value.div(10000.0))
                            }

                            response.data?.result?.balanceData?.get(0)?.expireDate?.let { value ->
                                view?.findViewById<AppCompatTextView>(R.id.balanceValidity)?.text =
                                    getDayDifference(value)
                            }
                        }
                    }

                    response.data?.result?.let {
                        it.internet?.let {
                            // An empty bundle list is replaced by a single placeholder item with a
                            // zero amount and empty strings, so the adapter gets one row rather
                            // than none.
                            if (it.isEmpty()) {
                                adapter.itemList =
                                    arrayListOf(
                                        Internet(0.0, "", "", "")
                                    )
                            } else {
                                adapter.itemList = it as ArrayList<Internet>
                            }
                        }
                    }

                }

                // An HTTP response is passed to the callback alongside the parsed body, and its
                // message is shown as a toast.
                httpResponse?.let {
                    App.showToast(it.message)
                }

                error?.let {
                    // A retry calls this method again, which shows the progress dialog again
                    // before sending a new request.
                    retryAPIDialog(activity, it.message) {
                        callApiBalance()
                    }
                }
                // This runs after every outcome (success, HTTP response or error), so the dialog
                // is closed and the layout is shown even when no data arrived.
                progressDialog?.dismiss()
                view?.findViewById<LinearLayout>(R.id.balance_layout)?.visibility =
                    View.VISIBLE
            }

        }
    }

    /**
     * Dismissing here closes a progress dialog that is still showing when the fragment is
     * destroyed mid-request.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
    }

    /**
     * Returns the whole days between now and the expiry time. TimeUnit.convert drops the
     * remainder, so an expiry 36 hours ahead gives "1 days", and a past expiry gives a negative
     * count.
     */
    private fun getDayDifference(dateString: String): String {
        val calendar = Calendar.getInstance()
        val currentDay = calendar.time
        // Expiry strings are read as day-month-year with 24-hour time, for example "31-12-2030
        // 23:59".
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm")
        var date: Date?
        try {
            date = format.parse(dateString)
        } catch (e: Exception) {
            date = null
            Log.d("DateUtils", "Date conversion failed")
        }
        // A date in another format is shown as the server gave it.
        val diff = (date ?: return dateString).time - currentDay.time
        // For example, a difference of 172800000 milliseconds converts to "2 days".
        return "${TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)} days"
    }
}
