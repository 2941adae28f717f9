/*
 * Shows a paged, swipe-refreshable list that gets its first page from the content loader. loadPage
 * builds a Bundle and starts or restarts the loader, and onLoadSuccess builds a data source and a
 * PagedList from the returned collection and submits them to the adapter. An invalidation callback
 * on the current source turns any invalidation into a full reload from page 0. Subclasses supply
 * the adapter, the page args, the data source and the loader arguments.
 */
package com.zalvania.mymarket.pagination

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.loader.content.Loader
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalvania.mymarket.R
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.pagination.datasource.AbsPaginationDataSource
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import java.util.Collections
import java.util.concurrent.Executors

abstract class BaseMarketPaginationFragment<Model, PageModel : PageArgs> : BaseMarketFragment(), BaseRecyclerAdapter.OnItemClick {

    protected var mRefreshLayout: SwipeRefreshLayout? = null

    protected var mRecyclerView: RecyclerView? = null

    protected var mEmptyContainer: View? = null

    private var mEmptyMessage: TextView? = null

    protected var mAdapter: PagedListAdapter<Model, out RecyclerView.ViewHolder>? = null

    /**
     * Set by onFirstCreated when the content loader is newly created, then read and reset to 0 by
     * onLoaderDataLoading to decide whether that loading is silent.
     */
    private var mNewInstance = 0

    private var mSource: AbsPaginationDataSource<Model, PageModel>? = null

    protected var mDataModel: BasePaginationModel<Model>? = null
        private set

    /**
     * Registered on the current source while the fragment is resumed, so invalidating the source
     * restarts the loader as a reload rather than loading more.
     */
    private val mReloader = DataSource.InvalidatedCallback { loadPage(true) }

    /**
     * True when a loading began without a new loader being created. For example, a swipe refresh
     * relies on the refresh spinner instead of showLoader.
     */
    protected var mSilentLoading = true

    private var mPagedList: PagedList<Model>? = null

    /**
     * Gives a snapshot copy of the items loaded so far, or an empty list before the first
     * successful load.
     */
    protected val dataModel: List<Model>
        get() = mPagedList?.snapshot() ?: Collections.emptyList()

    protected val pagedList: PagedList<Model>?
        get() = mPagedList

    protected fun getDataSource(): DataSource<*, Model>? = mSource

    protected fun forceReloadPages() {
        // Has an effect only once a list exists. While mReloader is registered, this leads to
        // loadPage(true).
        mPagedList?.dataSource?.invalidate()
    }

    protected abstract fun createArg(): PageModel
    protected abstract fun getAdapter(): PagedListAdapter<Model, out RecyclerView.ViewHolder>?
    protected abstract fun getDataSource(initialList: List<Model>, initPageArg: PageModel): AbsPaginationDataSource<Model, PageModel>

    abstract fun prepareArguments(args: Bundle)
    protected open fun prepareSearchArgs(searchArg: PageModel) {}

    protected val pageSize: Int
        get() = 20

    protected open fun getLayoutFragment(): Int = R.layout.frg_base_market_pagination_dashboard

    override fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View {
        val root = inflater!!.inflate(getLayoutFragment(), container, false)

        mRecyclerView = root.findViewById(R.id.frg_base_market_pagination_dashboard_list)
        mEmptyContainer = root.findViewById(R.id.frg_base_market_pagination_dashboard_empty_container)
        mEmptyMessage = mEmptyContainer?.findViewById(R.id.frg_base_market_pagination_dashboard_empty_message)
        mRefreshLayout = root?.findViewById(R.id.strRefresh)

        root?.findViewById<View>(R.id.frg_base_pagination_dashboard_add)?.visibility = View.GONE

        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        mAdapter = getAdapter()
        // Resubmits any list built before the view was recreated. Before the first load this is
        // null.
        mAdapter?.submitList(mPagedList)
        mRefreshLayout?.setOnRefreshListener { loadPage(true) }
        mRecyclerView?.adapter = mAdapter

        return root
    }

