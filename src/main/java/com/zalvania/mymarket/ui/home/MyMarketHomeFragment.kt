/*
 * Hosts a home screen that keeps one child fragment in fragment_frame_layout and drives the
 * toolbar search item, the bottom app bar's filter and save items, the add button and the avatar
 * from whichever child is showing. Navigation choices and back presses go through openInMode,
 * openMyMessages, openNotifications and openEditProfile, each of which replaces the child and
 * calls lockFiltering with that child's allow flags. Search, filter and loader-error callbacks are
 * passed on to the current child only when it implements the matching interface. A profile loader
 * started in onActivityCreated fills mProfileModel, which the bottom-sheet navigation and the name
 * and number getters read. Unsubscribing goes through a confirm dialog and then two chained
 * network calls, and dependencies must be injected in onCreate before any of this runs.
 */
package com.zalvania.mymarket.ui.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.loader.content.Loader

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.CommonResponse
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.filter.FilterDataProvider
import com.zalvania.mymarket.filter.FilterableScreen
import com.zalvania.mymarket.filter.FiltersFragment
import com.zalvania.mymarket.filter.bar.FilterBottomSheetDialogFragment
import com.zalvania.mymarket.filter.model.FilterModel
import com.zalvania.mymarket.filter.model.OptionModel
import com.zalvania.mymarket.search.OnSearchListener
import com.zalvania.mymarket.ui.adverts.AdvertListFragment
import com.zalvania.mymarket.ui.adverts.loader.AdvertLoader
import com.zalvania.mymarket.ui.home.bar.HomeBottomSheetDialog
import com.zalvania.mymarket.ui.home.loader.UnsubscribeLoader
import com.zalvania.mymarket.ui.home.search.SearchFragment
import com.zalvania.mymarket.ui.mymessage.MyMessageFragment
import com.zalvania.mymarket.ui.notifications.NotificationsFragment
import com.zalvania.mymarket.ui.profile.ProfileFragment
import com.zalvania.mymarket.ui.profile.loader.ProfileLoader
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.zalvania.mymarket.utils.OnClickAddListener
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.jallania.corelib.db.AbsDb
import com.jallania.corelib.toolbar.ToolbarLoaderFragment
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Acts as a filter provider and filterable screen only by forwarding to the current child
 * fragment, so its filter state is whatever that child reports.
 */
class MyMarketHomeFragment : ToolbarLoaderFragment(), NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener, FilterDataProvider, FilterableScreen {
    /**
     * Set by inject(this) in onCreate, so reading this or any other injected field earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    protected lateinit var mApi: MyMarketRepository

    @Inject
    protected lateinit var mDb: AbsDb

    @Inject
    protected lateinit var mPicasso: Picasso

    @Inject
    protected lateinit var mTokenDispatcher: AbsTokenDispatcher

    @Inject
    protected lateinit var mProfileProxy: ProfileProxy

    private var mNavigation: NavigationView? = null
    private var mBottomAppBar: BottomAppBar? = null
    /**
     * Set in onActivityCreated together with mSearch, mFilters and mSave, and null before then, so
     * lockFiltering and showBottomBar do nothing if they are called earlier.
     */
    private var bAdd: FloatingActionButton? = null
    private var mSearch: MenuItem? = null
    private var mFilters: MenuItem? = null
    private var mSave: MenuItem? = null
    private var mMyMessage: TextView? = null
    private var mLocation: TextView? = null
    private var mUserName: TextView? = null
    /**
     * Holds the most recent bottom sheet; openInMode and openMyMessages dismiss it after switching
     * the child.
     */
    private var navBar: HomeBottomSheetDialog? = null
    /**
     * Null while the profile loader runs and until a profile arrives, so the bottom sheet and the
     * getters fall back to empty strings.
     */
    private var mProfileModel: Profile? = null
    private var mProfileLoader: View? = null
    /**
     * The wait dialog, shared by the loader-based and the callback-based unsubscribe paths; each
     * path stores a new dialog here and later dismisses it.
     */
    private var mUnsubscribe: AlertDialog? = null
    private var mDialConfirmSubscr: AlertDialog? = null


