/*
 * A bottom sheet that leads the user through three stage fragments to fill in an EditableAdvert,
 * then either opens a preview screen or hands the advert to an upload dialog. The advert is built
 * from the entity type argument on a fresh start, or restored from saved state together with the
 * step index. Stage fragments read it through the advert property and report readiness through the
 * stageNReady callbacks, which enable or disable the navigation buttons. Injection runs in
 * onViewCreated, before onActivityCreated starts loader 1, whose onCreateLoader needs the injected
 * fields.
 */
package com.zalvania.mymarket.ui.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.ui.create.model.EditableAdvert
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage1Fragment
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage2Fragment
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage3Fragment
import com.zalvania.mymarket.ui.create.stage.DataHostable
import com.zalvania.mymarket.ui.profile.loader.ProfileLoader
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.jallania.corelib.ActivityFragmentJongler
import javax.inject.Inject

class CreateAdvertStageDialogFragment: BottomSheetDialogFragment(),
    DataHostable, LoaderManager.LoaderCallbacks<Any> {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        // context!! throws if the fragment is detached, and the three lateinit fields must already
        // be set by the injection in onViewCreated.
        return ProfileLoader(context!!, args, repository, profileProxy, tokenDispatcher)
    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        when(loader.id) {
            // Loader id 1, the profile loader, is the only one started here, so any other id is
            // ignored.
            1 -> {
                view?.findViewById<View>(R.id.inLoader)?.visibility = View.GONE
                if(data is BaseResultModel<*>) {
                    // Only a result with errorCode 0 and non-null data replaces the contact
                    // fields; otherwise the values taken from the arguments stay.
                    if(data.errorCode == 0 && data.data != null) {
                        val profile = data.data as Profile
                        // A null profile name becomes an empty string, while the phone number is
                        // assigned as it comes.
                        mAdvert?.contactName = profile.name?:""
                        mAdvert?.contactMsisdn = profile.phoneNumber
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }
    companion object {
        /**
         * These keys are shared between the fragment arguments and the saved instance state.
         */
        const val BUNDLE_ADVERT = "BUNDLE_ADVERT"
        const val BUNDLE_ENTITY_TYPE = "BUNDLE_ENTITY_TYPE"
        const val BUNDLE_CURRENT_STEP = "BUNDLE_CURRENT_STEP"
        const val BUNDLE_NUMBER = "BUNDLE_NUMBER"
        const val BUNDLE_NAME = "BUNDLE_NAME"
    }

    @Inject
    lateinit var tokenDispatcher: AbsTokenDispatcher

    @Inject
    lateinit var profileProxy: ProfileProxy

    @Inject
    lateinit var repository: MyMarketRepository

    /**
     * Steps are zero-based, so valid positions are 0 to 2, and position 2 is the last stage.
     */
    private val TOTAL_STEPS = 3

    private var mAdvert: EditableAdvert? = null

    /**
     * Zero-based index of the stage on screen; it is saved in onSaveInstanceState and read back on
     * recreation.
     */
    private var step = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_create_advert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (InjectorRepo.instance.findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)

        // With no arguments the type is null and mAdvert stays null; getInt gives 0 when arguments
        // exist but lack the key.
        mAdvert = if(savedInstanceState == null) {
            val type = arguments?.getInt(BUNDLE_ENTITY_TYPE)
            type?.let { EditableAdvert.createNewEntity(it) }
        }else {
            step = savedInstanceState.getInt(BUNDLE_CURRENT_STEP)
            savedInstanceState.getParcelable(BUNDLE_ADVERT)
        }

        // These argument values overwrite the contact fields on every view creation, including
        // after a restore, and a missing key gives "".
        mAdvert?.let {
            it.contactMsisdn = arguments?.getString(BUNDLE_NUMBER)?:""
        }
        mAdvert?.contactName = arguments?.getString(BUNDLE_NAME)?:""
        // For example, step 0 formats R.string.step with "1" and "3".
        view.findViewById<TextView>(R.id.tvCounter).text = getString(R.string.step, (step + 1).toString(), TOTAL_STEPS.toString())
        view.findViewById<ImageView>(R.id.action_close).setOnClickListener { dismiss() }

        // The step is changed before it is shown; dispatchSelection ignores positions outside 0 to
        // 2, and at the bounds the arrows are hidden.
        view.findViewById<ImageView>(R.id.btnForward).setOnClickListener { dispatchSelection(++step) }
        view.findViewById<ImageView>(R.id.btnBack).setOnClickListener { dispatchSelection(--step) }
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener { dispatchSelection(++step) }
        view.findViewById<MaterialButton>(R.id.btnPreview).setOnClickListener {
            val args = Bundle()
            // The preview screen gets both a rendered preview and the editable advert itself.
            args.putParcelable(ViewAdvertFragment.ADVERT, mAdvert?.makePreview(context))
            args.putParcelable(ViewAdvertFragment.ADVERT_EDITABLE, mAdvert)

            startActivity(
                ActivityFragmentJongler.openFragment(
                    context,
                    ViewAdvertFragment::class.java,
                    args
                )
            )
            dismiss()
        }
        view.findViewById<MaterialButton>(R.id.btnPublish).setOnClickListener {
            // Nothing happens without a parent fragment. The upload dialog is shown on the
            // parent's child manager, so it outlives this sheet once it is dismissed.
            parentFragment?.let { parent ->
                val dialog = UploadingProgressDialogFragment()
                dialog.arguments = Bundle().also {
                    it.putParcelable(UploadingProgressDialogFragment.BUNDLE_EDITABLE_ADVERT, mAdvert)
                }
                dialog.show(parent.childFragmentManager, "publishing")
                dismiss()
            }
        }

        // The stage fragment is added only on a fresh start. After recreation the child fragment
        // manager restores the current stage fragment itself, and only the buttons are set again.
        if(savedInstanceState == null) {
            // Both buttons start hidden; dispatchSelection shows them only when it reaches the
            // last position.
            view.findViewById<MaterialButton>(R.id.btnPreview).visibility = View.GONE
            view.findViewById<MaterialButton>(R.id.btnPublish).visibility = View.GONE

            dispatchSelection(step)
        } else dispatchSelection(step, false)
    }

    override fun onStart() {
        super.onStart()
        // A tap outside the sheet does not close it, so the advert being edited stays in place.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val loaderManager = LoaderManager.getInstance(this)
        var loader = loaderManager.getLoader<Any>(1)
        // If the loader survived a recreation and is already running, the progress view is hidden
        // here. initLoader then reuses that loader or builds one through onCreateLoader.
        if(loader != null && loader.isStarted) {
            onLoaderDataLoading(1, loader)
        }
        loaderManager.initLoader(1, null, this)
    }

    private fun onLoaderDataLoading(id: Int, loader: Loader<Any>) {
        when(id) {
            1 -> {
                view?.findViewById<View>(R.id.inLoader)?.visibility = View.GONE
            }
        }
    }

    /**
     * For position 2 this hides the back arrow's counterpart forward arrow and the next button,
     * shows back, preview and publish, and sets the counter to 3 of 3. With replace false only the
     * controls are updated.
     */
    private fun dispatchSelection(position: Int, replace: Boolean = true) {
        val fragment = when(position) {
            0 -> CreateAdvertStage1Fragment()
            1 -> CreateAdvertStage2Fragment()
            2 -> CreateAdvertStage3Fragment()
            else -> {
                null
            }
        }

        fragment?.let {
            view?.findViewById<ImageView>(R.id.btnBack)?.visibility = if(position == 0) View.INVISIBLE else View.VISIBLE
            view?.findViewById<ImageView>(R.id.btnForward)?.visibility = if(position < TOTAL_STEPS - 1) View.VISIBLE else View.INVISIBLE
            view?.findViewById<MaterialButton>(R.id.btnNext)?.visibility = if(position < TOTAL_STEPS - 1) View.VISIBLE else View.GONE
            if(position >= TOTAL_STEPS - 1){
                view?.findViewById<MaterialButton>(R.id.btnPreview)?.visibility = View.VISIBLE
                view?.findViewById<MaterialButton>(R.id.btnPublish)?.visibility = View.VISIBLE
            }else {
                view?.findViewById<MaterialButton>(R.id.btnPreview)?.visibility = View.GONE
                view?.findViewById<MaterialButton>(R.id.btnPublish)?.visibility = View.GONE
            }
            view?.findViewById<TextView>(R.id.tvCounter)?.text = getString(R.string.step, (position + 1).toString(), TOTAL_STEPS.toString())
            // The commit is asynchronous, so the new stage fragment attaches after this method
            // returns.
            if (replace) childFragmentManager
                .beginTransaction()
                .replace(R.id.flContainer, fragment)
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These two values are what onViewCreated reads back when savedInstanceState is not null.
        outState.putParcelable(BUNDLE_ADVERT, mAdvert)
        outState.putInt(BUNDLE_CURRENT_STEP, step)
    }

    /**
     * Stages receive the same instance, so their edits land directly in mAdvert.
     */
    override val advert: EditableAdvert?
        get() = mAdvert

    /**
     * Stages 1 and 2 gate the next and forward controls, while stage 3 gates publish and preview
     * instead.
     */
    override fun stage1Ready(forward: Boolean) {
        view?.findViewById<MaterialButton>(R.id.btnNext)?.isEnabled = forward
        view?.findViewById<ImageView>(R.id.btnForward)?.isEnabled = forward
    }

    override fun stage2Ready(forward: Boolean) {
        view?.findViewById<MaterialButton>(R.id.btnNext)?.isEnabled = forward
        view?.findViewById<ImageView>(R.id.btnForward)?.isEnabled = forward
    }

    override fun stage3Ready(forward: Boolean) {
        view?.findViewById<MaterialButton>(R.id.btnPublish)?.isEnabled = forward
        view?.findViewById<MaterialButton>(R.id.btnPreview)?.isEnabled = forward
    }
}
