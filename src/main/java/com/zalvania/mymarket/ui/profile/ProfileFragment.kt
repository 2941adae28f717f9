/*
 * Shows and edits the user's profile: name, location and avatar picture. onActivityCreated loads
 * the avatar, asks for storage permissions and starts the profile and location loaders. Their
 * results come back through onLoadSuccess and onLoadError, which branch on the loader id. Picking
 * an image replaces avatarLocation with a content URI string. forceSave validates the form and
 * restarts the save loader with the name, location id and avatar path. After a successful save the
 * image cache is cleared and the avatar reloads from AVATAR_URL; the chosen location and avatar
 * location are kept across recreation in the saved-instance bundle.
 */
package com.zalvania.mymarket.ui.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.loader.content.Loader
import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.filter.FilterableScreen
import com.zalvania.mymarket.filter.dialogwrapper.LocationDialogWrapper
import com.zalvania.mymarket.filter.loader.LocationLoader
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.filter.model.FilterModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.loader.BasePaginationLoader
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.home.NavigationMemberable
import com.zalvania.mymarket.ui.profile.loader.ProfileLoader
import com.zalvania.mymarket.ui.profile.loader.ProfileSaveLoader
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.selretia.hormuudapp.core.picasso.ExifTransformation
import com.squareup.picasso.Cache
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import javax.inject.Inject

/**
 * The filter, search and menu hooks required by the implemented interfaces are empty or return
 * false here; among the capability flags, only allowSave returns true.
 */
class ProfileFragment : BaseMarketFragment(),NavigationMemberable,FilterableScreen{
    override fun requestFilterState() {

    }

    override fun onRunFiltering(filters: FilterModel) {

    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
      return false
    }

    override fun allowSearch(): Boolean {
       return false
    }

    override val avatarUrl: String
       get() = ""

    override fun onFilterReset() {

    }

    override fun onRestore(filters: FilterModel) {

    }


    /**
     * Saved-state key for avatarLocation, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private val BUNDLE_AVATAR_LOCATION = "BUNDLE_AVATAR_LOCATION"
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only the
     * image chooser's result changes the avatar.
     */
    private val FILE_SELECT_CODE = 1000
    private val BUNDLE_LOCATION = "LOCATION"
    companion object {
        /**
         * Server source of the current avatar. isValid also uses it as a marker: when
         * avatarLocation still equals this value, no local image was picked and the file existence
         * check is skipped.
         */
        const val AVATAR_URL = "https://market.example/api/v1/web/api/market/profile/picture/load"
    }

    @Inject
    protected lateinit var mProfileProxy: ProfileProxy

    @Inject
    protected lateinit var mImageCache: Cache

    @Inject
    protected lateinit var mPicasso: Picasso

    /**
     * Set either from the location dialog or from the loaded profile. isValid rejects null and an
     * id of -1.
     */
    private var mSelectedLocation: LocationModel? = null
    private lateinit var mLocationDialog: LocationDialogWrapper


    private lateinit var etName: EditText
    private lateinit var tvLocationName: TextView

    override fun allowSave(): Boolean {
       return  true
    }

    override fun allowAdd(): Boolean {
       return false
    }

    override fun allowFilters(): Boolean {
       return false
    }


    /**
     * Holds either AVATAR_URL or the content URI string returned by the chooser. This value is
     * sent as the avatar path on save.
     */
    private var avatarLocation: String = AVATAR_URL