    override fun getLayout(): Int {
        return R.layout.frg_my_market_home
    }

    /**
     * The injector is looked up by id and cast to MyMarketComponent, which throws
     * ClassCastException if a component of another type is registered under that id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (InjectorRepo.getInstance().findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)
    }

    /**
     * Builds the toolbar and bottom-bar menus, wires their clicks, picks or restores the child
     * fragment and then starts the profile loader, whose result arrives in onLoaderDataLoading and
     * onLoadDataFinished.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showContent()
        showBackBtn(false)
        mToolbar?.inflateMenu(R.menu.menu_search)
        val search = mToolbar?.menu?.findItem(R.id.action_search)
        // mIsIconified being false means the search view was open, so it is expanded again and its
        // text is put back without being submitted.
        if (!mIsIconified) {
            search?.expandActionView()
            mSearchView.setQuery(mSearchText, false)
        }
        mSearch = search

        mBottomAppBar = view?.findViewById(R.id.frg_my_market_home_app_bar)
        mBottomAppBar?.replaceMenu(R.menu.menu_my_market_home_bottom)
        mFilters = mBottomAppBar?.getMenu()?.findItem(R.id.menu_my_market_home_bottom_filters)
        mSave = mBottomAppBar?.getMenu()?.findItem(R.id.menu_my_market_home_bottom_save)
        bAdd = view?.findViewById(R.id.b_add)
        // Each tap builds a new bottom sheet from the current profile, so before the profile loads
        // it shows an empty name and location.
        mBottomAppBar?.setNavigationOnClickListener {
            navBar = HomeBottomSheetDialog()
            val bundle = Bundle()
            bundle.putString(HomeBottomSheetDialog.BUNDLE_NAME, mProfileModel?.name ?: "")
            bundle.putString(HomeBottomSheetDialog.BUNDLE_LOCATION, mProfileModel?.location ?: "")
            navBar?.apply {
                arguments = bundle
                show(this@MyMarketHomeFragment.childFragmentManager, "nav_bar")
            }


        }

        // Filters consumes the click. Save asks the current child to save when it is a
        // NavigationMemberable and still returns false.
        mBottomAppBar?.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(p0: MenuItem?): Boolean {
                when (p0?.itemId) {
                    R.id.menu_my_market_home_bottom_filters -> {
                        val dialog = FilterBottomSheetDialogFragment()
                        dialog.show(childFragmentManager, "filters")
                        return true
                    }
                    R.id.menu_my_market_home_bottom_save -> {
                        val fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
                        if (fragment != null) {
                            if (fragment is NavigationMemberable) {
                                fragment.forceSave()
                            }
                        }

                        return false
                    }
                }
                return false
            }

        })

        // Toolbar item clicks are handled by onMenuItemClick further down.
        mToolbar.setOnMenuItemClickListener(this)

        mNavigation?.setNavigationItemSelectedListener(this)
        mNavigation?.menu?.findItem(R.id.menu_my_market_home_my_messages)

        mMyMessage?.apply {
            gravity = Gravity.CENTER_VERTICAL
            setTypeface(null, Typeface.BOLD)
            setTextColor(this@MyMarketHomeFragment.resources.getColor(R.color.colorAccentMarket))
        }

        // Only on first creation is the default advert list added, with an empty arguments bundle,
        // so onBackPress reads BUNDLE_MODE as 0 for it; after recreation the fragment manager
        // restores the child and syncUI rebuilds the bar state from it.
        if (savedInstanceState == null) {
            val fragment = AdvertListFragment()
            val fragment2 = FiltersFragment()
            refreshAvatar(fragment.avatarUrl)
            fragment2.arguments = Bundle()
            fragment.arguments = Bundle()
            refreshAvatar(fragment.avatarUrl)
            childFragmentManager.beginTransaction().add(R.id.fragment_frame_layout, fragment).commit()
            // commit() runs later, so the flags are read from the new instance before it is
            // attached.
            lockFiltering(
                fragment.allowSearch(),
                fragment.allowFilters(),
                fragment.allowSave(),
                fragment.allowAdd()
            )
        } else {
            syncUI()
        }
        // The add button does nothing unless the current child implements OnClickAddListener.
        view?.findViewById<FloatingActionButton>(R.id.b_add)?.setOnClickListener {
            val fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
            if (fragment is OnClickAddListener) {
                fragment.clickAdd()
            }
        }
        startLoader(R.id.frg_profile_load_profile, null)

    }

    /**
     * Titles go to the layout's own tvToolbarTitle view rather than to the Toolbar's built-in
     * title, and nothing happens once the view is gone.
     */
    override fun setTitle(title: CharSequence?) {
        view?.findViewById<TextView>(R.id.tvToolbarTitle)?.text = title

    }

