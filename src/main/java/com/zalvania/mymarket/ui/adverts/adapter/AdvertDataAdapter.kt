/*
 * Binds paged advert models into grid cards and gets its item diffing from the DiffUtil callback
 * passed to the paging base class. For each row, onBindViewHolder fills the text, picks controls
 * by mMode and wires the three buttons to AdvertClickListener. It then loads the category,
 * subcategory and preview images through the shared Picasso instance, dims pending adverts to half
 * opacity and sets grid margins through addMargins. Subclasses change the row layout and spacing
 * by overriding getLayoutId and addMargins.
 */
package com.zalvania.mymarket.ui.adverts.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.adverts.adapter.holder.SquareImageView
import com.zalvania.mymarket.ui.adverts.loader.AdvertLoader
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

open class AdvertDataAdapter(
    context: Context?
    , private val picasso: Picasso
    , var mMode: Int // view mode, also returned as the item view type
    , listener: BaseRecyclerAdapter.OnItemClick?
    , private var advertClickListener: AdvertClickListener
) : BasePagedListAdapter<AdvertModel, AdvertDataAdapter.Holder>(context, listener, object : DiffUtil.ItemCallback<AdvertModel>() {
    /**
     * Rows are treated as the same advert when their ids match, so an edited advert keeps its row
     * position.
     */
    override fun areItemsTheSame(p0: AdvertModel, p1: AdvertModel): Boolean {
        return p0.id == p1.id
    }

    /**
     * Row contents count as unchanged only when the models are equal; otherwise the row is
     * rebound.
     */
    override fun areContentsTheSame(p0: AdvertModel, p1: AdvertModel): Boolean {
        return p0 == p1
    }
}) {

    private var mBackground: Drawable? = null
    private var mDecimalFormat: DecimalFormat
    private val favoriteColor: Int

    init {
        // The pattern keeps at most two fraction digits and drops trailing zeros, so a price of
        // 12.5 shows as "$12.5" and 3.0 shows as "$3".
        mDecimalFormat = NumberFormat.getNumberInstance(Locale("en", "UK")) as DecimalFormat
        mDecimalFormat.applyPattern("#.##")
        // The context is force-unwrapped here, so building the adapter with a null context throws
        // even though the parameter type is nullable.
        favoriteColor = ContextCompat.getColor(context!!, R.color.favourite)
    }

    override fun getItemViewType(position: Int): Int {
        return mMode
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(getLayoutId(), p0, false), listener)
    }

    protected open fun getLayoutId(): Int {
        return R.layout.item_advert
    }

    override fun onBindViewHolder(holder: Holder, i: Int) {
        val model = getItem(i)
        if (model != null) {
            //region header and data
            holder.date?.text = model.date
            holder.title?.text = model.title
            holder.price?.text = "$${mDecimalFormat.format(model.price)}"
            if (mBackground == null) {
                mBackground = holder.itemView.background
            }
            // the mode decides which controls are shown
            if (mMode == AdvertLoader.BUNDLE_MODE_LOAD_FAVORITE_ADVERTS) {
                // In favourites mode every shown model is marked favourite, so tapping its heart
                // asks clickFavorite to set the state to false.
                model.favourite = true
            }
            if (mMode == AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS) {
                holder.ibFavorite?.visibility = View.GONE
            } else if (mMode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS) {
                holder.price?.visibility = View.GONE
            } else if (mMode == AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS) {
                holder.price?.visibility = View.GONE
            } else {
                // The tint tracks the model's current favourite flag, and the favourite click
                // handler sends the opposite of that flag.
                if (model.favourite) {
                    holder.ibFavorite?.setColorFilter(favoriteColor, PorterDuff.Mode.SRC_IN)
                } else {
                    holder.ibFavorite?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                }
            }
            //endregion
            //region click
            holder.ibFavorite?.setOnClickListener { advertClickListener.clickFavorite(model.id, !model.favourite) }
            // Share and messages hand the whole model to the listener, while favourite sends only
            // the id and the requested new state.
            holder.ibShare?.setOnClickListener { advertClickListener.clickShare(model) }
            holder.ibMessages?.setOnClickListener { advertClickListener.clickMessages(model) }
            //endregion
            //region image
            picasso.load(getCategoryPreviewImage(model.categoryIconId))
                .placeholder(R.drawable.ic_cat_all)
                .error(R.drawable.ic_cat_all)
                .into(holder.ivCategory)
            // A subcategory icon id of 0 means there is no subcategory. Both branches set
            // visibility because holders are recycled and would otherwise keep the previous row's
            // state.
            if (model.subcategoryIconId != 0L) {
                holder.ivSubCategory?.visibility = View.VISIBLE
                val img = holder.ivSubCategory
                if (img != null) {
                    picasso.load(getSubCategoryPreviewImage(model.subcategoryIconId))
                        .placeholder(R.drawable.ic_cat_all)
                        .error(R.drawable.ic_cat_all)
                        .into(img)
                }
            } else {
                holder.ivSubCategory?.visibility = View.GONE
            }
            // Only rejected adverts show the alert icon; this is reset on every bind for the same
            // recycling reason.
            if (model.status == AdvertModel.STATUS_REJECTED) {
                holder.ivAlert?.visibility = View.VISIBLE
            } else {
                holder.ivAlert?.visibility = View.GONE
            }
            picasso.load(model.getPreviewImage())
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.preview)
            // clipToOutline needs API 21, so it is set only from that level up; it clips the card
            // content to the outline of its background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.itemView.clipToOutline = true
            }
            //endregion
            //region background
            (holder.itemView as ViewGroup).getChildAt(0).alpha = if (model.status == AdvertModel.STATUS_PENDING) 0.5f else 1.0f
            //endregion

            addMargins(holder.itemView as ViewGroup, i)
        }
    }

    // Category and subcategory icons are fetched by id; while loading or on failure the generic
    // category drawable is shown.
    private fun getCategoryPreviewImage(categoryIconId: Int) =
            "https://api.example/api/v1/web/api/market/category/icon/load/${categoryIconId}"

    private fun getSubCategoryPreviewImage(subcategoryIconId: Long) =
            "https://api.example/api/v1/web/api/market/subcategory/icon/load/${subcategoryIconId}"

    // Lays rows out as two columns: even positions are the left column and positions 0 and 1 form
    // the first row. Outer edges get 8dp and inner edges 4dp. For example, position 0 gets left 8,
    // top 8, right 4 and bottom 4; position 3 gets left 4, top 4, right 8 and bottom 4. Each value
    // is multiplied by density, so at density 2 it becomes 16 or 8 px.
    protected open fun addMargins(itemView: ViewGroup, i: Int) {
        // This cast requires the RecyclerView to use a GridLayoutManager; with another layout
        // manager it throws ClassCastException.
        val lm = itemView.layoutParams as GridLayoutManager.LayoutParams
        val dm = itemView.context.resources.displayMetrics
        val outerMargin = 4f * 2
        val innerMargin = 4
        val bottomMargin = innerMargin * dm.density
        lm.setMargins(
                (if (i % 2 == 0) outerMargin else innerMargin.toFloat()).times(dm.density).toInt()
                , (if (i < 2) outerMargin else innerMargin.toFloat()).times(dm.density).toInt()
                , (if (i % 2 == 1) outerMargin else innerMargin.toFloat()).times(dm.density).toInt()
                , bottomMargin.toInt()
        )
        itemView.layoutParams = lm
    }

    // Any of these views may be null when the inflated layout lacks the id, which is why the
    // binding code mostly uses safe calls.
    inner class Holder(view: View, listener: BaseRecyclerAdapter.OnItemClick) : BaseRecyclerAdapter.BaseViewHolder(view, listener) {

        internal val preview = itemView.findViewById<SquareImageView>(R.id.item_advert_cover)
        internal val title = itemView.findViewById<TextView>(R.id.item_advert_title)
        internal val price = itemView.findViewById<TextView>(R.id.item_advert_price)
        internal val date = itemView.findViewById<TextView>(R.id.item_advert_date)

        internal val ibFavorite = itemView.findViewById<ImageButton>(R.id.ib_favorite)
        internal val ibMessages = itemView.findViewById<ImageButton>(R.id.ib_messages)
        internal val ibShare = itemView.findViewById<ImageButton>(R.id.ib_share)

        internal val ivAlert = itemView.findViewById<ImageView>(R.id.iv_alert)
        internal val ivCategory = itemView.findViewById<ImageView>(R.id.iv_category)
        internal val ivSubCategory = itemView.findViewById<ImageView>(R.id.iv_sub_category)

        internal val tvMessages = itemView.findViewById<TextView>(R.id.tv_messages)
    }

    // The favourite callback receives the state the user asks for, not the current one.
    interface AdvertClickListener {
        fun clickFavorite(id: Int, favorite: Boolean)
        fun clickShare(item: AdvertModel)
        fun clickMessages(item: AdvertModel)
    }

}
