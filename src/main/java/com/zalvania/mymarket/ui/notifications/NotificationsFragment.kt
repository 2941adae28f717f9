/*
 * Shows a paged list of notifications on top of a pagination base fragment, with a delete action
 * on each row and with filters, search, add and save switched off. The base class calls back here
 * for the data source, adapter, page arguments and loaders. Two loader ids are handled: one loads
 * content and one drops a single notification. A delete runs in this order: the row's delete tap
 * reaches onDelete, a confirmation dialog calls forceDelete, the drop loader is restarted, a
 * progress dialog shows while it runs, and on success the dialog closes and the page reloads.
 */
package com.zalvania.mymarket.ui.notifications

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.loader.content.Loader
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zalvania.mymarket.R
import com.zalvania.mymarket.filter.FilterableScreen
import com.zalvania.mymarket.filter.model.FilterModel
import com.zalvania.mymarket.pagination.BaseMarketPaginationFragment
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.ui.notifications.adapter.NotificationDataAdapter
import com.zalvania.mymarket.ui.notifications.adapter.holder.NotificationViewHolder
import com.zalvania.mymarket.ui.notifications.datasource.NotificationDataSource
import com.zalvania.mymarket.ui.notifications.loader.DropNotificationLoader
import com.zalvania.mymarket.ui.notifications.loader.NotificationsLoader
import com.zalvania.mymarket.ui.notifications.model.NotificationModel
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.selretia.hormuudapp.core.pagination.datasource.AbsPaginationDataSource

class NotificationsFragment : BaseMarketPaginationFragment<NotificationModel, SearchablePageArgs>(), NotificationViewHolder.OnItemSelected, FilterableScreen {

    /**
     * Replaced by a new dialog on every delete tap, so it only ever refers to the latest
     * confirmation.
     */
    private var mDeleteConfirmation: AlertDialog? = null
    /**
     * Created only when the drop loader starts loading, and dismissed on any load success or
     * error; it stays null until the first drop.
     */
    private var mDropProcessing: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Works together with hiding mToolbar in onActivityCreated, so the screen uses the
        // parent's toolbar instead of its own.
        mUseParentToolbar = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mToolbar.visibility = View.GONE
        setTitle(R.string.frg_notifications_title)
        // The first load passes false, while the reload after a drop passes true.
        loadPage(false)
    }

    override fun getDataSource(
        initialList: List<NotificationModel>,
        initPageArg: SearchablePageArgs
    ): AbsPaginationDataSource<NotificationModel, SearchablePageArgs> {
        // context!! throws if the fragment is detached when the base asks for a data source.
        return NotificationDataSource(
            mApi,
            initialList,
            initPageArg,
            context!!
        )
    }

    override fun getEmptyTextMessage(): String {
        return getString(R.string.status_no_notifications)
    }

    override fun createArg(): SearchablePageArgs {
        // Each page request asks for 20 notifications.
        return SearchablePageArgs().apply { pageSize = 20 }
    }

    override fun getAdapter(): PagedListAdapter<NotificationModel, out RecyclerView.ViewHolder> {
        return NotificationDataAdapter(context, this)
    }

    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        // Any id other than these two returns null, so the base gets no loader for it.
        return when(id) {
            R.id.loader_load_content -> NotificationsLoader(
                context!!,
                args,
                mApi,
                mTokenDispatcher
            )
            R.id.loader_drop_notification -> DropNotificationLoader(
                context!!,
                args,
                mApi,
                mTokenDispatcher
            )
            else -> null
        }
    }

    override fun onLoaderDataLoading(id: Int, loader: Loader<*>) {
        super.onLoaderDataLoading(id, loader)
        // Only drop requests show a blocking dialog; content loads keep the base behaviour.
        if(id == R.id.loader_drop_notification) {
            mDropProcessing = AlertDialog.Builder(context!!)
                .setMessage("Processing")
                .create()
            mDropProcessing?.show()
        }
    }

    override fun onLoadSuccess(loader: Loader<*>, data: Any?) {
        super.onLoadSuccess(loader, data)
        // This runs for every successful load, content loads included; ?. makes it do nothing when
        // no drop has run yet.
        mDropProcessing?.dismiss()
        if (loader.id == R.id.loader_drop_notification) {
            // Reloading after a drop brings the list in line with the server, so the deleted row
            // goes away.
            loadPage(true)
        }
    }

    override fun getLayoutFragment(): Int = R.layout.frg_notification_list

    override fun onRestore(filters: FilterModel) {

    }

    override fun onRunFiltering(filters: FilterModel) {

    }

    override fun onFilterReset() {

    }

    override fun requestFilterState() {

    }

    override fun prepareArguments(args: Bundle) {

    }

    override fun onLoaderReseted(loader: Loader<*>?) {

    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    override fun onLoadError(loader: Loader<*>?, data: Any?) {
        super.onLoadError(loader, data)
        // Also closed on failure, so the progress dialog does not stay open after a failed drop.
        mDropProcessing?.dismiss()
    }

    override fun onError(loader: Loader<*>, resultModel: BaseResultModel<*>) {

    }

    override fun allowFilters(): Boolean = false

    override fun allowAdd(): Boolean = false

    override fun allowSave(): Boolean = false

    override fun allowSearch(): Boolean = false

    override fun onDelete(holder: NotificationViewHolder) {
        // A tap while the list is being refreshed has no position to take a model from.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
        val currentList = mAdapter?.currentList
        // If the adapter or its list is null, model stays null and forceDelete sends id 0.
        val model = if(mAdapter != null && currentList != null) {
            // The model is read when the tap happens and captured by the OK lambda, so list
            // changes while the dialog is open do not change which item is deleted.
            currentList[holder.adapterPosition]
        } else null
        mDeleteConfirmation = AlertDialog.Builder(context!!)
            .setTitle(R.string.notification_dialog_title)
            .setMessage(R.string.notification_dialog_message)
            .setPositiveButton(R.string.ok) {_, _ ->
                forceDelete(model)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        mDeleteConfirmation?.show()
    }

    private fun forceDelete(item: NotificationModel?) {
        // For example, a model with id 42 puts 42 under BUNDLE_NOTIFICATION, and a null model puts
        // 0.
        val bundle = Bundle().apply { putInt(DropNotificationLoader.BUNDLE_NOTIFICATION, item?.id ?: 0) }
        // Restarting under the same id runs the drop loader again with this bundle on each
        // confirmed delete.
        restartLoader(R.id.loader_drop_notification, bundle)
    }
}
