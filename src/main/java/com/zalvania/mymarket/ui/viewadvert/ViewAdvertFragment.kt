/*
 * Shows one market advert and lets the user act on it: view its pictures, call the seller, share,
 * favourite, edit, delete, republish, chat, or publish a draft preview. The advert arrives as an
 * AdvertModel argument and is drawn at once by show(). Outside preview mode it is then refetched
 * through AdvertDetailsLoader, and each result replaces mCurrentAdvert and runs show() again.
 * Every server action goes through restartLoader; createLoader builds the loader for each id, and
 * onLoadSuccess/onLoadError react per id. mCurrentAdvert and isPreviewMode are the shared state
 * that click handlers, show() and dispatchOwner() read to decide visibility and behaviour.
 */
package com.zalvania.mymarket.ui.viewadvert

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.loader.content.Loader

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.counter.CountingMessageService
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.filechooser.ConfirmDialog
import com.zalvania.mymarket.filechooser.FileChooseDispatcher
import com.zalvania.mymarket.filter.loader.AdvertDetailsLoader
import com.zalvania.mymarket.filter.loader.UpdateFavoriteLoader
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.chat.ChatFragment
import com.zalvania.mymarket.ui.create.CreateAdvertFragment
import com.zalvania.mymarket.ui.create.UploadingProgressDialogFragment
import com.zalvania.mymarket.ui.create.loader.DropAdvertEntityLoader
import com.zalvania.mymarket.ui.create.loader.RepublishDataLoader
import com.zalvania.mymarket.ui.create.model.EditableAdvert
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.zalvania.mymarket.ui.viewadvert.adapter.SliderImageDataAdapter
import com.zalvania.mymarket.utils.Utils
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.jallania.corelib.ActivityFragmentJongler
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import javax.inject.Inject

import kotlin.math.roundToInt

import ss.com.bannerslider.Slider

/**
 * Also acts as the listener for UploadingProgressDialogFragment, so a finished publish from the
 * preview screen can close this screen.
 */
class ViewAdvertFragment : BaseMarketFragment(), UploadingProgressDialogFragment.PublishProcessListener {

    /**
     * Argument and result keys shared with callers that open this screen or read its result.
     */
    companion object {
        /**
         * Argument key for the AdvertModel shown first; with no such argument nothing is drawn and
         * no details load starts.
         */
        const val ADVERT = "ADVERT"
        /**
         * Argument key for the EditableAdvert sent when the Publish button is pressed in preview
         * mode.
         */
        const val ADVERT_EDITABLE = "ADVERT_EDITABLE"

        /**
         * Result extra key put by openMessages() for owners, with value 0, before the activity
         * finishes with RESULT_OK.
         */
        const val BUNDLE_FORWARD = "BUNDLE_FORWARD "
    }

    @Inject protected lateinit var mPicasso: Picasso
    @Inject protected lateinit var mProfileProxy: ProfileProxy

    /**
     * Non-cancelable "please wait" dialog shown only while the delete loader runs, and dismissed
     * on its success or error.
     */
    private var mProcessing: AlertDialog? = null

    private lateinit var mTitle: android.widget.TextView
    private lateinit var mPrice: android.widget.TextView
    private lateinit var tvNegotiable: android.widget.TextView
    private lateinit var mCategory: android.widget.TextView
    private lateinit var mDescription: android.widget.TextView
    private lateinit var mPersonName: android.widget.TextView
    private lateinit var mLocation: android.widget.TextView
    private lateinit var mDate: android.widget.TextView
    private lateinit var mDaysLeft: android.widget.TextView
    private lateinit var tvUnreadMessages: android.widget.TextView
    private lateinit var tvUnreadMessagesPub: android.widget.TextView
    private lateinit var mCallAction: android.widget.ImageButton

    private lateinit var llUserInfo: View
    private lateinit var llPublishStatus: View
    private lateinit var llPublishMode: View
    private lateinit var vLineRepublish: View
    private lateinit var llRepublish: View
    private lateinit var llAdvertDaysLeft: android.widget.LinearLayout
    private lateinit var tvPublishStatus: android.widget.TextView

