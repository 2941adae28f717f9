/*
 * Shows one conversation as a paged, bottom-anchored message list, built from the
 * ConversationModel passed in the arguments. onCreate injects dependencies, registers a broadcast
 * receiver and sets up the file chooser; onActivityCreated sets up the toolbar and loads the first
 * page unless the conversation id is 0. While resumed, a content observer on the conversation's
 * messages URI waits one second after the latest change, then counts rows. An empty result either
 * fetches advert details to learn the conversation id or reloads the page. Tapping an image
 * message opens a full-size preview, which the back press closes before leaving the screen.
 */
package com.zalvania.mymarket.ui.chat

import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.loader.content.Loader
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.filechooser.FileChooseDispatcher
import com.zalvania.mymarket.filter.loader.AdvertDetailsLoader
import com.zalvania.mymarket.filter.loader.DeleteConversationLoader
import com.zalvania.mymarket.general.MessageReceiver
import com.zalvania.mymarket.pagination.BaseMarketPaginationFragment
import com.zalvania.mymarket.provider.MessageContentProvider
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.chat.adapter.ChatMessageDataAdapter
import com.zalvania.mymarket.ui.chat.datasource.ConversationDataSource
import com.zalvania.mymarket.ui.chat.loader.ConversationDataLoader
import com.zalvania.mymarket.ui.chat.model.ChatArgument
import com.zalvania.mymarket.ui.chat.model.ChatMessageModel
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.pagination.datasource.AbsPaginationDataSource
import com.jallania.corelib.db.AbsDb
import com.squareup.picasso.Picasso
import javax.inject.Inject

class ChatFragment : BaseMarketPaginationFragment<ChatMessageModel, ChatArgument>() {

    /**
     * Builds the paging source from the injected API, the already loaded messages and the current
     * page argument.
     */
    override fun getDataSource(initialList: List<ChatMessageModel>, initPageArg: ChatArgument): AbsPaginationDataSource<ChatMessageModel, ChatArgument> {
        return ConversationDataSource(mApi, initialList, initPageArg)
    }


    /**
     * Only the content loader is switched to silent loading on first creation; other loader ids
     * get just the base behaviour.
     */
    override fun onFirstCreated(id: Int) {
        super.onFirstCreated(id)
        when (id) {
            R.id.loader_load_content -> {
                mSilentLoading = true
            }
        }
    }

    override fun getLayoutFragment(): Int {
        return R.layout.frg_chat
    }

    private lateinit var ivPreview: ImageView
    private var mUri: Uri? = null
    /**
     * Read from the arguments in onCreate; its mId can later be replaced by the conversation id
     * taken from advert details.
     */
    private var mConversationModel: ConversationModel? = null
    /**
     * Handed only to ConversationDataLoader.
     */
    @Inject
    protected lateinit var mDb: AbsDb

    @Inject
    protected lateinit var mPicasso: Picasso

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (InjectorRepo.getInstance().findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)
        // Reloads only when the broadcast chat id equals this conversation's mId; broadcasts for
        // other chats are ignored.
        receiver = MessageReceiver(object : MessageReceiver.Callback {
            override fun receivedMessage(chatId: Int) {
                if (mConversationModel?.mId == chatId) {
                    loadPage(true)
                }
            }
        })
        // Paired with unregisterReceiver in onDestroy, so the receiver stays active while the
        // fragment is stopped.
        activity?.registerReceiver(receiver, IntentFilter(MessageReceiver.TAG))
        // Created here because onActivityCreated, onResume and the result callbacks all use it;
        // being lateinit, earlier access would throw.
        mFileChooser = FileChooseDispatcher(this, mPicasso)
        mConversationModel = arguments?.getParcelable(BUNDLE_CONVERSATION_MODEL)
        mConversationModel?.let { model ->
            mFileChooser.mConversationId = model.advertId
            mFileChooser.setMessageType(model.type)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivPreview = view.findViewById(R.id.iv_preview)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(R.string.frg_chat_title)
        mToolbar?.inflateMenu(R.menu.menu_chat)
        mToolbar.setOnMenuItemClickListener(this)
        mToolbar.setBackgroundColor(Color.WHITE)
        mToolbar.setTitleTextColor(Color.BLACK)
        mDeleteChat = mToolbar?.menu?.findItem(R.id.action_delete)
        // Pull-to-refresh is off; reloads come only from the receiver, the observer and advert
        // details.
        mRefreshLayout?.isEnabled = false
        mConversationModel?.let { model ->
            setTitle(model.title)
            mToolbar?.subtitle = model.mReceiver
            mToolbar?.setSubtitleTextColor(Color.BLACK)
            mFileChooser.mReceiverNumber = model.mReceiver
            // mCurrentAdapter is lateinit and assigned in getAdapter, so the adapter must exist
            // before this runs. The receiver set here replaces the value from mDataModel given at
            // construction.
            mCurrentAdapter.mReceiver = model.mReceiver
        }
        mFileChooser.onActivityCreated(savedInstanceState, view)
        // An id of 0 hides delete and skips loading until advert details supply an id. A null
        // model gives null, not 0, so it takes the loading branch.
        if(mConversationModel?.mId == 0) {
            mDeleteChat?.isVisible = false
        } else {
            loadPage(false)
        }
    }

