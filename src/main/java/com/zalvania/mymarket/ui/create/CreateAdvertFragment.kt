/*
 * Lets the user edit an existing advert or buy request across three stage fragments, then publish
 * or delete it. The advert is loaded once through AdvertDetailEditLoader unless it comes back from
 * saved state; after loading, each stage's onInit is called and the stages read it through the
 * advert property. Each stage reports readiness through stage1Ready to stage3Ready, and the
 * publish button's enabled state follows whether all three flags are true. Publishing hands the
 * advert to an UploadingProgressDialogFragment, and its success callback ends the Activity with
 * RESULT_OK; deleting goes through DeleteDialog and DropAdvertEntityLoader and ends the same way.
 */
package com.zalvania.mymarket.ui.create

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.loader.content.Loader
import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.create.loader.AdvertDetailEditLoader
import com.zalvania.mymarket.ui.create.loader.DropAdvertEntityLoader
import com.zalvania.mymarket.ui.create.model.EditableAdvert
import com.zalvania.mymarket.ui.create.model.RealEditableAdvert
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage1Fragment
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage2Fragment
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage3Fragment
import com.zalvania.mymarket.ui.create.stage.DataHostable
import com.zalvania.mymarket.ui.viewadvert.DeleteDialog
import com.google.android.material.button.MaterialButton
import com.selretia.hormuudapp.core.di.InjectorRepo