    private lateinit var ivSubCatIcon: ImageView

    private lateinit var flRoot: View
    private lateinit var vLine1: View
    private lateinit var vLine2: View

    private lateinit var ibFavorite: android.widget.ImageButton
    private lateinit var ibEdit: android.widget.ImageButton
    private lateinit var ibDelete: android.widget.ImageButton
    private lateinit var ibShare: android.widget.ImageButton
    private lateinit var ibMessages: android.widget.ImageButton

    private lateinit var mSliderImageAdapter: SliderImageDataAdapter
    private lateinit var mSlider: Slider
    /**
     * Nullable, so the visibility changes on it are skipped when the layout has no chat_area view.
     */
    private var mChatArea: View?=null
    private lateinit var mFileChooseDispatcher: FileChooseDispatcher

   /**
    * Rebuilt on every show() call.
    */
   private lateinit var mDecimalFormat: DecimalFormat

    /**
     * Draft read from the ADVERT_EDITABLE argument; Publish does nothing while it is null.
     */
    private var editableAdvert: EditableAdvert ?= null
    /**
     * Set in show() from mCurrentAdvert.mMode, so before the first show() it is false; it blocks
     * favourite, call and detail reloads.
     */
    private var isPreviewMode = false

    /**
     * Pending request to open messages once a details load supplies a conversation id; it is
     * cleared in onLoadSuccess when consumed.
     */
    private var openMessagesTask = false

    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * Only the edit request code is handled in onActivityResult; the pictures code is passed on to
     * the file dispatcher like any other.
     */
    private val REQUEST_CODE_EDIT =1000
    private val REQUEST_CODE_PICTURES =1004

    /**
     * Starts as an empty model, then is replaced by the argument and by each details load;
     * onLoadSuccess also changes its favourite flag in place.
     */
    internal var mCurrentAdvert: AdvertModel = AdvertModel()

    override fun onLoaderReseted(loader: Loader<*>?) {

    }