    override fun getBackDrawable(): Int
        = R.drawable.ic_arrow_back


    override fun onResume() {
        super.onResume()
        mConversationModel?.let { model ->

            mUri = Uri.parse("content://${MessageContentProvider.PROVIDER_URI_STR}/messages/${model.advertId}")
            context?.contentResolver?.registerContentObserver(mUri!!, true, mObserver)
        }
        mFileChooser.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a debounced count still waiting, so no query runs while paused.
        mHandler.removeCallbacks(mUpdater)
        mUri?.let {
            context?.contentResolver?.unregisterContentObserver(mObserver)
        }
        mFileChooser.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(receiver)
    }

    /**
     * Main-thread handler; it both delivers observer callbacks and runs the delayed updater.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private val mObserver: ContentObserver = object : ContentObserver(mHandler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Each change resets the timer, so a burst of changes leads to one query 1000 ms after
            // the last change.
            mHandler.removeCallbacks(mUpdater)
            mHandler.postDelayed(mUpdater, 1000)
        }
    }

    /**
     * Acts only when COUNT(*) returns 0. For example, a count of 3 does nothing. A null cursor
     * skips the block.
     */
    private val mUpdater = Runnable {
        mUri?.let {
            context?.contentResolver?.query(it, arrayOf("COUNT(*)"), null, null, null)
        }?.use {
            if (it.moveToFirst()) {
                if (it.getInt(0) == 0) {
                    if(mConversationModel?.mId == 0) {
                        getDetails()
                    } else {
                        loadPage(true)
                    }

                }
            }
        }
    }

    /**
     * Requests details of the advert behind this chat. A missing model sends id 0. Any type other
     * than ADVERT_TYPE_ADVERTISEMENT, null included, uses buy-request mode.
     */
    private fun getDetails() {
        val args = Bundle()
        args.putInt(AdvertDetailsLoader.BUNDLE_ID, mConversationModel?.advertId ?: 0)
        if(mConversationModel?.type == AdvertModel.ADVERT_TYPE_ADVERTISEMENT) {
            args.putInt(AdvertDetailsLoader.BUNDLE_MODE, AdvertModel.MODE_ADVERT)
        } else {
            args.putInt(AdvertDetailsLoader.BUNDLE_MODE, AdvertModel.MODE_BUY_REQUEST)
        }
        restartLoader(R.id.frg_view_advert_details, args)
    }