    override fun setTitle(title: Int) {
        view?.findViewById<TextView>(R.id.tvToolbarTitle)?.setText(title)
    }

    /**
     * Detaches rather than removes the fragment tagged "search", so the instance stays in the
     * child fragment manager.
     */
    fun closeSearchBar() {
        val searchFragment = childFragmentManager.findFragmentByTag("search")
        if (searchFragment != null) {
            childFragmentManager.beginTransaction().detach(searchFragment).commit()
        }
    }

    /**
     * Rebuilds the avatar and bar state from the current child; an empty frame changes nothing,
     * and a child that is not a FilterableScreen hides search, filters, save and add through
     * lockFiltering's defaults.
     */
    fun syncUI() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        fragment?.let {
            if (fragment is FilterableScreen) {
                refreshAvatar(fragment.avatarUrl)
                lockFiltering(
                    fragment.allowSearch(),
                    fragment.allowFilters(),
                    fragment.allowSave(),
                    fragment.allowAdd()
                )
            } else {
                lockFiltering()
            }
        }
    }

    private fun prepareData() {
    }

    /**
     * Each broadcast received while the screen is resumed calls prepareData.
     */
    private val mBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            prepareData()
        }

    }

    override fun onResume() {
        super.onResume()
        prepareData()
        // Registered for this action string in onResume and unregistered in onPause, so the two
        // calls stay paired; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        context?.registerReceiver(mBroadcast, IntentFilter("SomnetFirebaseMessagingService"))
    }

    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(mBroadcast)
    }

    override fun onClick(v: View?) {


    }

    /**
     * The query reaches the child only when it implements OnSearchListener; otherwise it is
     * dropped.
     */
    fun onSearchText(query: String) {
        runSearch(query)
    }

    private fun runSearch(query: String) {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        fragment?.let {
            if (fragment is OnSearchListener) {
                fragment.onQuery(query)
            }
        }
    }

    /**
     * restartLoader drops any earlier result, so the profile is fetched again even when a loader
     * already finished.
     */
    fun reloadProfileData() {
        restartLoader(R.id.frg_profile_load_profile, null)
    }

    /**
     * Passes the reset to the child through cancelSearch, and only to an OnSearchListener.
     */
    fun onSearchReset() {
        cancelSearch()
    }

    private fun cancelSearch() {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        fragment?.let {
            if (fragment is OnSearchListener) {
                fragment.onQueryReset()
            }
        }
    }

    /**
     * Every flag defaults to false, so calling it with no arguments hides all four controls; with
     * (true, false, false, true) only the search item and the add button stay visible.
     */
    private fun lockFiltering(
        allowSearch: Boolean = false,
        allowFilters: Boolean = false,
        allowSave: Boolean = false,
        allowAdd: Boolean = false
    ) {
        mSearch?.isVisible = allowSearch
        mFilters?.isVisible = allowFilters
        mSave?.isVisible = allowSave
        // The add button uses GONE so it takes no space, while the menu items use isVisible.
        bAdd?.visibility = if (allowAdd) View.VISIBLE else View.GONE
    }

    /**
     * Returns null for an id it does not know, or when the fragment has no context.
     */
    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        var loader: Loader<*>? = null
        if (id == R.id.frg_profile_load_profile) {
            context?.let {
                loader = ProfileLoader(it, args, mApi, mProfileProxy, mTokenDispatcher)
            }

        } else if (id == R.id.loader_my_market_unsubscribe){
            context?.let {
                loader = UnsubscribeLoader(it,args,mApi,mTokenDispatcher)
            }
        }
        return loader
    }

    /**
     * The profile case clears the old model and shows the progress view; the unsubscribe case
     * shows a wait dialog and needs an attached context because of context!!.
     */
    override fun onLoaderDataLoading(id: Int, loader: Loader<*>?) {
        if (id == R.id.frg_profile_load_profile) {
            mProfileModel = null

            mProfileLoader?.visibility = View.VISIBLE
        }else if (id == R.id.loader_my_market_unsubscribe){
            mUnsubscribe = AlertDialog.Builder(context!!)
                .setTitle(R.string.unsubscribe)
                .setMessage(R.string.my_market_home_please_wait)
                .create()
            mUnsubscribe?.show()
        }


    }

    override fun onLoaderReseted(loader: Loader<*>?) {

    }

    /**
     * The progress view is hidden for every loader, not only the profile one.
     */
    override fun onLoadDataFinished(loader: Loader<*>?, data: Any?) {
        mProfileLoader?.visibility = View.GONE
        if (loader?.id == R.id.frg_profile_load_profile) {
            // A null result or null data leaves mProfileModel null, as onLoaderDataLoading left
            // it.
            val profile = (data as BaseResultModel<*>?)?.data as Profile?
            profile?.let {
                updateProfile(it)
                mProfileModel = profile
            }
        } else if (loader?.id == R.id.loader_my_market_unsubscribe){
            val result = data as BaseResultModel<*>?
            if (result != null){
                if (!TextUtils.isEmpty(result.result)){
                    val dataResult = result.result ?: ""
                    // Only a result equal to "ok" ignoring case, such as "OK" or "Ok", finishes
                    // the activity; any other result keeps the screen, and the dialog is dismissed
                    // either way.
                    if (dataResult.toLowerCase() == "ok"){
                        activity?.finish()
                    }
                }
            }
            mUnsubscribe?.dismiss()
        }
    }

    /**
     * The search item puts a SearchFragment into search_bar under the tag "search" that
     * closeSearchBar and onBackPress look for, and adds it to the back stack; false is returned
     * for every item, so no click is reported as handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_search) {

            val searchFragment = SearchFragment()
            childFragmentManager.beginTransaction().apply {
                replace(R.id.search_bar, searchFragment, "search")
                addToBackStack(null)
            }.commit()
        }
        return false
    }

    /**
     * Always returns true, so every navigation item, including those that finish the activity, is
     * reported as handled.
     */
    override fun onNavigationItemSelected(p0: MenuItem): Boolean {
        decodeAction(p0.itemId)
        return true
    }

    /**
     * Maps navigation ids to actions; an id with no branch is ignored.
     */
    private fun decodeAction(itemId: Int) {
        when (itemId) {
            R.id.menu_my_market_home_all_adverts -> {
                openInMode(AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS)
            }
            R.id.menu_my_market_home_all_buy_requests -> {
                openInMode(AdvertLoader.BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS)
            }
            R.id.menu_my_market_home_my_adverts -> {
                openInMode(AdvertLoader.BUNDLE_MODE_LOAD_MY_ADVERTS)
            }
            R.id.menu_my_market_home_my_messages -> {
                openMyMessages()
            }
            R.id.menu_my_market_home_my_requests -> {
                openInMode(AdvertLoader.BUNDLE_MODE_LOAD_MY_BUY_REQUESTS)
            }
            R.id.menu_my_market_home_my_favorites -> {
                openInMode(AdvertLoader.BUNDLE_MODE_LOAD_FAVORITE_ADVERTS)
            }
            R.id.menu_my_market_home_notification -> {
                openNotifications()
            }
            R.id.menu_my_market_home_back_to_selretia -> {
                activity?.finish()
            }
            // This item only opens the confirm dialog; the network calls start after the user
            // presses OK.
            R.id.menu_my_market_home_unsubscribe ->{
                unsubscribeFromMyMarketReq()
            }
        }
    }

    /**
     * Stores a new wait dialog in mUnsubscribe before the first request, and that same dialog is
     * dismissed by whichever callback ends the chain.
     */
    private fun unsubscribeMarket() {
        mUnsubscribe = AlertDialog.Builder(context!!)
            .setTitle(R.string.unsubscribe)
            .setMessage(R.string.my_market_home_please_wait)
            .create()
        mUnsubscribe?.show()

        // Two chained calls: the offer name is fetched first, then passed with the profile token
        // to vasUnsubscribe. The wait dialog is closed on failure of either call, an HTTP error
        // counting as one, or on a non-null second body. A reply that comes after the screen is
        // gone touches no view.
        mApi.getMarketOfferName().enqueue(object : Callback<BaseResultModel<String>> {
            override fun onFailure(call: Call<BaseResultModel<String>>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(requireContext(), "Something Went Wrong!", Toast.LENGTH_LONG).show()
                mUnsubscribe?.dismiss()
            }

            override fun onResponse(
                call: Call<BaseResultModel<String>>,
                response: Response<BaseResultModel<String>>
            ) {
                response.body()?.let {
                    // The offer name from the first body's data is sent with the profile token.
                    mApi.vasUnsubscribe(mProfileProxy.getToken(),it.data).enqueue(object : Callback<CommonResponse> {
                        override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                            if (!isAdded) return
                            Toast.makeText(requireContext(), "Something Went Wrong!", Toast.LENGTH_LONG).show()
                            mUnsubscribe?.dismiss()
                        }

                        override fun onResponse(
                            call: Call<CommonResponse>,
                            response: Response<CommonResponse>
                        ) {
                            if (!isAdded) return
                            response.body()?.let {
                                mUnsubscribe?.dismiss()
                                Toast.makeText(requireContext(),it.message,Toast.LENGTH_LONG).show()
                                // On success the server's message is shown and the activity's back
                                // handling runs, whereas the loader path finishes the activity
                                // directly.
                                requireActivity().onBackPressed()
                            } ?: onFailure(call, HttpException(response))
                        }
                    })
                } ?: onFailure(call, HttpException(response))
            }
        })
    }

    /**
     * Only request code 1000 with RESULT_OK reloads the profile; every other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            restartLoader(R.id.frg_profile_load_profile, null)
        }
    }

    /**
     * The message is the unsubscribe text formatted with the market's name; OK runs
     * unsubscribeMarket and Cancel only closes the dialog.
     */
    fun unsubscribeFromMyMarketReq(){
        val message = getString(
            R.string.un_subscription_my_market_text,
            getString(R.string.my_market)
        )

        mDialConfirmSubscr = AlertDialog.Builder(context!!)
            .setTitle(R.string.unsubscribe)
            .setMessage(message)
            .setPositiveButton(
                R.string.ok,
                DialogInterface.OnClickListener { dialogInterface, i -> unsubscribeMarket() }
            )
            .setNegativeButton(
                R.string.cancel,
                DialogInterface.OnClickListener { dialogInterface, i ->

                })
            .create()
        mDialConfirmSubscr?.show()

    }


    /**
     * Runs the loader-based unsubscribe, which goes through the unsubscribe branches of
     * onLoaderDataLoading and onLoadDataFinished.
     */
    private fun runUnsubscribeFromMarket() {
        restartLoader(R.id.loader_my_market_unsubscribe, null)
    }

    /**
     * Writes into the name and location views; while those are null this does nothing.
     */
    fun updateProfile(profile: Profile) {
        mUserName?.text = profile.name
        mLocation?.text = profile.location

    }

    /**
     * If messages are already showing, the child is kept and inConversation is ignored; otherwise
     * a new MyMessageFragment gets KEY_ID when it is given, and the bottom sheet is dismissed in
     * both cases.
     */
    fun openMyMessages(inConversation: Int? = null) {
        var fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (fragment !is MyMessageFragment) {
            fragment = MyMessageFragment()
            fragment.arguments = Bundle()
            inConversation?.let { fragment.arguments?.putInt("KEY_ID", it) }
            refreshAvatar(fragment.avatarUrl)
            lockFiltering(
                fragment.allowSearch(),
                fragment.allowFilters(),
                fragment.allowSave(),
                fragment.allowAdd()
            )
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_frame_layout, fragment)
                .commit()
        }
        navBar?.dismiss()
    }

    /**
     * Follows the same reuse-or-replace rule as openMyMessages but leaves the bottom sheet open.
     */
    private fun openNotifications() {
        var fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (fragment !is NotificationsFragment) {
            fragment = NotificationsFragment()
            fragment.arguments = Bundle()
            refreshAvatar(fragment.avatarUrl)
            lockFiltering(
                fragment.allowSearch(),
                fragment.allowFilters(),
                fragment.allowSave(),
                fragment.allowAdd()
            )
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_frame_layout, fragment)
                .commit()
        }

    }


    /**
     * Keeps an existing ProfileFragment, and otherwise swaps one in and sets the bars from its
     * flags.
     */
    fun openEditProfile() {
        var fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (fragment !is ProfileFragment) {
            fragment = ProfileFragment()
            fragment.arguments = Bundle()
            refreshAvatar(fragment.avatarUrl)
            lockFiltering(
                fragment.allowSearch(),
                fragment.allowFilters(),
                fragment.allowSave(),
                fragment.allowAdd()
            )
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_frame_layout, fragment)
                .commit()
        }

    }

    /**
     * A list already showing that equalsMode(mode) is reused: the mode is written into its
     * arguments, it is asked to loadPage(true), and save stays hidden whatever it allows. Any
     * other child is replaced by a new list that carries the mode in BUNDLE_MODE.
     */
    private fun openInMode(mode: Int) {
        val currentFragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (currentFragment is AdvertListFragment && currentFragment.equalsMode(mode)) {
            currentFragment.arguments?.putInt("BUNDLE_MODE", mode)
            refreshAvatar(currentFragment.avatarUrl)
            currentFragment.loadPage(true)
            mSearch?.isVisible = true
            lockFiltering(
                currentFragment.allowSearch(),
                currentFragment.allowFilters(),
                false,
                currentFragment.allowAdd()
            )
        } else {
            val fragment = AdvertListFragment()
            refreshAvatar(fragment.avatarUrl)
            val bundle = Bundle()
            bundle.putInt("BUNDLE_MODE", mode)
            fragment.arguments = bundle
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_frame_layout, fragment)
                .commit()
            lockFiltering(
                fragment.allowSearch(),
                fragment.allowFilters(),
                fragment.allowSave(),
                fragment.allowAdd()
            )
        }
        navBar?.dismiss()
    }

    /**
     * Needs the view to exist. A non-empty URL is loaded with Picasso, skipping both memory-cache
     * reads and writes so a changed image at the same URL is fetched again, with the account icon
     * for both placeholder and error; an empty or null URL shows the logo drawable, resolved with
     * the theme on Lollipop and above.
     */
    private fun refreshAvatar(avatarUrl: String?) {
        if (!TextUtils.isEmpty(avatarUrl)) {

            mPicasso.load(avatarUrl)
                .placeholder(R.drawable.ic_round_account_button_with_user_inside)
                .error(R.drawable.ic_round_account_button_with_user_inside)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(view?.findViewById<ImageView>(R.id.ivAvatar))

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view?.findViewById<CircleImageView>(R.id.ivAvatar)!!.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_img_logo_symbol,
                        context?.theme
                    )
                )
            } else {
                view?.findViewById<CircleImageView>(R.id.ivAvatar)!!.setImageDrawable(
                    resources.getDrawable(R.drawable.ic_img_logo_symbol)
                )
            }
        }
    }

    /**
     * Single option selections are ignored here; filtering reaches the child only through
     * onRunFiltering.
     */
    override fun selectFilter(id: Int, option: OptionModel) = Unit


    /**
     * These forwarding methods pass filters, resets and loader errors only to a current child that
     * is a FilterableScreen, and drop them otherwise.
     */
    override fun onRunFiltering(filters: FilterModel) {
        val fragmentById = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (fragmentById != null && fragmentById is FilterableScreen) {
            fragmentById.onRunFiltering(filters)
        }
    }

    override fun onFilterReset() {
        val fragmentById = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (fragmentById != null && fragmentById is FilterableScreen) {
            fragmentById.onFilterReset()
        }
    }

    override fun onError(loader: Loader<*>, resultModel: BaseResultModel<*>) {
        val fragmentById = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (fragmentById != null && fragmentById is FilterableScreen) {
            fragmentById.onError(loader, resultModel)
        }
    }

    override fun onRestore(filters: FilterModel) {

    }

    override fun requestFilterState() {

    }

    /**
     * Falls back to FilterableScreen's default when the frame is empty or its child is not
     * filterable.
     */
    override fun getFilterModel(): FilterModel? {
        val fragmentById = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
        if (fragmentById == null || fragmentById !is FilterableScreen) {
            return super<FilterableScreen>.getFilterModel()
        } else {
            return fragmentById.getFilterModel()
        }
    }

    /**
     * Both getters return an empty string until a profile has loaded.
     */
    fun getProfileName(): String {
        return mProfileModel?.name ?: ""
    }

    fun getNumber(): String {
        return mProfileModel?.phoneNumber ?: ""
    }

    /**
     * Returns false after closing a visible search bar or after switching back to a mode 0 list.
     * It returns true when the child is a list in the all-adverts or all-buy-requests mode, or
     * when the frame is empty; for example, with notifications showing, one press opens a mode 0
     * list and returns false.
     */
    override fun onBackPress(): Boolean {
        val searchFragment = childFragmentManager.findFragmentByTag("search")
        return if (searchFragment?.isVisible == true) {
            closeSearchBar()
            false
        } else {
            val fragment = childFragmentManager.findFragmentById(R.id.fragment_frame_layout)
            fragment?.let {
                if (fragment !is AdvertListFragment) {
                    openInMode(0)
                    return false
                } else {
                    val listMode = fragment.arguments?.getInt("BUNDLE_MODE") ?: 0

                    if (listMode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_ADVERTS || listMode == AdvertLoader.BUNDLE_MODE_LOAD_ALL_BUY_REQUESTS) {
                        return true
                    } else {
                        openInMode(0)
                        return false
                    }
                }
            }
            // Reached only when the frame holds no fragment.
            true
        }
    }

    /**
     * Showing the bar also shows the add button, whatever lockFiltering last set for it.
     */
    fun showBottomBar(status: Boolean) {
        mBottomAppBar?.visibility = if (status) View.VISIBLE else View.GONE
        bAdd?.visibility = if (status) View.VISIBLE else View.GONE
    }

    fun showToolbar(status: Boolean) {
        mToolbar.visibility = if (status) View.VISIBLE else View.GONE
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return null
    }


}