    /**
     * Returning false leaves menu clicks unhandled here.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mUseParentToolbar = true

        (InjectorRepo.getInstance().findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)
        // The injection just above must run first, because the dispatcher is given mPicasso. Its
        // callback routes a message request through the fragment's own openMessages() once a
        // conversation id exists.
        mFileChooseDispatcher = FileChooseDispatcher(this, mPicasso, object : ConfirmDialog.Callback {

            override fun openMessages() {
                if (mCurrentAdvert.conversationId == 0L) {
                    // no conversation yet: reload details and open messages once they arrive
                    openMessagesTask = true

                    // In preview mode no reload happens, so the flag stays set until a later
                    // details load arrives.
                    if (!isPreviewMode) {
                        reloadDetails()
                    }

                } else {
                    this@ViewAdvertFragment.openMessages()
                }
            }
        })
    }

    override fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.frg_view_advert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSlider = view.findViewById(R.id.frg_view_advert_banner)
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            activity?.onBackPressed()
        }
        ibFavorite =  view.findViewById(R.id.ib_favorite)
        tvNegotiable = view.findViewById(R.id.frg_view_advert_negotiable)
        ivSubCatIcon = view.findViewById(R.id.frg_view_advert_sub_category)
        // The loader is asked for the opposite of the current flag, e.g. favourite=false sends
        // BUNDLE_ADD=true; the local flag flips only when the load succeeds.
        ibFavorite.setOnClickListener {
            if (isPreviewMode) {
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putBoolean(UpdateFavoriteLoader.BUNDLE_ADD, !mCurrentAdvert.favourite)
            bundle.putInt(UpdateFavoriteLoader.BUNDLE_ID, mCurrentAdvert.id)

            restartLoader( R.id.loader_update_favorite, bundle)
        }

        ibEdit = view.findViewById(R.id.ib_edit)
        // Opens CreateAdvertFragment inside ActivityFragmentJongler for this advert id and mode;
        // onActivityResult forwards the edit result and finishes this screen on RESULT_OK.
        ibEdit.setOnClickListener {
            val intent = Intent(context, ActivityFragmentJongler::class.java)

            val bundle = Bundle()
            bundle.putInt(CreateAdvertFragment.BUNDLE_ADVERT, (mCurrentAdvert.id))
            bundle.putInt(CreateAdvertFragment.BUNDLE_ADVERT_MODE, (mCurrentAdvert.mMode) )

            intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_CLASS, CreateAdvertFragment::class.java.name)
            intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_ARGUMENTS, bundle)
            startActivityForResult(intent, REQUEST_CODE_EDIT)
        }

        ibDelete = view.findViewById(R.id.ib_delete)
        // Deletion starts only after the confirmation dialog; onLoaderDataLoading then shows the
        // blocking processing dialog for this loader id.
        ibDelete.setOnClickListener {

            DeleteDialog(context!!,  R.string.are_you_sure_you_want_to_delete_this_item, object : DeleteDialog.Callback{
                override fun delete() {
                    val bundle = Bundle()
                    bundle.putInt(DropAdvertEntityLoader.BUNDLE_ID, (mCurrentAdvert.id))
                    bundle.putInt(DropAdvertEntityLoader.BUNDLE_ADVERT_MODE, (mCurrentAdvert.mMode) )

                    restartLoader( R.id.frg_create_advert_load_drop_entity, bundle)


                }

            }).show()
        }

        ibShare = view.findViewById(R.id.ib_share)
        ibShare.setOnClickListener {
            prepareShare()
        }
        ibMessages = view.findViewById(R.id.ib_messages)
        ibMessages.setOnClickListener {
            openMessages()
        }

        tvUnreadMessages = view.findViewById(R.id.tv_unread_messages)

        llAdvertDaysLeft = view.findViewById(R.id.ll_advert_days_left)
        mDaysLeft = view.findViewById(R.id.frg_view_advert_days_left)
        llPublishStatus = view.findViewById(R.id.ll_publish_status)
        tvPublishStatus = view.findViewById(R.id.tv_publish_status)
        view.findViewById<LinearLayout>(R.id.ll_open_messages).setOnClickListener {
            openMessages()
        }
        tvUnreadMessagesPub = view.findViewById(R.id.tv_unread_messages_pub)

        vLineRepublish = view.findViewById(R.id.tv_unread_messages_pub)
        llRepublish = view.findViewById(R.id.ll_republish)


        // A successful republish load triggers reloadDetails() in onLoadSuccess, so the status and
        // days left are redrawn from fresh data.
        view.findViewById<ImageButton>(R.id.ib_republish).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(RepublishDataLoader.BUNDLE_MODE, (mCurrentAdvert.mMode) )
            bundle.putInt(RepublishDataLoader.BUNDLE_ID, (mCurrentAdvert.id))
            restartLoader( R.id.frg_view_advert_republish, bundle)
        }

        mPrice = view.findViewById(R.id.frg_view_advert_price)

        mDate = view.findViewById(R.id.frg_view_advert_date)

        mCategory = view.findViewById(R.id.frg_view_advert_category)
        mTitle = view.findViewById(R.id.frg_view_advert_title)
        mDescription = view.findViewById(R.id.frg_view_advert_description)

        vLine1 = view.findViewById(R.id.v_line1)
        vLine2 = view.findViewById(R.id.v_line2)

        llUserInfo = view.findViewById(R.id.ll_user_info)
        mPersonName = view.findViewById(R.id.frg_view_advert_name)
        mLocation = view.findViewById(R.id.frg_view_advert_location)
        mCallAction = view.findViewById(R.id.frg_view_advert_action_call)
        mCallAction.setOnClickListener {
            makeCall()
        }

        mChatArea = view.findViewById<View>(R.id.chat_area)
        llPublishMode = view.findViewById<View>(R.id.ll_ready_to_publish)

        // Publishing is handed to UploadingProgressDialogFragment as a child fragment; it reports
        // back through onSuccessPublish/onErrorPublish.
        view.findViewById<Button>(R.id.b_publish).setOnClickListener {
            editableAdvert?.let { editableAdvert ->
                val dialogFragment = UploadingProgressDialogFragment()
                dialogFragment.apply {
                    arguments = Bundle()
                    arguments?.putParcelable(UploadingProgressDialogFragment.BUNDLE_EDITABLE_ADVERT, editableAdvert)
                }
                dialogFragment.show(childFragmentManager, "publishing")
            }
        }
        view.findViewById<Button>(R.id.b_cancel).setOnClickListener {
            activity?.onBackPressed()
        }

        flRoot = view.findViewById(R.id.fl_root)

        // hides the bulky parts of the screen while the soft keyboard is shown
        layoutListener = object: ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // The root view's height minus the content frame's height gives the space taken by
                // the soft keyboard, e.g. 1920 - 1100 = 820 px.
                val heightDiff: Int = flRoot.rootView.height - flRoot.height
                val keyboardThreshold: Int = dpToPx(200)

                // When the keyboard closes, the slider comes back only if it has images, and the
                // user info only for non-owners, matching what show() and dispatchOwner() set.
                if (heightDiff > keyboardThreshold) {
                    mSlider.visibility = View.GONE
                    mDescription.visibility = View.GONE
                    llUserInfo.visibility = View.GONE

                    vLine1.visibility = View.GONE
                    vLine2.visibility = View.GONE

                } else {

                    dispatchSliderVisibility()

                    mDescription.visibility = View.VISIBLE

                    vLine1.visibility = View.VISIBLE

                    if (!mCurrentAdvert.isOwner) {
                        llUserInfo.visibility = View.VISIBLE
                        vLine2.visibility = View.VISIBLE
                    }
                }
            }

            fun dpToPx(dp: Int): Int {
                val displayMetrics = resources.displayMetrics
                // Scales dp by xdpi over the 160 dpi baseline, e.g. 200 dp at xdpi 320 gives 200 *
                // 2 = 400 px.
                return (dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
            }
        }
        // The listener runs on every layout pass of the tree, not only on keyboard changes.
        flRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Builds the icon address from the subcategory icon id; only loadSubCategoryIcon() uses it.
     */
    private fun getSubCategoryPreviewImage(id: Long) : String {
        return "https://mymarket.example/api/v1/web/api/market/subcategory/icon/load/$id"
    }