    /**
     * Runs on every successful load and replaces the previous source and paged list. Page loading
     * runs on a background thread, and the results are delivered on the main thread.
     */
    private fun initialList(initialCollection: List<Model>, pageArgs: PageModel) {
        mSource = getDataSource(initialCollection, pageArgs)

        val pagingConfig = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .build()

        mSource?.let {
            mPagedList = PagedList.Builder(it, pagingConfig)
                    .setNotifyExecutor(MainThreadExecutor())
                    .setFetchExecutor(Executors.newSingleThreadExecutor())
                    .build()
        }

        // Also registered here because onResume may have run while mSource was still null. Each
        // call creates a new source, so the callback is not added twice to the same source.
        mSource?.addInvalidatedCallback(mReloader)

        mAdapter?.submitList(mPagedList)
    }

    override fun onResume() {
        super.onResume()
        mSource?.addInvalidatedCallback(mReloader)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback stops an invalidation from reloading while the fragment is paused.
        // onResume adds it back.
        mSource?.removeInvalidatedCallback(mReloader)
    }

    open protected fun showList() {
        mRecyclerView?.visibility = View.VISIBLE
        mEmptyContainer?.visibility = View.GONE
    }

    override fun onFirstCreated(requestId: Int) {
        super.onFirstCreated(requestId)

        if (requestId == R.id.loader_load_content) {
            mNewInstance++
        }
    }

    open protected fun showEmpty() {
        if (!TextUtils.isEmpty(emptyTextMessage)) {
            mEmptyMessage?.text = emptyTextMessage
        }

        mRecyclerView?.visibility = View.GONE
        mEmptyContainer?.visibility = View.VISIBLE
    }

    /**
     * @param reload true if need to reload previous data, otherwise load more
     */
    fun loadPage(reload: Boolean) {
        val searchArgs = PageArgs()

        searchArgs.token = null
        searchArgs.pageSize = pageSize

        mSource?.let {
            searchArgs.pageNumber = if (reload) 0 else it.lastPageNumber
        }

        // Only the page size and whatever the subclass adds in prepareArguments reach the loader.
        val bundle = Bundle()
        bundle.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, pageSize)

        prepareArguments(bundle)

        if (!reload) {
            startLoader(R.id.loader_load_content, bundle)
        } else {
            restartLoader(R.id.loader_load_content, bundle)
        }
    }

    override fun onLoaderDataLoading(id: Int, loader: Loader<*>) {
        if (id == R.id.loader_load_content) {
            // For example, one onFirstCreated call gives mNewInstance 1, so this loading shows the
            // loader. The next loading finds 0 and stays silent.
            mSilentLoading = mNewInstance == 0
            if (!mSilentLoading) {
                showLoader()
            }

            mNewInstance = 0
        }
    }

    override fun onLoadSuccess(loader: Loader<*>, data: Any?) {
        if (loader.id == R.id.loader_load_content) {
            showContent()

            val dataModel = getData(data) as BasePaginationModel<Model>

            // The cast is unchecked. Subclasses must make the content loader return a
            // BasePaginationModel of Model.
            dataModel.moveToCollection()

            mRefreshLayout?.isRefreshing = false
            mDataModel = dataModel

            // Both branches build a data source, so a later invalidation can still reload an empty
            // screen. Only the non-empty branch calls prepareSearchArgs.
            if (dataModel.collection.isNotEmpty()) {
                showList()
                val pageArgs = createArg()
                pageArgs.pageSize = pageSize
                prepareSearchArgs(pageArgs)
                initialList(dataModel.collection, pageArgs)
            } else {
                val pageArgs = createArg()
                pageArgs.pageSize = pageSize
                initialList(dataModel.collection, pageArgs)
                showEmpty()
            }
        }
    }

    override fun onLoadError(loader: Loader<*>?, data: Any?) {
        super.onLoadError(loader, data)

        if (loader?.id == R.id.loader_load_content) {
            // Stops the refresh spinner when the load fails. The error itself is handled by the
            // base class.
            mRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Does nothing by default, and a long click is not consumed. Subclasses override these methods
     * to react.
     */
    override fun onClick(viewHolder: RecyclerView.ViewHolder) {
        // on item click
    }

    override fun onLongClick(viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }
}