    /**
     * Injection here fills mProfileProxy, mImageCache and mPicasso before onActivityCreated uses
     * them to load the avatar and build loaders.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUseParentToolbar = true
        (InjectorRepo.instance.findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion throws if the inflater is null. The two views are cached for the
        // later loader callbacks.
        val v = inflater!!.inflate(R.layout.frg_profile, container, false)

        etName = v.findViewById(R.id.frg_profile_name)
        tvLocationName = v.findViewById(R.id.frg_profile_location_chooser)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreated runs before onActivityCreated, so the restored value is already in place
        // when loadAvatar runs there. A picked image therefore survives rotation instead of
        // reverting to the server avatar.
        avatarLocation = savedInstanceState?.getString(BUNDLE_AVATAR_LOCATION) ?: AVATAR_URL


        (getView()?.findViewById<View>(R.id.ivProfilePicture) as CircleImageView).setOnClickListener {
            // The chooser result arrives in onActivityResult with FILE_SELECT_CODE.
            openFileChooser()
        }

    }

    private fun loadAvatar(url: String) {

        // NO_CACHE and NO_STORE bypass Picasso's memory cache, so a picture changed on the server
        // under the same URL is fetched again. The default drawable covers both loading and
        // failure.
        mPicasso.load(url)
            .error(R.drawable.ic_profile_default)
            .placeholder(R.drawable.ic_profile_default)
            .transform(ExifTransformation(context!!, Uri.parse(url)))
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(getView()?.findViewById<ImageView>(R.id.ivProfilePicture))

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mToolbar = this.mToolbar
        if (mToolbar != null) {
            mToolbar.visibility = View.GONE
        }
        setTitle(R.string.frg_profile_title)
        // A restored location can still be overwritten later: the profile loader replaces its id
        // and name whenever the loaded profile's locationId is non-zero.
        mSelectedLocation = savedInstanceState?.getParcelable<LocationModel>(BUNDLE_LOCATION)

        loadAvatar(avatarLocation)

        if (activity != null) {
            // Marks the hosting activity's result as canceled.
            activity!!.setResult(Activity.RESULT_CANCELED)
        }
        if (mSelectedLocation != null) {

            tvLocationName.text = mSelectedLocation!!.name
        }

        // The dialog pages through locations with the loader id R.id.loader_location. Its
        // selection callback updates both the label and mSelectedLocation, which save() later
        // reads.
        mLocationDialog = LocationDialogWrapper(context, R.id.loader_location, { _, item ->
            tvLocationName.text = item.name
            mSelectedLocation = item
        }, mApi)


        tvLocationName.setOnClickListener({ mLocationDialog.show() })

        // Permissions are requested up front; isValid checks them again and requests them again
        // before any save.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // The profile load and the location preload are started one after the other without
        // waiting; their results can arrive in either order.
        startLoader(R.id.frg_profile_load_profile, null)
        preloadLocations()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(BUNDLE_LOCATION, mSelectedLocation)
        outState.putString(BUNDLE_AVATAR_LOCATION, avatarLocation)
    }

    /**
     * Maps each loader id to its loader class; unknown ids return null. Only the profile loader
     * guards against a null context; the other two use a non-null assertion.
     */
    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        var loader: Loader<*>? = null
        if (id == R.id.frg_profile_load_profile) {
            if (context != null) {
                loader = ProfileLoader(context!!, args, mApi, mProfileProxy, mTokenDispatcher)
            }
        } else if (id == R.id.loader_location) {
            loader = LocationLoader(context!!, args, mApi, mTokenDispatcher)
        } else if (id == R.id.frg_profile_save_profile) {
            loader = ProfileSaveLoader(context!!, args,mApi,mProfileProxy,mTokenDispatcher)
        }

