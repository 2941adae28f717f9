/*
 * Shows the user's conversations in a paged list and lets them open or delete one. Content arrives
 * through the loader with id loader_load_content, and onLoadSuccess shows the list or the empty
 * state. A delete goes through loader_delete_conversation, and its success reloads the list. A
 * MessageReceiver registered between onResume and onPause reloads the list on each broadcast.
 * Dependencies are injected in onCreate before the data source and loaders use them; filtering,
 * search, add and save are all turned off.
 */
package com.zalvania.mymarket.ui.mymessage

import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.loader.content.Loader
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.filter.FilterableScreen
import com.zalvania.mymarket.filter.loader.DeleteConversationLoader
import com.zalvania.mymarket.filter.model.FilterModel
import com.zalvania.mymarket.general.MessageReceiver
import com.zalvania.mymarket.pagination.BaseMarketPaginationFragment
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.ui.chat.ChatFragment
import com.zalvania.mymarket.ui.mymessage.adapter.ConversationsDataAdapter
import com.zalvania.mymarket.ui.mymessage.loader.ConversationLoader
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.model.BaseResultModel
import com.selretia.hormuudapp.core.pagination.datasource.AbsPaginationDataSource
import com.jallania.corelib.ActivityFragmentJongler
import com.jallania.corelib.db.AbsDb
import javax.inject.Inject

class MyMessageFragment : BaseMarketPaginationFragment<ConversationModel, SearchablePageArgs>(), ConversationsDataAdapter.Callback,
    FilterableScreen {
    /**
     * Injected in onCreate from the component registered under BASE_INJECTOR_ID. As lateinit,
     * reading it before injection throws.
     */
    @Inject
    protected lateinit var mDB: AbsDb

    @Inject
    protected lateinit var mProfileProxy: ProfileProxy

    /**
     * Created once in onCreate, so the same instance registered in onResume is the one
     * unregistered in onPause.
     */
    private lateinit var receiver: MessageReceiver


    /**
     * Passes the database and profile so that later pages swap receiver and sender. A null context
     * leaves their dates empty.
     */
    override fun getDataSource(
        initialList: List<ConversationModel>,
        initPageArg: SearchablePageArgs
    ): AbsPaginationDataSource<ConversationModel, SearchablePageArgs> {
        return ConversationDataSource(
            mApi,
            initialList,
            initPageArg,
            mDB,
            mProfileProxy,
            context
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (InjectorRepo.getInstance().findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)

        mUseParentToolbar = true

        receiver = MessageReceiver(object : MessageReceiver.Callback {
            // The chatId is ignored, so any incoming message triggers the same full reload that
            // onResume does.
            override fun receivedMessage(chatId: Int) {
                loadPage(true)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mToolbar.visibility = View.GONE
        setTitle(R.string.frg_my_message_title)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list after returning from a chat opened by
        // onClick or after other changes.
        loadPage(true)
        // Only broadcasts whose action is MessageReceiver.TAG reach the receiver.
        activity?.registerReceiver(receiver, IntentFilter(MessageReceiver.TAG))
    }

    override fun onPause() {
        super.onPause()
        activity?.unregisterReceiver(receiver)
    }

    override fun onFirstCreated(id: Int) {
        super.onFirstCreated(id)
        if (id == R.id.loader_load_content) {
            mSilentLoading = false
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    override fun requestFilterState() {

    }

    override fun onRestore(filters: FilterModel) {

    }

    override fun onFilterReset() {

    }
    override fun onRunFiltering(filters: FilterModel) {

    }

    override fun allowFilters(): Boolean {
        return false
    }

    override fun allowAdd(): Boolean {
        return false
    }

    override fun allowSearch(): Boolean {
        return false
    }

    override fun allowSave(): Boolean {
        return false
    }

    override fun getLayoutFragment(): Int {
        return R.layout.frg_my_messages;
    }

    override fun getAdapter(): PagedListAdapter<ConversationModel, out RecyclerView.ViewHolder> {
        return ConversationsDataAdapter(context, this)
    }

    /**
     * Any other id returns null. context!! throws if the fragment is not attached.
     */
    override fun createLoader(id: Int, args: Bundle?): Loader<*>?{
        var loader: Loader<*>? = null
        if(id == R.id.loader_load_content) {
            loader = ConversationLoader(context!!, args,mApi, mTokenDispatcher, mDB, mProfileProxy)
        } else if (id == R.id.loader_delete_conversation) {
            loader = DeleteConversationLoader(context!!, args,mApi, mTokenDispatcher)
        }
        return loader
    }

    override fun onLoadSuccess(loader: Loader<*>, data: Any?) {
        super.onLoadSuccess(loader, data)
        when(loader.id) {
            R.id.loader_load_content -> {
                showLoader = false
                // A null or empty collection goes to showEmpty.
                if(mDataModel?.collection?.isNotEmpty() == true) {
                    showContent()

                    val arg = arguments
                    // Bundle.getInt returns 0 when the key is missing, so key is null only when
                    // there are no arguments; otherwise a missing key means looking for id 0.
                    val key = arg?.getInt("KEY_ID")
                    if(key != null) {
                        // Opens the first conversation with a matching id and stops at it.
                        for (model in mDataModel?.collection!!) {
                            if(model.mId == key) {
                                onClick(model)
                                break
                            }
                        }
                        // Removing the key, whether or not a match was found, stops later reloads
                        // from resume or incoming messages from reopening the same chat.
                        arg.remove("KEY_ID")
                    }

                } else
                    showEmpty()
            }
            R.id.loader_delete_conversation -> {
                // Reloads so that the deleted conversation disappears from the list.
                loadPage(true);
            }
        }
    }

    override fun onLoaderReseted(loader: Loader<*>?) {

    }

    override fun createArg(): SearchablePageArgs {
        return SearchablePageArgs()
    }

    override fun onClick(model: ConversationModel) {
        val args = Bundle()
        args.putParcelable(ChatFragment.BUNDLE_CONVERSATION_MODEL, model)
        // The content loader is reset before the chat opens; the list is loaded again in onResume
        // when the user comes back.
        resetLoader(R.id.loader_load_content)
        startActivity(ActivityFragmentJongler.openFragment(context, ChatFragment::class.java, args))
    }

    override fun onDelete(model: ConversationModel) {
        val bundle = Bundle()
        // The delete loader receives the conversation's id and type under its own bundle keys, and
        // its success is handled in onLoadSuccess.
        bundle.putInt(DeleteConversationLoader.BUNDLE_ID, model.mId)
        bundle.putString(DeleteConversationLoader.BUNDLE_TYPE, model.type)
        restartLoader(R.id.loader_delete_conversation, bundle)
    }

    override fun prepareArguments(args: Bundle) {
    }

    override fun getEmptyTextMessage(): String? {
        return "No messages yet."
    }

    /**
     * Load errors are ignored here; nothing is shown for them.
     */
    override fun onError(loader: Loader<*>, resultModel: BaseResultModel<*>) {

    }
}
