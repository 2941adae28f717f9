/*
 * Binds paged category entries to rows that show a name and a selection mark. The mark appears
 * only on the row whose id, turned to text, equals the selected string. The diff callback treats
 * entries with the same id as one item and compares them by equality to decide whether to rebind.
 * setSelected only stores the string and notifies nothing, so rows already bound keep their old
 * mark until they are rebound.
 */
package com.zalvania.mymarket.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.zalvania.mymarket.R
import com.zalvania.mymarket.filter.adapter.viewholder.OptionViewHolder
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter
import com.selretia.hormuudapp.core.dialog.SingleSelect
import com.jallania.corelib.toolbar.BaseRecyclerAdapter

class CategoryAdapter(context: Context?, listener: BaseRecyclerAdapter.OnItemClick?) :
    BasePagedListAdapter<CategoryModel, OptionViewHolder>(
        context,
        listener,
        object : DiffUtil.ItemCallback<CategoryModel>() {
            override fun areItemsTheSame(
                oldItem: CategoryModel,
                newItem: CategoryModel
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: CategoryModel,
                newItem: CategoryModel
            ): Boolean {
                return oldItem == newItem
            }
        }), SingleSelect {
    // Empty by default, so no row is marked until setSelected is called. It is compared with
    // id.toString(), so id 5 matches "5" but not "05".
    var mSelected: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_option_left_checked, parent, false),
            listener
        )
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val model = getItem(position)

        if (model != null) {
            holder.mName.text = model.name

            holder.mSelectionInd.visibility = if (mSelected == model.id.toString()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun setSelected(id: String) {
        mSelected = id
    }

}