        return loader
    }

    /**
     * While the location list loads, the location label is disabled instead of showing the general
     * progress view used for the other loaders.
     */
    override fun onLoaderDataLoading(id: Int, loader: Loader<*>?) {
        if (id == R.id.loader_location) {
            tvLocationName.isEnabled = false
        } else {
            showLoader()
        }
    }

    override fun onLoadSuccess(loader: Loader<*>?, data: Any?) {
        // Runs for every loader before the branch on id, so the progress view from
        // onLoaderDataLoading is always dismissed.
        showContent()
        val id = loader?.id
        if (id == null || id != R.id.frg_profile_load_profile) {
           if (id == null || id != R.id.loader_location) {
                if (id != null && id == R.id.frg_profile_save_profile) {
                    // Clearing the shared cache together with the memory policies in loadAvatar
                    // makes the newly uploaded picture show instead of a stale copy.
                    mImageCache.clear()
                    avatarLocation = AVATAR_URL
                    loadAvatar(AVATAR_URL)
                    Toast.makeText(context, R.string.success_profile_updated, Toast.LENGTH_LONG).show()
                }

            } else {

                tvLocationName.isEnabled = true
                // The unchecked cast assumes the location loader yields a pagination model.
                // moveToCollection is called before collection is read.
                val pagination = getData(data) as BasePaginationModel<LocationModel>
               pagination.moveToCollection()
                val pageArgs = SearchablePageArgs()
                // Matches the page size of 20 sent by preloadLocations.
                pageArgs.pageSize = 20
                tvLocationName.isEnabled = true
                mLocationDialog.initData(pagination.collection, pageArgs)
            }

        } else {
            var profile = getData(data) as Profile?
            if (profile != null) {
               // A locationId of 0 means the profile has no location, so the current selection is
               // left alone. A null location name becomes an empty label.
               if (profile.locationId != 0) {

                   if(mSelectedLocation == null){
                       mSelectedLocation = LocationModel()
                   }
                   mSelectedLocation?.id = profile.locationId
                   mSelectedLocation?.name = profile.location ?: ""
                   fillSelected()
               }

                etName.setText(profile.name)
            }
        }
    }

    override fun onLoadError(loader: Loader<*>?, data: Any?) {
        super.onLoadError(loader, data)
        showContent()
        val id = loader?.id
        // A failed profile load only dismisses the progress view. A failed save shows a toast, and
        // a failed location load leaves the label disabled.
        if (id == null || id != R.id.loader_location) {
            if (id != null && id == R.id.frg_profile_save_profile) {
                Toast.makeText(context, R.string.error_cant_update_the_profile, Toast.LENGTH_LONG).show()
            }

        } else {

            tvLocationName.isEnabled = false
        }
    }

    override fun onLoaderReseted(loader: Loader<*>?) {

    }




    private fun fillSelected() {
        if (mSelectedLocation != null) {
            tvLocationName.text = mSelectedLocation!!.name
        }
    }


    override fun onError(loader: Loader<out Any>, resultModel: BaseResultModel<*>) {

    }

    private fun openFileChooser() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), FILE_SELECT_CODE)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            // The picked URI is only previewed here. It is uploaded later, by save(), through
            // avatarLocation.
            val path = data?.data?.toString() ?: ""
            avatarLocation = path
            loadAvatar(path)
        }


    }
    /**
     * restartLoader rather than startLoader, so a second save runs again with the new bundle
     * instead of reusing the earlier result.
     */
    private fun save() {
        if (isValid()) {
            val bundle = Bundle()
            bundle.putInt(ProfileSaveLoader.BUNDLE_LOCATION, if (mSelectedLocation == null) 0 else mSelectedLocation!!.id)
            bundle.putString(ProfileSaveLoader.BUNDLE_NAME, etName.text.toString())
            bundle.putString(ProfileSaveLoader.BUNDLE_AVATAR_PATH, avatarLocation)
            restartLoader(R.id.frg_profile_save_profile, bundle)
        }
    }

    /**
     * Checks run in order (permissions, picked file, name, location). The first failure gives
     * feedback and returns false, so later checks don't run.
     */
    private fun isValid(): Boolean {
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            return false
        }
        // A locally picked image must still exist before it is uploaded
        if (avatarLocation != AVATAR_URL) {
            // For example, if a picked image was deleted after being chosen, hasFile fails and the
            // save stops with a not-found toast.
            if (!Utils.hasFile(context!!, Uri.parse(avatarLocation))) {
                Toast.makeText(context, R.string.error_file_not_found, Toast.LENGTH_LONG).show()
                return false
            }
        }
        val name = etName.text.toString()

        // A name of only spaces trims to empty and puts an error on the field.
        if (TextUtils.isEmpty(name.trim())) {
            etName.error = getString(R.string.frg_profile_empty_message)
            return false
        }
        var locationError = false
        if (mSelectedLocation == null) {
            locationError = true
        } else if (mSelectedLocation!!.id == -1) {
            locationError = true
        }
        if (locationError) {
            if (context != null) Toast.makeText(context, R.string.frg_profile_select_location, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }


    /**
     * Requests the first page of 20 locations. The result feeds the dialog through onLoadSuccess.
     */
    private fun preloadLocations() {
        val bundle = Bundle()
        bundle.putInt(BasePaginationLoader.BUNDLE_PAGE_SIZE, 20)
        startLoader(R.id.loader_location, bundle)
    }

    /**
     * Entry point for saving; it always goes through isValid before anything is sent.
     */
    override fun forceSave() {
        save()
    }




}