    /**
     * Owners have no chat with themselves, so the screen finishes with RESULT_OK and
     * BUNDLE_FORWARD for the caller to act on. Other users get ChatFragment opened with a
     * ConversationModel built from the advert.
     */
    private fun openMessages() {
        if (mCurrentAdvert.isOwner) {
            val intent = Intent()

            intent.putExtra(BUNDLE_FORWARD, 0)

            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()

        } else {

            val conversationModel = ConversationModel(mCurrentAdvert)

            val bundle = Bundle()
            bundle.putParcelable(ChatFragment.BUNDLE_CONVERSATION_MODEL, conversationModel)

            startActivity(ActivityFragmentJongler.openFragment(context, ChatFragment::class.java, bundle))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        flRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener)
    }

    private fun makeCall() {
        if (isPreviewMode) {
            return
        }

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${mCurrentAdvert.contactMsisdn}"))
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // The toolbar is hidden before the base class's onActivityCreated runs.
        mToolbar.visibility = View.GONE

        super.onActivityCreated(savedInstanceState)

        // The default result is cancel, so leaving without any action reports no change;
        // favourite, delete, edit and publish later overwrite it.
        activity?.setResult(Activity.RESULT_CANCELED)

        // Start-up defaults hide the owner-only buttons; show() and dispatchOwner() then set the
        // final state once an advert exists.
        mChatArea?.setVisibility(View.GONE)
        ibEdit.setVisibility(View.GONE)
        ibFavorite.setVisibility(View.VISIBLE)
        ibDelete.setVisibility(View.GONE)

        mFileChooseDispatcher.onActivityCreated(savedInstanceState, view)

        editableAdvert = arguments?.getParcelable(ADVERT_EDITABLE)

        arguments?.getParcelable<AdvertModel>(ADVERT)?.let { advertModel ->
            mCurrentAdvert = advertModel
            loadSubCategoryIcon()
            show()

            // isPreviewMode has already been set by show() just above, so this branch follows the
            // argument's mode.
            if (!isPreviewMode) {
                reloadDetails()
            } else {
                mFileChooseDispatcher.showArea(false)
            }
        }
    }