    private lateinit var mFileChooser: FileChooseDispatcher

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mFileChooser.onSaveInstanceState(outState)
    }

    /**
     * With no model, the loader gets id 0 and an empty type.
     */
    override fun prepareArguments(args: Bundle) {
        args.putInt(ConversationDataLoader.BUNDLE_CONVERSATION_ID, mConversationModel?.mId ?: 0)
        args.putString(ConversationDataLoader.BUNDLE_CONVERSATION_TYPE, mConversationModel?.type ?: "")
    }

    override fun getAdapter(): PagedListAdapter<ChatMessageModel, out RecyclerView.ViewHolder> {
        mCurrentAdapter = ChatMessageDataAdapter(context!!,
                this,
                mDataModel?.receiver ?: "",
                mConversationModel?.type ?: "",
                mPicasso)
        val linearLayoutManager = LinearLayoutManager(context)
        // Items fill from the bottom, so the newest messages sit at the lower edge.
        linearLayoutManager.stackFromEnd = true
        mRecyclerView?.layoutManager = linearLayoutManager
        return mCurrentAdapter
    }

    private lateinit var mCurrentAdapter: ChatMessageDataAdapter

    /**
     * Same id and type defaults as prepareArguments, so the paging source and the loader agree on
     * the conversation.
     */
    override fun createArg(): ChatArgument {
        val chatArgument = ChatArgument()
        chatArgument.type = mConversationModel?.type ?: ""
        chatArgument.conversationId = mConversationModel?.mId ?: 0
        return chatArgument
    }

    /**
     * Unknown ids return null, so no loader is made for them.
     */
    override fun createLoader(id: Int, args: Bundle?): Loader<*>? =
            when (id) {
                R.id.loader_load_content -> {
                    ConversationDataLoader(context!!, args, mApi, mTokenDispatcher, mDb)
                }
                R.id.loader_delete_conversation -> {
                    DeleteConversationLoader(context!!, args,  mApi, mTokenDispatcher)
                }
                R.id.frg_view_advert_details -> {
                    AdvertDetailsLoader(context!!, args, mApi, mTokenDispatcher)
                }
                else -> null
            }


    override fun onLoaderReseted(loader: Loader<*>) {

    }

    /**
     * Results are handled by loader id. For content, the view scrolls to the last item after 1000
     * ms and delete shows only when items exist. A finished delete leaves the screen. Advert
     * details store the conversation id and then reload.
     */
    override fun onLoadSuccess(loader: Loader<*>, data: Any?) {
        super.onLoadSuccess(loader, data)
        if(loader.id == R.id.loader_load_content) {
            showLoader = false
            if(mCurrentAdapter.itemCount > 0) {
                view?.let {
                    it.postDelayed( {
                        mRecyclerView?.scrollToPosition(mCurrentAdapter.itemCount - 1)
                    }, 1000)
                }
            }
            mDeleteChat?.isVisible = mCurrentAdapter.itemCount > 0
        } else if(loader.id == R.id.loader_delete_conversation) {
            activity?.onBackPressed()
        } else if(loader.id == R.id.frg_view_advert_details) {
            (data as AdvertModel).apply {
                // For example, mId 0 and conversationId 57 give mId 57. The reload that follows,
                // and later prepareArguments and createArg, then use 57.
                mConversationModel?.mId = conversationId.toInt()
            }
            loadPage(true)
        }

    }


    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            R.id.action_delete -> {
                // Closes an open preview before the delete starts.
                if(ivPreview.visibility == View.VISIBLE) {
                    showChatContent()
                }
                val args = Bundle()
                args.putInt(DeleteConversationLoader.BUNDLE_ID, mConversationModel?.mId ?: 0)
                args.putString(DeleteConversationLoader.BUNDLE_TYPE, mConversationModel?.type)
                restartLoader(R.id.loader_delete_conversation, args)
                // Both branches report the click as not consumed.
                false
            }
            else -> false
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the file chooser can handle results from its own picker requests.
        mFileChooser.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the file chooser can react to permissions it asked for.
        mFileChooser.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onClick(viewHolder: RecyclerView.ViewHolder) {
        super.onClick(viewHolder)
        // Finds the tapped message by adapter position in a snapshot of the paged list; positions
        // not yet loaded are null and ignored.
        mAdapter?.currentList?.snapshot()?.let { list ->
            list[viewHolder.adapterPosition]?.let { chatMessage ->
                if (!TextUtils.isEmpty(chatMessage.imageIdList)) {
                    val url = mCurrentAdapter.getPreviewUrl(chatMessage)
                    mPicasso.load(url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(ivPreview)
                    showFullImage()
                }
            }
        }
    }

    private fun showFullImage() {
        ivPreview.visibility = View.VISIBLE
    }

    private fun showChatContent() {
        ivPreview.visibility = View.GONE
    }

    override fun onBackPress(): Boolean {
        // An open preview takes the back press. It is hidden and false is returned without calling
        // super; otherwise the base class decides.
        return if (ivPreview.visibility != View.VISIBLE) {
            super.onBackPress()
        } else {
            showChatContent()
            false
        }
    }

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private lateinit var receiver: MessageReceiver

    /**
     * Toolbar delete item, shown only when the conversation has messages.
     */
    private var mDeleteChat: MenuItem? = null

    companion object {
        /**
         * Key under which the caller stores the parcelable ConversationModel read in onCreate.
         */
        const val BUNDLE_CONVERSATION_MODEL = "BUNDLE_CONVERSATION_MODEL"
    }
}
