/*
 * Shows the listing's image previews in a RecyclerView. Each Previewable's isMock flag picks one
 * of two holders: an add-image cell or a cell that loads the real picture. Picasso fills the
 * image, and both kinds of cell update their main-image marker from isMain().
 */
package com.zalvania.mymarket.ui.create.stage.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.create.model.Previewable
import com.zalvania.mymarket.ui.create.stage.adapter.holder.AddImageViewHolder
import com.zalvania.mymarket.ui.create.stage.adapter.holder.BasePreviewViewHolder
import com.zalvania.mymarket.ui.create.stage.adapter.holder.ViewImageViewHolder
import com.selretia.hormuudapp.core.picasso.ExifTransformation
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso

class PreviewDataAdapter(context: Context?, val listener: BasePreviewViewHolder.OnPreviewClick?, val picasso: Picasso) :
        BaseRecyclerAdapter<Previewable, BasePreviewViewHolder>(context, listener) {

    /**
     * The view type comes from getItemViewType. Type 1 builds an AddImageViewHolder and every
     * other value builds a ViewImageViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePreviewViewHolder {
        return if (viewType == 1) {
            AddImageViewHolder(context, listener, parent)
        } else {
            ViewImageViewHolder(context, listener, parent)
        }
    }

    // Mock items are shown as the "add image" cell (type 1), real images as type 2
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isMock) 1 else 2
    }

    override fun onBindViewHolder(holder: BasePreviewViewHolder, position: Int) {
        val item = getItem(position)
        item?.let {
            if(!item.isMock) {
                // Only real items load an image. A width of 600 with height 0 makes Picasso scale
                // the height to keep the aspect ratio. The launcher icon is shown while loading
                // and on error, and the Exif transformation gets the item's preview URI.
                picasso.load(it.preview)
                        .resize(600, 0)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .transform(ExifTransformation(context, item.getPreviewUri()))
                        .into(holder.ivContent)
            }
            // This runs for mock items too. The safe calls skip it when the layout has no such
            // view, and the background selector is switched the same way.
            holder.ivIsMain?.visibility = if(it.isMain()) View.VISIBLE else View.GONE
            holder.vIsMain?.setBackgroundResource(if(it.isMain()) R.drawable.selector_main_image_main_undef else R.drawable.selector_main_image_undef_main)
        }
    }
}
