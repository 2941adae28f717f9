/*
 * Shows a paged list of adverts or buy requests, chosen by the BUNDLE_MODE integer in the fragment
 * arguments. Around the list sit a horizontal category strip, a row of removable filter chips, a
 * location selector and a first-run location page. The shared FilterModel in mSelectedFilter holds
 * category, subcategory, location and sort choices, and the search text lives in mSearchText,
 * mirrored into the arguments. User actions change that state, redraw the chips through
 * fillSelected or updateFiltersList, then call loadPage(true). Loader results come back through
 * onLoadSuccess, where a content result without a profile reveals the location page and a result
 * with one starts the category load.
 */
package com.zalvania.mymarket.ui.adverts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.loader.content.Loader
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.filter.FilterableScreen
import com.zalvania.mymarket.filter.adapter.CategoryAdapter2
import com.zalvania.mymarket.filter.adapter.FiltersAdapter
import com.zalvania.mymarket.filter.dialogwrapper.SheetLocationsDialog
import com.zalvania.mymarket.filter.loader.AdvertDetailsLoader
import com.zalvania.mymarket.filter.loader.CategoryLoader
import com.zalvania.mymarket.filter.loader.LocationLoader
import com.zalvania.mymarket.filter.loader.UpdateFavoriteLoader
import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.filter.model.FilterModel
import com.zalvania.mymarket.filter.model.OptionListModel
import com.zalvania.mymarket.filter.model.OptionModel
import com.zalvania.mymarket.filter.sort.SortCriteria
import com.zalvania.mymarket.pagination.BaseMarketPaginationFragment
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.search.OnSearchListener
import com.zalvania.mymarket.ui.adverts.adapter.AdvertDataAdapter
import com.zalvania.mymarket.ui.adverts.adapter.BuyRequestDataAdapter
import com.zalvania.mymarket.ui.adverts.datasource.AdvertDataSource
import com.zalvania.mymarket.ui.adverts.datasource.BuyRequestsDataSource
import com.zalvania.mymarket.ui.adverts.datasource.FavoriteDataSource
import com.zalvania.mymarket.ui.adverts.datasource.MyAdvertDataSource
import com.zalvania.mymarket.ui.adverts.datasource.MyBuyRequestsDataSource
import com.zalvania.mymarket.ui.adverts.loader.AdvertLoader
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertWrapperModel
import com.zalvania.mymarket.ui.chat.ChatFragment
import com.zalvania.mymarket.ui.create.CreateAdvertStageDialogFragment
import com.zalvania.mymarket.ui.create.UploadingProgressDialogFragment
import com.zalvania.mymarket.ui.home.NavigationMemberable
import com.zalvania.mymarket.ui.home.MyMarketHomeFragment
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.zalvania.mymarket.ui.profile.loader.ProfileSaveLoader
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment
import com.zalvania.mymarket.utils.OnClickAddListener
import com.google.android.material.snackbar.Snackbar
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.dialog.AbsPagedListDialogWrapper
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.selretia.hormuudapp.core.pagination.datasource.AbsPaginationDataSource
import com.jallania.corelib.ActivityFragmentJongler
import com.jallania.corelib.toolbar.BaseRecyclerAdapter
import com.squareup.picasso.Picasso

import javax.inject.Inject

/**
 * The mode is read from the arguments on every call rather than cached. Writing a new BUNDLE_MODE
 * into the arguments, as onActivityCreated does when none was given, therefore changes every later
 * decision about titles, adapters, data sources and permissions.
 */