    private fun loadSubCategoryIcon() {
        // An icon id of 0 means no icon, and the view is hidden. Otherwise the image is fetched
        // with no memory cache read or write, and the generic category drawable is used while
        // loading and on error.
        if (mCurrentAdvert.subcategoryIconId != 0L) {
            mPicasso.load(getSubCategoryPreviewImage(mCurrentAdvert.subcategoryIconId))
                .placeholder(R.drawable.ic_cat_all)
                .error(R.drawable.ic_cat_all)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(ivSubCatIcon)

            ivSubCatIcon.visibility = View.VISIBLE
        } else {
            ivSubCatIcon.visibility = View.GONE
        }
    }

    private fun reloadDetails() {
        val bundle = Bundle()
        bundle.putInt(AdvertDetailsLoader.BUNDLE_ID, (mCurrentAdvert.id))
        bundle.putInt(AdvertDetailsLoader.BUNDLE_MODE, (mCurrentAdvert.mMode) )

        restartLoader( R.id.frg_view_advert_details, bundle)
    }

    /**
     * Redraws every part of the screen from mCurrentAdvert; it runs once from the argument and
     * again after each details load.
     */
    private fun show() {
        mCategory.text=(mCurrentAdvert.category)
        mTitle.text=(mCurrentAdvert.title)
        mDescription.text=(mCurrentAdvert.text)
        mPersonName.text=(mCurrentAdvert.contactName)
        mLocation.text=(mCurrentAdvert.location)
        mDate.text=(mCurrentAdvert.date)
        // Pattern "#.##" keeps at most two decimals and no grouping, e.g. 1250.456 shows as
        // "$1250.46" and 3.0 as "$3".
        mDecimalFormat = NumberFormat.getCurrencyInstance(Locale("en", "UK")) as DecimalFormat
        mDecimalFormat.applyLocalizedPattern("#.##")

        // The price appears only for MODE_ADVERT, by real or by current mode; otherwise INVISIBLE
        // keeps its space in the layout.
        if (mCurrentAdvert.mRealMode == AdvertModel.MODE_ADVERT || mCurrentAdvert.mMode == AdvertModel.MODE_ADVERT) {
            mPrice.text=("$" + mDecimalFormat.format(mCurrentAdvert.price))
        } else {
            mPrice.visibility = View.INVISIBLE
        }

        tvNegotiable.visibility = if (mCurrentAdvert.negotiablePrice) View.VISIBLE else View.GONE

        // The file dispatcher is pointed at this advert's id and msisdn, so messages it sends go
        // to this advert's owner.
        mFileChooseDispatcher.mConversationId = mCurrentAdvert.id
        mFileChooseDispatcher.mReceiverNumber = mCurrentAdvert.msisdn
        mSliderImageAdapter = SliderImageDataAdapter(mCurrentAdvert.prepareImageLinks())


        // Worked cases from Utils.getDifference: 7 gives "days left" in the valid colour, 3 gives
        // "will expire", 0 gives "will be inactive", and -2 gives "days gone" with 2. All but the
        // first use the invalid colour.
        if (!TextUtils.isEmpty(mCurrentAdvert.advertisedTo) && mCurrentAdvert.isActive) {
            val daysLeft = Utils.getDifference(mCurrentAdvert)
            llAdvertDaysLeft.visibility = View.VISIBLE
            if (daysLeft > 5) {
                mDaysLeft.setBackgroundColor(resources.getColor(R.color.advert_left_color_valid))
                mDaysLeft.text=(getString(R.string.days_left, daysLeft.toString()))
            }
            else if (daysLeft > 0) {
                mDaysLeft.setBackgroundColor(resources.getColor(R.color.advert_left_color_invalid))
                mDaysLeft.text=(getString(R.string.will_expire, daysLeft.toString()))
            }
            else if (daysLeft == 0L) {
                mDaysLeft.text=(getString(R.string.will_be_inactive))
                mDaysLeft.setBackgroundColor(resources.getColor(R.color.advert_left_color_invalid))
            }
            else if (daysLeft < 0) {
                mDaysLeft.text=(getString(R.string.days_gone, Math.abs(daysLeft).toString()))
                mDaysLeft.setBackgroundColor(resources.getColor(R.color.advert_left_color_invalid))
            }
            else {
                llAdvertDaysLeft.visibility = View.GONE
            }

        } else {
            llAdvertDaysLeft.visibility = View.GONE
        }

        // Republish is offered only for STATUS_APPROVED adverts.
        val republishVisibility =
            if (mCurrentAdvert.status == AdvertModel.STATUS_APPROVED) View.VISIBLE else View.GONE

        vLineRepublish.visibility=(republishVisibility)
        llRepublish.visibility=(republishVisibility)


        mSlider.setAdapter(mSliderImageAdapter)
        dispatchSliderVisibility()


        // Opens PicturesFragment on the tapped picture, passing the whole advert and the position.
        mSlider.setOnSlideClickListener { position ->

            val intent = Intent(context, ActivityFragmentJongler::class.java)

            val bundle = Bundle()
            bundle.putParcelable(PicturesFragment.ADVERT, mCurrentAdvert )
            bundle.putInt(PicturesFragment.BUNDLE_POSITION, position)

            intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_CLASS, PicturesFragment::class.java.name)
            intent.putExtra(ActivityFragmentJongler.BUNDLE_FRAGMENT_ARGUMENTS, bundle)
            startActivityForResult(intent, REQUEST_CODE_PICTURES)
        }

