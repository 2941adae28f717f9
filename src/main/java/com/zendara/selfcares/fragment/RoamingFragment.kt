/*
 * Fetches one roaming record and shows its image, title and HTML body, or an empty-state view when
 * the response carries no data. onViewCreated builds the progress dialog and then starts the
 * request. The callback handles the response, error and failure results in that order, offers a
 * retry that repeats the same call, and dismisses the dialog at the end.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.RoamingApi
import com.zendara.selfcares.responseModel.RoamingModel
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import java.net.HttpURLConnection

class RoamingFragment : Fragment() {

    private var progressDialog: Dialog? = null
    private val roamingApi by lazy {
        App.retrofitInit().create(RoamingApi::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_roaming, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressDialog = requireActivity().createProcessDialog()
        callRoamingDataApi()
    }

    private fun callRoamingDataApi() {
        progressDialog?.show()

        ApiHelper.makeRequest(roamingApi.getRoamingDataAsync()) { response: RoamingModel?, error, failure ->
            response?.let {
                // If the fragment's view is gone when the reply arrives, the response is skipped;
                // error and failure handling still run.
                view ?: return@let
                // A non-200 code only shows a toast and does not stop the data branch below, so
                // data that came back is still displayed.
                if (response.code != HttpURLConnection.HTTP_OK)
                    App.showToast(response.message)
                if (response.data != null) {
                    Glide.with(requireContext())
                        .load(response.data.imgUrl)
                        .into(view?.findViewById<ImageView>(R.id.image)!!)
                    view?.findViewById<AppCompatTextView>(R.id.title)!!.text =
                        response.data.nameSom
                    // Renders the body as HTML in the WebView, with no base URL and no history
                    // URL.
                    view?.findViewById<WebView>(R.id.webView)!!.loadDataWithBaseURL(
                        null, response.data.body,
                        "text/html", "UTF-8", null
                    )
                } else {
                    // Nothing to show: reveal the empty-state view
                    view?.findViewById<FrameLayout>(R.id.no_record)!!.visibility =
                        View.VISIBLE
                    // The placeholder text is hidden at the same time, so of the two only the
                    // no-record frame is visible.
                    view?.findViewById<TextView>(R.id.simple_text)!!.visibility =
                        View.GONE
                }
            }
            error?.let {
                App.showToast(error.message)
            }
            failure?.let {
                // The retry repeats callRoamingDataApi, which shows the progress dialog again
                // before the new request.
                retryAPIDialog(activity,
                    message = failure.message,
                    retry = {
                        callRoamingDataApi()
                    }
                )
            }
            // Runs after every outcome, including a reply that arrived after the view was gone.
            progressDialog?.dismiss()
        }
    }
}