class AdvertListFragment : BaseMarketPaginationFragment<AdvertModel, SearchablePageArgs>(),
        OnSearchListener,
        OnClickAddListener,
        FilterableScreen,
        View.OnClickListener,
        NavigationMemberable,
        UploadingProgressDialogFragment.PublishProcessListener {

    /**
     * Filled by the injector in onCreate, so it is ready before initCategoryList and getAdapter
     * pass it to their adapters.
     */
    @Inject
    protected lateinit var mPicasso: Picasso


    /**
     * Read only when the profile-save loader is built in createLoader.
     */
    @Inject
    protected lateinit var mProfileProxy: ProfileProxy

    /**
     * Created in onActivityCreated. The location selector click, the location loader result and
     * both error-code-201 paths use it, so none of them may run before that point.
     */
    private lateinit var locationDialog: SheetLocationsDialog
    private lateinit var tvLocationSelectorName: TextView

    private lateinit var flLocationSelector: FrameLayout

    /**
     * Made visible when a content result carries no profile, and hidden again by the b_start
     * button.
     */
    private var flLocationPage: View? = null

    /**
     * Assigned in getAdapter. onLoadSuccess writes its mMode, so getAdapter must have run before
     * the first content result arrives.
     */
    private lateinit var advertsAdapter: AdvertDataAdapter

    /**
     * Stays null until initCategoryList runs, so earlier calls through fillSelected do nothing
     * because of the safe calls.
     */
    private var categoryAdapter: CategoryAdapter2? = null

    private var rvCategories: RecyclerView? = null

    private var rvFilters: RecyclerView? = null

    private var filtersAdapter: FiltersAdapter? = null

    /**
     * 0 means no chat is pending. clickMessages sets it to the advert id and openMessages clears
     * it, so a details result only opens a chat after a message tap.
     */
    private var openChatId: Int = 0

    /**
     * Filter ids of -1 mean "not selected" everywhere in this class. The object is replaced on
     * restore, on onFilterReset and on onRunFiltering, and it is changed in place everywhere else.
     */
    private var mSelectedFilter: FilterModel? = FilterModel()

    /**
     * Groups the modes into two messages. Bundle.getInt returns 0 for a missing key and
     * arguments?. gives null without arguments; both fall through to the empty string.
     */
    override fun getEmptyTextMessage(): String {
            val mode = arguments?.getInt(AdvertLoader.BUNDLE_MODE)
            return when {
                mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_FAVORITE_ADVERTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS ->
                    getString(R.string.no_advertisements)
                mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS ->
                    getString(R.string.no_buy_requests_yet)
                else -> ""
            }
        }

    override fun getLayoutFragment() = R.layout.frg_adverts

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set here in onCreate together with the injection that follows. Both happen before
        // onViewCreated and onActivityCreated, which depend on the injected fields.
        mUseParentToolbar = true

        (InjectorRepo.getInstance().findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)
    }

    /**
     * Set in onActivityCreated only when the parent fragment is a MyMarketHomeFragment. Otherwise
     * it stays null and showToolbarParent does nothing.
     */
    private var mHomeFragment: MyMarketHomeFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvCategories = view.findViewById(R.id.rv_categories)
        rvFilters = view.findViewById(R.id.rv_filters)

        // A base-class field. getAdapter later sets its layout manager, and showList and showEmpty
        // toggle its visibility.
        mRecyclerView = view.findViewById(R.id.frg_base_market_pagination_dashboard_list)

        flLocationPage = view.findViewById(R.id.fl_location_page)
        flLocationSelector = view.findViewById(R.id.fl_location_selector)

        tvLocationSelectorName = view.findViewById(R.id.tv_location_selector_name)

        // The selector, the close button and the start button all route to this fragment's
        // onClick(View), which tells them apart by view id.
        flLocationSelector.setOnClickListener(this)

        view.findViewById<ImageButton>(R.id.ib_close_select_location)
                .setOnClickListener(this)

        view.findViewById<Button>(R.id.b_start).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Restored before initCategoryList and initFiltersList run, so those methods pick up the
        // saved category and chips. The fillSelected call here still finds both adapters null.
        if (savedInstanceState != null) {
            mSelectedFilter = savedInstanceState.getParcelable("SELECTED")

            fillSelected()
        }

        // The fragment's own toolbar is hidden because mUseParentToolbar makes the parent's
        // toolbar the one in use.
        mToolbar.visibility = View.GONE
        parentFragment?.let {
            if (it is MyMarketHomeFragment)
                mHomeFragment = it
        }

        // With no mode given, the all-adverts mode is written into the arguments so that every
        // later read sees it. This branch calls loadPage(true); the other branch calls
        // loadPage(false) and forces the list visible first.
        if (hasNoMode()) {
            setTitle(R.string.selling_items)

            // If the arguments are null, nothing is stored and later mode reads still see no mode.
            arguments?.putInt(AdvertLoader.BUNDLE_MODE, AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS)

            loadPage(true)

            (parentToolbarFragment as MyMarketHomeFragment?)?.syncUI()

        } else {
            mRecyclerView?.visibility = View.VISIBLE
            loadPage(false)
        }

        // Picking a location only updates the filter's location, the dialog's marked name and the
        // selector label. No reload happens here; the choice is sent to the server when b_start
        // saves the profile.
        locationDialog = SheetLocationsDialog(context!!, mApi, AbsPagedListDialogWrapper.OnItemSelected { position, locationModel ->
            mSelectedFilter?.location = OptionModel(locationModel.id, locationModel.name)

            locationDialog.setSelected(locationModel.name)
            tvLocationSelectorName.text = locationModel.name
        })

        // Runs after the dialog exists, because the location loader's success handler calls
        // locationDialog.initData.
        preloadLocations()
        initCategoryList()
        initFiltersList()
    }

    /**
     * A category tap writes the chosen id and name into the existing category object and clears
     * the subcategory. It then reports the category to the parent as option 2, redraws the chips
     * and reloads the list.
     */
    private fun initCategoryList() {
        rvCategories?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        categoryAdapter = CategoryAdapter2(context, mPicasso, object : BaseRecyclerAdapter.OnItemClick {
            override fun onClick(holder: RecyclerView.ViewHolder) {
                // A holder that is being removed reports NO_POSITION (-1), which must not be used
                // as an index.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                val model = categoryAdapter?.getItemByIndex(holder.adapterPosition)!!
                categoryAdapter?.setSelected(model.id)

                mSelectedFilter?.category?.title = model.name
                mSelectedFilter?.category?.id = model.id

                // The old subcategory belongs to the previous category. If kept, prepareSearchArgs
                // would send its subcategoryId and drop the new categoryId.
                mSelectedFilter?.subCategory?.id = -1
                mSelectedFilter?.category?.let { passFilterOption(2, it) }

                fillSelected()

                loadPage(true);
            }

            override fun onLongClick(viewHolder: RecyclerView.ViewHolder): Boolean {
                return false
            }
        })

        // Highlights the current, possibly restored, category. The !! throws if mSelectedFilter is
        // null at this point.
        categoryAdapter?.setSelected(mSelectedFilter?.category!!.id);

        rvCategories?.adapter = categoryAdapter
    }

    private fun initFiltersList() {
        rvFilters?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // Each chip is a removable filter, and tapping one clears it through removeFilterItem.
        filtersAdapter = FiltersAdapter(context, object : BaseRecyclerAdapter.OnItemClick {
            override fun onClick(holder: RecyclerView.ViewHolder) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                val model = filtersAdapter?.getByIndex(holder.adapterPosition)!!

                removeFilterItem(model)
            }

            override fun onLongClick(viewHolder: RecyclerView.ViewHolder): Boolean {
                return false
            }
        })
        rvFilters?.adapter = filtersAdapter

        updateFiltersList()
    }

    // Option types: 1 - location, 2 - sub category, 3 - search text
    private fun removeFilterItem(option: OptionListModel) {
        // Clearing a filter means an id of -1 plus the matching "all" title, so the next
        // updateFiltersList leaves out its chip. For example, a location chip for id 7 becomes id
        // -1 with the all-locations title and then disappears. Type 3 goes to onQueryReset, which
        // itself reloads and redraws before the two calls below run.
        when (option.type) {
            2 -> {
                mSelectedFilter?.subCategory?.id = -1
                mSelectedFilter?.subCategory?.title = getString(R.string.frg_filters_sort_all)
            }
            1 -> {
                mSelectedFilter?.location?.id = -1
                mSelectedFilter?.location?.title = getString(R.string.frg_advert_list_all_location)
            }
            3 -> {
                onQueryReset()
            }
        }
        updateFiltersList()

        loadPage(true)
    }

    /**
     * Brings the category highlight and the chip row in line with mSelectedFilter. When there is
     * no filter, only the highlight is cleared with -1.
     */
    private fun fillSelected() {
        if (mSelectedFilter != null) {
            categoryAdapter?.setSelected(mSelectedFilter!!.category.id)
            updateFiltersList()
        }

        if (mSelectedFilter == null) {
            categoryAdapter?.setSelected(-1)
        }
    }

    /**
     * Builds the chips in a fixed order: location (type 1), subcategory (type 2), then search text
     * (type 3, id 0). For example, location 5, subcategory -1 and search "bike" give two chips,
     * types 1 and 3, and the row is shown. With no chips the row is hidden. A location whose
     * enabled flag is null counts as enabled.
     */
    private fun updateFiltersList() {
        val list = ArrayList<OptionListModel>()
        if (mSelectedFilter?.location?.id != -1)
            list.add(OptionListModel(1, mSelectedFilter?.location?.id!!,
                    mSelectedFilter?.location?.title!!, mSelectedFilter?.location?.enabled ?: true))


        if (mSelectedFilter?.subCategory?.id != -1)
            list.add(OptionListModel(2, mSelectedFilter?.subCategory?.id!!,
                    mSelectedFilter?.subCategory?.title!!))

        // Null and empty search text are treated the same way and get no chip.
        if (mSearchText != null && mSearchText != "") {
            list.add(OptionListModel(3, 0, mSearchText!!))
        }


        filtersAdapter?.setCollection(list)
        filtersAdapter?.notifyDataSetChanged()

        if (list.size > 0) {
            rvFilters?.visibility = View.VISIBLE
        } else {
            rvFilters?.visibility = View.GONE
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    // True when no mode was passed in the arguments
    private fun hasNoMode(): Boolean {
        // A missing key, a stored 0 and missing arguments all count as "no mode".
        val mode = arguments?.getInt(AdvertLoader.BUNDLE_MODE, 0) ?: 0

        return mode == 0
    }

    override fun showList() {
        mEmptyContainer?.visibility = View.GONE

        showRecyclerView()
    }

    private fun showRecyclerView() {
        mRecyclerView?.visibility = View.VISIBLE
    }

    /**
     * Both the empty message and the list stay visible in the empty state.
     */
    override fun showEmpty() {
        super.showEmpty()

        mEmptyContainer?.visibility = View.VISIBLE

        showRecyclerView()
    }

    /**
     * Chooses the data source and sets the title from the mode. Any mode not matched, including 0
     * from a missing key or null from missing arguments, falls to the all-buy-requests source.
     */
    override fun getDataSource(initialList: List<AdvertModel>, initPageArg: SearchablePageArgs): AbsPaginationDataSource<AdvertModel, SearchablePageArgs> {
        val mode: Int? = arguments?.getInt(AdvertLoader.BUNDLE_MODE)

        return when (mode) {
            AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS -> {
                setTitle(R.string.frg_advert_list_all_adverts)
                AdvertDataSource(mApi, initialList, initPageArg, context)
            }

            AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS -> {
                setTitle(R.string.frg_advert_list_my_adverts)
                MyAdvertDataSource(mApi, initialList, initPageArg)
            }
            AdvertLoader.BUNDLE_MODE_LOAD_FAVORITE_ADVERTS -> {
                setTitle(R.string.frg_advert_list_favorite_adverts)
                FavoriteDataSource(mApi, initialList, initPageArg, context)
            }
            AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS -> {
                setTitle(R.string.frg_advert_list_my_buy_requests)
                MyBuyRequestsDataSource(mApi, initialList, initPageArg)
            }
            else -> {
                setTitle(R.string.frg_advert_list_all_buy_requests)
                BuyRequestsDataSource(mApi, initialList, initPageArg)
            }
        }

    }

    /**
     * Builds the click handlers and picks the adapter and layout by mode. Both buy-request modes
     * get a single-column linear list, and every other mode gets a two-column grid. The adapter is
     * kept in advertsAdapter and also returned to the base class.
     */
    override fun getAdapter(): PagedListAdapter<AdvertModel, *> {
            val itemClick: BaseRecyclerAdapter.OnItemClick = object : BaseRecyclerAdapter.OnItemClick {
                override fun onClick(holder: RecyclerView.ViewHolder) {
                    mAdapter?.let {
                        // The item is looked up in a snapshot of the current paged list by holder
                        // position. A placeholder entry is null, and then the tap does nothing.
                        it.currentList?.snapshot()?.let { list ->
                            val item: AdvertModel? = list.get(holder.adapterPosition)

                            item?.let {
                                val intent = Intent(context, ActivityFragmentJongler::class.java)
                                val bundle = Bundle()
                                bundle.putParcelable(ViewAdvertFragment.ADVERT, item)
                                intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_CLASS, ViewAdvertFragment::class.java.name)
                                intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_ARGUMENTS, bundle)
                                // Request code 1000 is matched in onActivityResult, which reloads
                                // the list when the result is RESULT_OK.
                                startActivityForResult(intent, 1000)
                            }
                        }
                    }

                }

                override fun onLongClick(holder: RecyclerView.ViewHolder): Boolean {
                    return false
                }
            }

            val advertClickListener: AdvertDataAdapter.AdvertClickListener = object : AdvertDataAdapter.AdvertClickListener {
                override fun clickShare(item: AdvertModel) {
                    prepareShare(item)
                }

                // For the owner's items and for the "my" modes, the tap sends the user to the
                // parent's message list. Otherwise the advert details are loaded first, and the
                // chat opens from onLoadSuccess through openMessages.
                override fun clickMessages(item: AdvertModel) {
                    val mode = arguments?.getInt(AdvertLoader.BUNDLE_MODE) ?: 0


                    if (item.isOwner || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS) {

                        parentFragment?.let {
                            if (it is MyMarketHomeFragment)
                                it.openMyMessages()
                        }

                    } else {
                        openChatId = item.id
                        val arg = Bundle()
                        arg.putInt(AdvertDetailsLoader.BUNDLE_ID, openChatId)
                        arg.putInt(AdvertDetailsLoader.BUNDLE_MODE, item.mMode)
                        restartLoader(R.id.frg_view_advert_details, arg)
                    }

                }

                // The favourite change is sent through a loader, and its success reloads the whole
                // list.
                override fun clickFavorite(id: Int, favorite: Boolean) {
                    val args = Bundle()
                    args.putBoolean(UpdateFavoriteLoader.BUNDLE_ADD, favorite)
                    args.putInt(UpdateFavoriteLoader.BUNDLE_ID, id)

                    restartLoader(R.id.loader_update_favorite, args)
                }
            }
            val mode: Int = arguments?.getInt(AdvertLoader.BUNDLE_MODE) ?: 0

            if (mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS) {
                mRecyclerView?.layoutManager = LinearLayoutManager(context)
                advertsAdapter = BuyRequestDataAdapter(context, mPicasso, mode, itemClick, advertClickListener)
            } else {
                mRecyclerView?.layoutManager = GridLayoutManager(context, 2)
                advertsAdapter = AdvertDataAdapter(context, mPicasso, mode, itemClick, advertClickListener)
            }

            return advertsAdapter
        }

    override val avatarUrl: String
        get() = "https://market.example/api/v1/web/api/market/profile/picture/load"

    /**
     * Fills the share template with the title, the price as text and the body, then starts a
     * plain-text ACTION_SEND.
     */
    private fun prepareShare(advert: AdvertModel) {
        val shareText: String = getString(R.string.frg_view_advert_share_template_advert,
                advert.title,
                advert.price.toString(),
                advert.text)

        val sendIntent: Intent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    // Both modes are advert modes (1..3) or both are not
    fun equalsMode(mode: Int): Boolean {
        // Example: with a stored mode of 2, a call with 3 gives true == true, so true, and a call
        // with 5 gives true == false, so false. A missing mode reads as 0, which falls outside
        // 1..3.
        val firstMode = arguments?.getInt(AdvertLoader.BUNDLE_MODE) ?: 0

        val firstModeFlag = firstMode in (1..3)
        val secondModeFlag = mode in (1..3)

        return firstModeFlag == secondModeFlag
    }

    /**
     * Maps each loader id to its loader. Every loader gets mApi and mTokenDispatcher, the
     * profile-save loader also gets mProfileProxy, and an unknown id returns null.
     */
    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        return when (id) {
            R.id.loader_load_content -> {
                Log.d("DEBUG_RELOAD", "args: " + args)
                AdvertLoader(context!!, args, mApi, mTokenDispatcher)
            }
            R.id.loader_category -> CategoryLoader(context!!, args, mApi, mTokenDispatcher)
            R.id.loader_location -> LocationLoader(context!!, args, mApi, mTokenDispatcher)
            R.id.loader_save_profile -> ProfileSaveLoader(context!!, args, mApi, mProfileProxy, mTokenDispatcher)
            R.id.loader_update_favorite -> UpdateFavoriteLoader(context!!, args, mApi, mTokenDispatcher)
            R.id.frg_view_advert_details -> AdvertDetailsLoader(context!!, args, mApi, mTokenDispatcher)
            else -> return null
        }
    }

    /**
     * Dispatches on the loader id. The content result leads to the category load, the location
     * result seeds the dialog, and the category result fills the strip. A profile save reloads
     * categories and the list, a favourite update reloads the list, and a details result opens the
     * chat.
     */
    override fun onLoadSuccess(loader: Loader<*>, data: Any?) {
        super.onLoadSuccess(loader, data)

        val id = loader.id

        if (id == R.id.loader_load_content) {

            // Stops the pull-to-refresh spinner. The view!! requires the view to still exist.
            val strRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.strRefresh)

            strRefresh.isRefreshing = false

            val model = getData(data) as AdvertWrapperModel

            // With no profile in the result, the location page is shown and the parent bars are
            // hidden. Categories are not loaded until b_start saves a profile.
            if (model.mProfile == null) {
                flLocationPage?.visibility = View.VISIBLE
                showToolbarParent(false)
            } else {

                // Keeps the adapter's mode in step with the arguments, which onActivityCreated may
                // have rewritten.
                advertsAdapter.mMode = arguments?.getInt(AdvertLoader.BUNDLE_MODE) ?: 0

                val bundle = Bundle()
                // The profile's location is adopted only when no location is chosen (-1), so an
                // explicit choice is not overwritten.
                if (mSelectedFilter?.location?.id == -1)
                    model.mProfile?.let { updateProfile(it) }
                fillSelected()

                // The category request asks for 20 items per page. prepareArguments adds the mode,
                // search text and the chosen filter ids.
                bundle.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
                prepareArguments(bundle)

                restartLoader(R.id.loader_category, bundle)
            }
        } else if (id == R.id.loader_location) {
            val model = getData(data) as BasePaginationModel<*>

            // The collection is read only after moveToCollection has been called.
            model.moveToCollection()

            val args = SearchablePageArgs()
            args.pageSize = 20
            // Gives the dialog the first page, with arguments set to 20 items per page for later
            // pages.
            locationDialog.initData(model.collection as MutableList<LocationModel>, args)
        } else if (id == R.id.loader_category) {
            val model = getData(data) as BasePaginationModel<*>

            model.moveToCollection()

            val args = SearchablePageArgs()

            // Calling toString on a nullable Int gives "-1" when no location is chosen and "null"
            // when there is no filter.
            args.locationId = mSelectedFilter?.location?.id.toString()
            args.pageSize = 20

            categoryAdapter?.initData(model.collection as MutableList<CategoryModel>, args, mApi)
        } else if (id == R.id.loader_save_profile) {
            // The loading state started in onLoaderDataLoading is ended first, on success here and
            // on failure in onLoadError.
            showContent()

            val profile: Profile = getData(data) as Profile

            // The saved profile's location becomes the filter location, with a null name turned
            // into an empty title. updateProfile then also marks it not enabled.
            mSelectedFilter?.location?.title = profile.location ?: ""
            mSelectedFilter?.location?.id = profile.locationId

            updateProfile(profile)

            val bundle = Bundle()

            bundle.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)

            prepareArguments(bundle)

            restartLoader(R.id.loader_category, bundle)

            view?.let { Snackbar.make(it, R.string.frg_advert_list_profile_saved, Snackbar.LENGTH_LONG).show() }

            loadPage(true)

            // The save loader is reset by its id once its result has been handled.
            resetLoader(loader.id)
        } else if (id == R.id.loader_update_favorite) {
            loadPage(true)
        } else if (id == R.id.frg_view_advert_details) {
            // The details result is assumed to be an AdvertModel. openMessages ignores it unless a
            // chat is pending.
            openMessages(data as AdvertModel)
        }
    }


    /**
     * The parent's bottom bar and toolbar are always shown or hidden together.
     */
    private fun showToolbarParent(status: Boolean) {
        mHomeFragment?.showBottomBar(status)
        mHomeFragment?.showToolbar(status)
    }

    /**
     * Clearing openChatId before starting the chat means a second details result does nothing
     * until another message tap.
     */
    private fun openMessages(advertDetails: AdvertModel) {
        if (openChatId == 0) return
        openChatId = 0

        val conversation = ConversationModel(advertDetails)

        val arg = Bundle()
        arg.putParcelable(ChatFragment.BUNDLE_CONVERSATION_MODEL, conversation)

        startActivity(ActivityFragmentJongler.openFragment(context, ChatFragment::class.java, arg))
    }

    /**
     * Asks the parent to reload its profile data and copies the profile's location into the
     * filter. Setting enabled to false marks the location chip as coming from the profile;
     * onRunFiltering sets it back to true.
     */
    private fun updateProfile(profile: Profile) {
        (parentToolbarFragment as MyMarketHomeFragment?)?.reloadProfileData()

        mSelectedFilter?.location?.id = profile.locationId
        mSelectedFilter?.location?.title = profile.location ?: ""
        mSelectedFilter?.location?.enabled = false
    }

    /**
     * Only two failures are acted on. A category error with code 201 opens the location dialog and
     * resets that loader, and a profile-save failure ends the loading state.
     */
    override fun onLoadError(loader: Loader<*>?, data: Any?) {
        super.onLoadError(loader, data)

        val id = loader?.id

        if (id != null && id == R.id.loader_location) {

        } else if (id != null && id == R.id.loader_category) {

            val model = getData(data) as BaseResultModel<CategoryModel>

            if (model.errorCode == 201) {
                locationDialog.show()

                resetLoader(id)
            }
        } else if (id != null && id == R.id.loader_save_profile) {
            showContent()
        }
    }

    /**
     * The loading indicator is shown only for the profile save, and showContent in the success and
     * error handlers hides it again.
     */
    override fun onLoaderDataLoading(id: Int, loader: Loader<*>) {
        super.onLoaderDataLoading(id, loader)

        if (id == R.id.loader_location) {

        } else if (id == R.id.loader_category) {

        } else if (id == R.id.loader_save_profile) {
            showLoader()
        }
    }

    override fun onLoaderReseted(loader: Loader<*>?) {

    }

    /**
     * Turns the filter into page arguments, sending only ids other than -1. A chosen subcategory
     * replaces the category. For example, category 4 with subcategory 9 gives a null categoryId
     * and a subcategoryId of "9".
     */
    override fun prepareSearchArgs(searchArg: SearchablePageArgs) {
        if (mSelectedFilter != null) {
            if (mSelectedFilter?.category?.id != -1) {
                searchArg.categoryId = mSelectedFilter?.category?.id.toString()
            }
            if (mSelectedFilter?.subCategory?.id != -1) {
                searchArg.categoryId = null
                searchArg.subcategoryId = mSelectedFilter?.subCategory?.id.toString()
            }
            if (mSelectedFilter?.location?.id != -1) {
                searchArg.locationId = mSelectedFilter?.location?.id.toString()
            }

            // Always assigned, so a null search text clears any earlier search.
            searchArg.search = mSearchText

            // Sort ids map as follows: 0 is date descending, 1 is date ascending, 2 is price
            // descending and 3 is price ascending.
            if (mSelectedFilter!!.sortBy.id != -1) {
                val criteria = SortCriteria()
                when (mSelectedFilter!!.sortBy.id) {
                    0 -> {
                        criteria.entityFieldName = "date"
                        criteria.sortAscending = false
                    }
                    1 -> {
                        criteria.entityFieldName = "date"
                        criteria.sortAscending = true
                    }
                    2 -> {
                        criteria.entityFieldName = "price"
                        criteria.sortAscending = false
                    }
                    3 -> {
                        criteria.entityFieldName = "price"
                        criteria.sortAscending = true
                    }
                }
                searchArg.sortCriteria = criteria
            }

        }
    }

    override fun createArg(): SearchablePageArgs {
        return SearchablePageArgs()
    }

    /**
     * Builds loader arguments from the fragment arguments, using all-adverts as the default mode.
     * It also reloads mSearchText from the arguments, which makes the stored search text the
     * source of truth. Filter ids of -1 are left out, and the sort is sent as the raw sort id.
     * Without arguments, nothing is added.
     */
    override fun prepareArguments(args: Bundle) {
        val arguments = arguments
        if (arguments != null) {
            args.putInt(AdvertLoader.BUNDLE_MODE, arguments.getInt(AdvertLoader.BUNDLE_MODE, AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS))
            mSearchText = arguments.getString(BUNDLE_SEARCH_VIEW_STATE_TEXT)


            if (mSearchText != null)
                args.putString(BasePaginationLoader.BUNDLE_SEARCH, mSearchText)

            if (mSelectedFilter != null) {
                if (mSelectedFilter!!.category.id != -1)
                    args.putInt(BasePaginationLoader.BUNDLE_CATEGORY_ID, mSelectedFilter!!.category.id)
                if (mSelectedFilter!!.subCategory.id != -1)
                    args.putInt(BasePaginationLoader.BUNDLE_SUBCATEGORY_ID, mSelectedFilter!!.subCategory.id)
                if (mSelectedFilter!!.location.id != -1)
                    args.putInt(BasePaginationLoader.BUNDLE_LOCATION_ID, mSelectedFilter!!.location.id)
                if (mSelectedFilter!!.sortBy.id != -1)
                    args.putInt(BasePaginationLoader.BUNDLE_SORT_FIELD, mSelectedFilter!!.sortBy.id)
            }
        }
    }

    /**
     * Only an OK result for request 1000 is handled here: the list is reloaded and any forward
     * value is stored. The move to messages waits until onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == 1000) {
            loadPage(true)
            forward = data?.getIntExtra(ViewAdvertFragment.BUNDLE_FORWARD, -1) ?: -1
        }
    }

    /**
     * -1 means no forward was requested. Any other value sends the user to the message list on the
     * next onResume.
     */
    private var forward: Int = -1

    /**
     * Opens the parent's message list once and then clears the flag, so later resumes do not open
     * it again.
     */
    override fun onResume() {
        super.onResume()
        if (forward != -1) {
            parentFragment?.let {
                if (it is MyMarketHomeFragment)
                    it.openMyMessages()
            }
            forward = -1
        }
    }

    /**
     * The query is stored in the arguments as well, because prepareArguments reads mSearchText
     * back from there on the next load.
     */
    override fun onQuery(query: String) {
        mSearchText = query
        arguments?.putString(BUNDLE_SEARCH_VIEW_STATE_TEXT, mSearchText)

        loadPage(true)

        updateFiltersList()
    }

    /**
     * Clears the query in both places before reloading, for the same reason as in onQuery.
     */
    override fun onQueryReset() {
        arguments?.putString(BUNDLE_SEARCH_VIEW_STATE_TEXT, null)
        mSearchText = null
        loadPage(true)

        updateFiltersList()
    }

    /**
     * A fresh FilterModel replaces the old one, and the screen is redrawn and reloaded from it.
     */
    override fun onFilterReset() {
        mSelectedFilter = FilterModel()
        fillSelected()

        loadPage(true)
    }

    /**
     * The given model is used as the filter itself, not a copy. Its location is marked enabled,
     * unlike one taken from the profile.
     */
    override fun onRunFiltering(filters: FilterModel) {
        mSelectedFilter = filters

        mSelectedFilter?.location?.enabled = true

        fillSelected()

        loadPage(true)
    }

    override fun onRestore(filters: FilterModel) {

    }

    override fun requestFilterState() {

    }


    /**
     * Handles failures reported as result models. Code 201 from the filter-category loader opens
     * the location dialog with cancelling turned off, and a content failure stops the refresh
     * spinner.
     */
    override fun onError(loader: Loader<*>, resultModel: BaseResultModel<*>) {
        val id = loader.id

        if (id == R.id.loader_filters_category) {

            if (resultModel.errorCode == 201) {
                locationDialog.mAllowCancel = false
                locationDialog.show()

                resetLoader(loader.id)
            }
        } else if (id == R.id.loader_load_content) {
            val strRefresh = view!!.findViewById<SwipeRefreshLayout>(R.id.strRefresh)

            strRefresh.isRefreshing = false
        }
    }

    override fun getFilterModel(): FilterModel? = mSelectedFilter

    override fun allowSave(): Boolean {
        return false
    }

    override fun allowFilters(): Boolean {
        return checkAllowFilters()
    }

    override fun allowSearch(): Boolean {
        return checkAllowSearch()
    }

    /**
     * getInt returns -1 only when the key is missing, so back is refused only when arguments exist
     * without a mode. Missing arguments give null and allow it.
     */
    override fun allowBack(): Boolean {
        val mode = arguments?.getInt(AdvertLoader.BUNDLE_MODE, -1)

        return mode == null || mode != -1
    }

    /**
     * Adding uses the same modes as search, so favourites get no add action.
     */
    override fun allowAdd(): Boolean {
        return getSearchAndFilterStatus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved under the "SELECTED" key that onActivityCreated reads back.
        outState.putParcelable("SELECTED", mSelectedFilter)
    }

    /**
     * Dispatches the three view clicks wired in onViewCreated.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_location_selector -> locationDialog.show()
            R.id.ib_close_select_location ->
                activity?.finish()
            // Starting hides the location page, shows the parent bars again and saves the chosen
            // location to the profile. The save result then loads categories and the list.
            R.id.b_start -> {
                flLocationPage?.visibility = View.GONE
                showToolbarParent(true)

                fillSelected()
                if (mSelectedFilter?.location != null) {
                    val bundle = Bundle()

                    bundle.putInt(ProfileSaveLoader.BUNDLE_LOCATION, mSelectedFilter?.location!!.id)

                    restartLoader(R.id.loader_save_profile, bundle)
                }
            }
        }
    }

    override fun clickAdd() {
        addNewElement()
    }


    /**
     * All-adverts and my-adverts modes create an advert, and every other mode, favourites
     * included, creates a buy request. The profile name and number are filled in only when the
     * parent is the home fragment.
     */
    private fun addNewElement() {
        val dialogCreate: CreateAdvertStageDialogFragment = CreateAdvertStageDialogFragment()
        val arguments = Bundle()
        dialogCreate.arguments = arguments

        val mode = getArguments()?.getInt(AdvertLoader.BUNDLE_MODE)
        arguments.putInt(CreateAdvertStageDialogFragment.BUNDLE_ENTITY_TYPE,
                if (mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS)
                    AdvertModel.MODE_ADVERT
                else
                    AdvertModel.MODE_BUY_REQUEST)

        parentFragment?.let {
            if (it is MyMarketHomeFragment) {
                arguments.putString(CreateAdvertStageDialogFragment.BUNDLE_NAME, it.getProfileName())
                arguments.putString(CreateAdvertStageDialogFragment.BUNDLE_NUMBER, it.getNumber())
            }
        }

        dialogCreate.show(childFragmentManager, "create-advert")
    }

    /**
     * Same navigation as the adapter's item click: open ViewAdvertFragment with request code 1000.
     */
    override fun onClick(holder: RecyclerView.ViewHolder) {
        super.onClick(holder)

        mAdapter?.let {
            it.currentList?.snapshot().let { list ->
                val item: AdvertModel? = list?.get(holder.adapterPosition)

                item?.let {
                    val intent = Intent(context, ActivityFragmentJongler::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable(ViewAdvertFragment.ADVERT, item)
                    intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_CLASS, ViewAdvertFragment::class.java.name)
                    intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_ARGUMENTS, bundle)
                    startActivityForResult(intent, 1000)
                }
            }
        }
    }

    private fun getSearchAndFilterStatus(): Boolean {
        return checkAllowSearch()
    }

    /**
     * Search is allowed in the four list modes and not for favourites.
     */
    private fun checkAllowSearch(): Boolean {
        val mode = arguments?.getInt(AdvertLoader.BUNDLE_MODE)
        return mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS
    }

    /**
     * Filters are allowed in the same four modes plus favourites.
     */
    private fun checkAllowFilters(): Boolean {
        val mode = arguments?.getInt(AdvertLoader.BUNDLE_MODE)
        return mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS || mode == AdvertLoader.BUNDLE_MODE_LOAD_FAVORITE_ADVERTS
    }

    /**
     * startLoader is used here, whereas the other loads in this class use restartLoader. The
     * result fills the location dialog in onLoadSuccess.
     */
    private fun preloadLocations() {
        val bundle = Bundle()
        bundle.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
        startLoader(R.id.loader_location, bundle)
    }

    /**
     * Passes the chosen option to the parent's filter state. The category strip uses option id 2.
     */
    private fun passFilterOption(id: Int, option: OptionModel) {
        (parentToolbarFragment as MyMarketHomeFragment?)?.selectFilter(id, option)
    }

    /**
     * A finished publish reloads the list so the new item can appear.
     */
    override fun onSuccessPublish() {
        loadPage(true)
    }

    override fun onErrorPublish() {

    }
}
