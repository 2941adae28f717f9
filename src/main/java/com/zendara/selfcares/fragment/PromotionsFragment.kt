/*
 * Shows promotion images in a swipeable pager with a page indicator, loaded from a Retrofit
 * endpoint. onAttach reads the stored login and builds the progress dialog. onActivityCreated then
 * installs the inner adapter, binds the indicator to the same ViewPager2 and starts the request,
 * which needs the access token from that login. The callback fills the adapter's list, shows a
 * toast or offers a retry dialog that repeats the whole call, then dismisses the progress dialog.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.Promotions
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.PagerIndicatorView
import com.zendara.selfcares.util.ViewPager2PagerListener
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import java.net.HttpURLConnection

class PromotionsFragment : Fragment() {
    private val api by lazy {
        App.retrofitInit().create(Promotions::class.java)
    }
    /**
     * Set in onAttach, which runs before onActivityCreated starts the request; callApiPromotions
     * needs its accessToken to be non-null.
     */
    private var data: Login.Data.Auth? = null
    private var processDialog: Dialog? = null
    /**
     * Assigned in onActivityCreated before callApiPromotions runs, so the request callback can
     * write to it.
     */
    private lateinit var adapter: PromotionAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_promotions, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        data = LoginDataStore.getLoginInfo(context)
        processDialog = context.createProcessDialog()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = PromotionAdapter()

        requireView().findViewById<ViewPager2>(R.id.promotions_viewpager).adapter =
            adapter

        // The indicator gets the same ViewPager2 that received the adapter, so it follows that
        // pager's page changes.
        view?.findViewById<PagerIndicatorView>(R.id.indicator)!!.setPager(
            ViewPager2PagerListener(
                requireView().findViewById<ViewPager2>(R.id.promotions_viewpager)
            )
        )

        callApiPromotions()
    }

    private fun callApiPromotions() {
        processDialog?.show()

        // The callback checks the three nullable results in turn; for a response, only HTTP 200
        // updates the adapter and any other code shows the server message as a toast.
        ApiHelper.makeRequest(api.getPromotionsAsync(data?.accessToken!!)) { response, error, failure ->
            response?.let {
                if (response.code == HttpURLConnection.HTTP_OK) {
                    // Goes through the adapter's custom setter, so the pager redraws; the cast
                    // requires the response list to be an ArrayList.
                    adapter.promotionItems =
                        response.data as ArrayList<com.zendara.selfcares.responseModel.Promotions.Data>
                } else
                    App.showToast(response.message!!)
            }
            error?.let {
                App.showToast(error.message)
            }
            failure?.let {
                // Retrying calls callApiPromotions again, which shows the progress dialog again
                // before the new request.
                retryAPIDialog(requireActivity(),
                    message = failure.message,
                    retry = {
                        callApiPromotions()
                    }
                )
            }
            // Runs after whichever branch fired, so the dialog is closed on every outcome, even
            // before a retry dialog is answered.
            processDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes a dialog still showing if the fragment is destroyed while a request is pending.
        processDialog?.dismiss()
    }

    inner class PromotionAdapter :
        RecyclerView.Adapter<PromotionAdapter.MyPromotionsFragmentHolder>() {

        inner class MyPromotionsFragmentHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val image: AppCompatImageView = itemView.findViewById(R.id.imageView)
        }

        /**
         * The setter replaces the whole list and calls notifyDataSetChanged, so every page is
         * rebound; the pager shows one page per item.
         */
        var promotionItems = arrayListOf<com.zendara.selfcares.responseModel.Promotions.Data>()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PromotionAdapter.MyPromotionsFragmentHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_promotions, parent, false)
            return MyPromotionsFragmentHolder(view)
        }

        override fun getItemCount(): Int = promotionItems.size

        override fun onBindViewHolder(
            holder: PromotionAdapter.MyPromotionsFragmentHolder,
            position: Int
        ) {
            val data = promotionItems[position]
            // Glide is bound to the image view, so the load follows that view's lifecycle.
            Glide.with(holder.image).load(data.mobileImageFile).into(holder.image)
        }
    }
}
