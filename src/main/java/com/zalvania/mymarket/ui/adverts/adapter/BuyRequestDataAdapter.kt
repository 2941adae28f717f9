/*
 * Reuses the advert binding with a buy-request row layout and a single-column margin scheme. After
 * the base bind it turns off the grid flag on the preview image.
 */
package com.zalvania.mymarket.ui.adverts.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvania.mymarket.R
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso

class BuyRequestDataAdapter : AdvertDataAdapter {

    constructor(context: Context?
                , picasso: Picasso, mMode: Int, listener: BaseRecyclerAdapter.OnItemClick?
                , advertClickListener: AdvertClickListener)
            : super(context, picasso, mMode, listener, advertClickListener)

    override fun getLayoutId(): Int = R.layout.item_buy_request

    /**
     * Every row gets 8dp side margins and a 4dp bottom margin; only position 0 gets an 8dp top
     * margin, and later rows get 4dp.
     */
    override fun addMargins(itemView: ViewGroup, i: Int) {
        // The cast is to the base RecyclerView params, so this works under any layout manager,
        // unlike the grid cast in the parent.
        val lm = itemView.layoutParams as RecyclerView.LayoutParams
        val dm = itemView.context.resources.displayMetrics
        val outerMargin = 4f * 2
        val innerMargin = 4
        val bottomMargin = innerMargin * dm.density
        val sideMargin = (outerMargin * dm.density).toInt()

        lm.setMargins(
            sideMargin
            , (if (i == 0) outerMargin else innerMargin.toFloat()).times(dm.density).toInt()
            , sideMargin
            , bottomMargin.toInt())
        itemView.layoutParams = lm
    }

    override fun onBindViewHolder(holder: Holder, i: Int) {
        super.onBindViewHolder(holder, i)
        // This runs after the base bind so the flag is set on every bound row, including recycled
        // ones.
        holder.preview?.isGrid = false
    }
}