        // Derived here on every redraw, so a details load that changes the mode also switches
        // between chat area and publish bar.
        isPreviewMode = mCurrentAdvert.mMode == AdvertModel.MODE_PREVIEW

        mChatArea?.setVisibility(if (isPreviewMode) View.GONE else View.VISIBLE)
        llPublishMode.setVisibility(if (isPreviewMode) View.VISIBLE else View.GONE)


        if (!isPreviewMode) {
            mFileChooseDispatcher.setMessageType(mCurrentAdvert.mMode)
        }

        // The label comes from the status as received, so a null status gives null text. Only
        // afterwards is a missing status stored as STATUS_ACTIVE, which selects the valid colour
        // below.
        tvPublishStatus.text= decodeTranslation(mCurrentAdvert.status)

        if (mCurrentAdvert.status ==  null) {
            mCurrentAdvert.status = AdvertModel.STATUS_ACTIVE
        }


        if (mCurrentAdvert.status != null) {
            if (mCurrentAdvert.status == AdvertModel.STATUS_REJECTED) {
                tvPublishStatus.setTextColor(ContextCompat.getColor(context!!, R.color.advert_left_color_invalid))
            }
            else {
                tvPublishStatus.setTextColor(ContextCompat.getColor(context!!, R.color.advert_left_color_valid))
            }
        }

        // dispatchOwner() at the end may override this visibility for owners.
        updateFavoriteIcon()

        if (mCurrentAdvert.unreadMessagesCount > 0) {
            tvUnreadMessagesPub.visibility=(View.VISIBLE)
            tvUnreadMessages.visibility=(View.VISIBLE)

            // Counts above nine are capped, e.g. 12 unread shows "9+"; both badges get the same
            // text.
            val msgCountString = if (mCurrentAdvert.unreadMessagesCount > 9) "9+" else mCurrentAdvert.
            unreadMessagesCount.toString()

            tvUnreadMessagesPub.text=(msgCountString)
            tvUnreadMessages.text=(msgCountString)

        } else {
            tvUnreadMessagesPub.visibility=(View.INVISIBLE)
            tvUnreadMessages.visibility=(View.GONE)
        }