class CreateAdvertFragment : BaseMarketFragment(),
    View.OnClickListener,
    DataHostable,
    UploadingProgressDialogFragment.PublishProcessListener {
    /**
     * Readiness last reported by each stage; dispatchStatus combines the three.
     */
    private var stage1 = false
    private var stage2 = false
    private var stage3 = false

    private lateinit var mStage1: CreateAdvertStage1Fragment
    private lateinit var mStage2: CreateAdvertStage2Fragment
    private lateinit var mStage3: CreateAdvertStage3Fragment

    /**
     * Null until the load finishes or saved state restores it.
     */
    private var editableAdvert: EditableAdvert? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs here, before onActivityCreated starts the first loader.
        InjectorRepo.getInstance().findInjector<MyMarketComponent>(MyMarketContract.BASE_INJECTOR_ID).inject(this)
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater!!.inflate(R.layout.frg_create_advert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<View>(R.id.btnCancel) as MaterialButton).setOnClickListener {
            activity?.finish()
        }
        (this.view?.findViewById<View>(R.id.btnPublish) as MaterialButton).setOnClickListener {
            // The current advert goes to the dialog as a parcel, and this fragment implements the
            // dialog's PublishProcessListener callbacks.
            val fragment: UploadingProgressDialogFragment = UploadingProgressDialogFragment().apply {
                arguments = Bundle()
                arguments?.putParcelable(
                    BUNDLE_EDITABLE_ADVERT,
                    this@CreateAdvertFragment.editableAdvert
                )
            }
            fragment.show(childFragmentManager, "publishing")
        }
    }

    override fun getLayout(): Int = R.layout.frg_edit_advert_toolbar

    override fun getBackDrawable(): Int = R.drawable.ic_arrow_back_black_24dp

    /**
     * Returned by onBackPress and never reassigned in this class, so back is always allowed.
     */
    private var mAllowToLeave = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        editableAdvert =
            if (savedInstanceState == null) null
            else savedInstanceState.getParcelable<EditableAdvert>(BUNDLE_EDITABLE_ADVERT)

        // Defaults to canceled, so leaving through Cancel or back reports RESULT_CANCELED unless a
        // delete or publish later sets RESULT_OK.
        activity?.setResult(Activity.RESULT_CANCELED)
        setTitle(R.string.frg_create_advert_edit_advert_title)
        mToolbar.inflateMenu(R.menu.menu_edit_advert)
        mToolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_delete) {
                val dialog = prepareDialog()
                dialog.show()
            }
            false
        }
        // Stages are added only on first creation. After recreation the fragment manager already
        // holds them, so they are looked up by container id instead of being added a second time.
        if (savedInstanceState == null) {
            mStage1 = CreateAdvertStage1Fragment().apply {
                arguments = Bundle()
                arguments?.putBoolean(CreateAdvertStage1Fragment.BUNDLE_SHOW_HEADER, false)
            }
            mStage2 = CreateAdvertStage2Fragment()
            mStage3 = CreateAdvertStage3Fragment()
            childFragmentManager.beginTransaction()
                .add(R.id.flStage1, mStage1)
                .add(R.id.flStage2, mStage2)
                .add(R.id.flStage3, mStage3)
                .commit()
        } else {
            mStage1 = childFragmentManager.findFragmentById(R.id.flStage1) as CreateAdvertStage1Fragment
            mStage2 = childFragmentManager.findFragmentById(R.id.flStage2) as CreateAdvertStage2Fragment
            mStage3 = childFragmentManager.findFragmentById(R.id.flStage3) as CreateAdvertStage3Fragment
        }
        val bundle = Bundle().apply {
            // Advert id and mode come from this fragment's arguments, each defaulting to 0 when
            // absent.
            putInt(AdvertDetailEditLoader.BUNDLE_ID, arguments?.getInt(BUNDLE_ADVERT) ?: 0)
            putInt(AdvertDetailEditLoader.BUNDLE_MODE, arguments?.getInt(BUNDLE_ADVERT_MODE) ?: 0)
        }
        // An advert restored from saved state skips the load entirely.
        if (editableAdvert == null) {
            startLoader(R.id.frg_create_advert_load_advert, bundle)
        }
    }

    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        // Maps each known loader id to its loader; any other id yields null.
        return if (id == R.id.frg_create_advert_load_advert) {
            AdvertDetailEditLoader(context!!, args, mApi, mTokenDispatcher)
        } else if (id == R.id.frg_create_advert_load_drop_entity) {
            DropAdvertEntityLoader(context!!, args, mApi, mTokenDispatcher)
        } else null
    }

    override fun onLoaderDataLoading(id: Int, loader: Loader<*>?) {
        // Only the advert load shows the loading state; a delete runs without it.
        if (id == R.id.frg_create_advert_load_advert) {
            showLoader()
        }
    }

    override fun onLoaderReseted(loader: Loader<*>?) {

    }

    override fun onClick(v: View) {
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    private fun prepareDialog(): Dialog {
        val context = context!!
        // MODE_ADVERT picks the advert wording, and any other mode picks the buy-request wording,
        // including the case where no advert is loaded.
        val title = if (editableAdvert?.mMode == AdvertModel.MODE_ADVERT) R.string.frg_view_advert_delete_advert_description
        else R.string.frg_view_advert_delete_buy_request_description
        val callback: DeleteDialog.Callback = object : DeleteDialog.Callback {
            override fun delete() {
                val bundle = Bundle().apply {
                    // Id and mode fall back to 0 when no advert has been loaded.
                    putInt(DropAdvertEntityLoader.BUNDLE_ID, editableAdvert?.id?.toInt() ?: 0)
                    putInt(DropAdvertEntityLoader.BUNDLE_ADVERT_MODE, editableAdvert?.mMode ?: 0)
                }
                restartLoader(R.id.frg_create_advert_load_drop_entity, bundle)
            }
        }
        return DeleteDialog(context, title, callback)
    }

    override fun onLoadSuccess(loader: Loader<*>?, data: Any?) {
        showContent()
        when (loader?.id) {
            R.id.frg_create_advert_load_advert -> {
                editableAdvert = getData<RealEditableAdvert>(data)!!.advertModel
                // Stages are initialised only after editableAdvert is set, so any read through
                // advert during onInit sees the loaded value.
                mStage1.onInit()
                mStage2.onInit()
                mStage3.onInit()
                // The load loader is reset once its result is consumed; from then on
                // onSaveInstanceState keeps the advert.
                resetLoader(loader.id)

            }
            R.id.frg_create_advert_load_drop_entity -> {
                // A successful delete ends the screen with RESULT_OK, just like a successful
                // publish.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }

        }
    }

    override fun onLoadError(loader: Loader<*>?, data: Any?) {
        // A failed load or delete only hides the loading state and shows no message;
        // editableAdvert stays as it was.
        showContent()
    }

    override fun onBackPress(): Boolean = mAllowToLeave

    /**
     * The stages read the advert through this DataHostable property.
     */
    override val advert: EditableAdvert? get() = editableAdvert

    override fun stage1Ready(forward: Boolean) {
        stage1 = forward
        dispatchStatus()
    }

    // Publishing is allowed only once all three stages report ready.
    private fun dispatchStatus() {
        (view?.findViewById<View>(R.id.btnPublish) as MaterialButton).isEnabled = stage1 && stage2 && stage3
    }

    override fun stage2Ready(forward: Boolean) {
        stage2 = forward
        dispatchStatus()
    }

    override fun stage3Ready(forward: Boolean) {
        stage3 = forward
        dispatchStatus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the advert lets onActivityCreated restore it and skip reloading after recreation.
        outState.putParcelable(BUNDLE_EDITABLE_ADVERT, editableAdvert)
    }

    companion object {
        /**
         * Argument keys that callers use for the advert id and mode; the private key stores the
         * advert both in saved state and in the publish dialog's arguments.
         */
        const val BUNDLE_ADVERT: String = "BUNDLE_ADVERT"
        const val BUNDLE_ADVERT_MODE: String = "BUNDLE_ADVERT_MODE"
        private const val BUNDLE_EDITABLE_ADVERT: String = "BUNDLE_EDITABLE_ADVERT"
    }

    override fun onSuccessPublish() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * A failed publish leaves the screen open; nothing is done here.
     */
    override fun onErrorPublish() {

    }

}