        dispatchOwner()
    }

    /**
     * Maps the known status codes to localized labels; an unknown code is shown as the raw string.
     */
    private fun decodeTranslation(status: String?): CharSequence? {
        return when (status) {
            AdvertModel.STATUS_PENDING -> getString(R.string.advert_status_pending)
            AdvertModel.STATUS_REJECTED -> getString(R.string.advert_status_rejected)
            AdvertModel.STATUS_INACTIVE -> getString(R.string.advert_status_inactive)
            AdvertModel.STATUS_ACTIVE -> getString(R.string.advert_status_active)
            AdvertModel.STATUS_APPROVED -> getString(R.string.advert_status_approved)
            else -> status
        }
    }

    /**
     * The slider shows only when the adapter has at least one image.
     */
    private fun dispatchSliderVisibility() {
        mSlider.visibility=(if ((mSliderImageAdapter.getItemCount()) > 0) View.VISIBLE else View.GONE)
    }

    /**
     * Buy requests never show the favourite button; otherwise the icon is tinted with SRC_IN, in
     * the favourite colour or in gray.
     */
    private fun updateFavoriteIcon() {
        if (mCurrentAdvert.mMode == AdvertModel.MODE_BUY_REQUEST) {
            ibFavorite.visibility = View.GONE
        } else {
            if (mCurrentAdvert.favourite) {
                ibFavorite.setColorFilter(ContextCompat.getColor(context!!, R.color.favourite), PorterDuff.Mode.SRC_IN)
            } else {
                ibFavorite.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Lifecycle, permission and activity-result calls are forwarded to mFileChooseDispatcher.
     */
    override fun onResume() {
        super.onResume()

        mFileChooseDispatcher.onResume()
    }

    override fun onPause() {
        super.onPause()

        mFileChooseDispatcher.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        mFileChooseDispatcher.onSaveInstanceState(outState)
    }

    /**
     * Maps each of the four loader ids used by restartLoader to its loader, all sharing mApi and
     * mTokenDispatcher; any other id gets null.
     */
    override fun createLoader(id: Int, args: Bundle?): Loader<*>? {

        var loader: Loader<*>? = null

        when (id) {
            R.id.frg_create_advert_load_drop_entity -> {
                loader = DropAdvertEntityLoader(context!!,  args,  mApi,  mTokenDispatcher)
            }
            R.id.loader_update_favorite -> {
                loader = UpdateFavoriteLoader(context!!, args, mApi, mTokenDispatcher)
            }
            R.id.frg_view_advert_details -> {
                loader = AdvertDetailsLoader(context!!,  args,  mApi,  mTokenDispatcher)
            }
            R.id.frg_view_advert_republish -> {
                loader = RepublishDataLoader(context!!, args, mApi, mTokenDispatcher)
            }
        }

        return loader
    }

    /**
     * Only the delete loader uses the modal processing dialog; details, favourite and republish
     * loads use the base class's inline loader.
     */
    override fun onLoaderDataLoading(id: Int, loader: Loader<*>?) {
        if (R.id.frg_view_advert_details == id) {
            showLoader()

        } else if (R.id.frg_create_advert_load_drop_entity == id) {
            prepareProcessingDialog()?.show()

        } else {
            showLoader()
        }
    }

    /**
     * Creates a new dialog on each call and keeps it in mProcessing, so success and error handlers
     * dismiss the latest one.
     */
    private fun prepareProcessingDialog(): AlertDialog? {
        mProcessing = AlertDialog.Builder(context!!)
            .setMessage(R.string.my_market_home_please_wait)
            .create()

        mProcessing?.setCancelable(false)
        mProcessing?.setCanceledOnTouchOutside(false)

        return mProcessing
    }

    override fun onLoadSuccess(loader: Loader<*>?, data: Any?) {
        when (loader?.id) {
            R.id.frg_create_advert_load_drop_entity -> {
                mProcessing?.dismiss()

                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }

            R.id.loader_update_favorite -> {
                // The server change succeeded, so the local flag is flipped to match what was
                // requested.
                mCurrentAdvert.favourite = !mCurrentAdvert.favourite
                updateFavoriteIcon()

                context?.run {
                    // CountingMessageService is asked to refresh its market counters after the
                    // favourite change.
                    val intent = Intent(this, CountingMessageService::class.java)
                    intent.putExtra(CountingMessageService.BUNDLE_UPDATE_BATCH, CountingMessageService.COMMAND_MARKET)
                    this.startService(intent)
                }

                // RESULT_OK tells the caller that this advert's favourite state changed.
                activity?.setResult(Activity.RESULT_OK)
            }

            R.id.frg_view_advert_details -> {
                val advert = data as AdvertModel
                // The file chooser area is hidden for owners and previews, using the new advert
                // before it replaces mCurrentAdvert.
                mFileChooseDispatcher.showArea(!((advert.isOwner) || (advert.mMode== AdvertModel.MODE_PREVIEW)))
                mCurrentAdvert = advert
                loadSubCategoryIcon()

                show()

                // Finishes a message request made before a conversation id was known.
                if (openMessagesTask) {
                    openMessagesTask = false
                    openMessages()
                }
            }
            R.id.frg_view_advert_republish -> {
                reloadDetails()
            }
        }

        // Runs for every successful loader id, ending the loading state set in
        // onLoaderDataLoading.
        showContent()
    }

    /**
     * Owners get edit, delete and publish status (the latter outside preview); non-owners get
     * chat, seller info and favourite, except that buy requests hide favourite.
     */
    fun dispatchOwner() {
        val isOwner = mCurrentAdvert.isOwner

        mChatArea?.visibility = (if ((!(isOwner))) View.VISIBLE else View.GONE)
        ibEdit.visibility = (if (isOwner) View.VISIBLE else View.GONE)
        ibFavorite.visibility = (if ((!(isOwner)) && mCurrentAdvert.mMode != AdvertModel.MODE_BUY_REQUEST) View.VISIBLE else View.GONE)
        ibDelete.visibility = (if (isOwner) View.VISIBLE else View.GONE)


        llPublishStatus.visibility=(if (isOwner && !isPreviewMode) View.VISIBLE else View.GONE)
        llUserInfo.visibility=(if (!isOwner) View.VISIBLE else View.GONE)

        vLine2.visibility=(if (isOwner) View.GONE else View.VISIBLE)

    }

    override fun onLoadError(loader: Loader<*>?, data: Any?) {
        super.onLoadError(loader, data)

        // Only the delete flow opened the processing dialog, so only it is dismissed here; other
        // errors are left to the base class.
        if (loader?.id == R.id.frg_create_advert_load_drop_entity) {
            mProcessing?.dismiss()
        }
    }

    private fun prepareShare() {
        // The price is inserted with plain toString, not the currency format used on screen, e.g.
        // 12.5 shares as "12.5".
        val message = getString(R.string.frg_view_advert_share_template_advert,
            mCurrentAdvert.title, mCurrentAdvert.price.toString(), mCurrentAdvert.text)

        val intent = Intent()
        intent.action=(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type=("text/plain")
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mFileChooseDispatcher.onActivityResult(requestCode, resultCode, data)

        // A successful edit passes RESULT_OK up and closes this screen, so the caller reloads
        // instead of this page showing stale data.
        if (requestCode == REQUEST_CODE_EDIT) {
            activity?.setResult(resultCode)
            if (Activity.RESULT_OK ==resultCode) {
                activity?.finish()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mFileChooseDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * Reports the publish as a change to the caller and leaves the preview screen.
     */
    override fun onSuccessPublish() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.onBackPressed()

    }

    override fun onErrorPublish() {
    }
}
