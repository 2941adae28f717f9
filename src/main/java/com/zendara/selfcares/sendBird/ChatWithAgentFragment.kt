/*
 * Shows the signed-in customer's SendBird group channels and lets them open one or start a new
 * support chat with online agents. On activity creation it builds a SendBird user ID from the
 * stored profile and connects. On success it registers the Firebase push token, wires the list,
 * refresh, button and channel events, then loads the first page of channels. Starting a chat scans
 * all application users page by page into a shared list, then creates a private channel with every
 * online user whose ID contains "agent_". The first-page load and scroll paging share one channel
 * query.
 */
package com.zendara.selfcares.sendBird

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.iid.FirebaseInstanceId
import com.jalritec.retrocalls.createAlertDialog
import com.jalritec.retrocalls.createAlertDialogCustom
import com.sendbird.android.ApplicationUserListQuery
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.GroupChannelListQuery
import com.sendbird.android.GroupChannelParams
import com.sendbird.android.SendBird
import com.sendbird.android.User
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.MyProfile
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import java.text.SimpleDateFormat
import java.util.Date

class ChatWithAgentFragment : Fragment() {
    /**
     * Loaded from ProfileDataStore in onActivityCreated; its name, avatar, mobile and userId feed
     * the SendBird identity.
     */
    private var profile: MyProfile.Data? = null
    /**
     * Recreated by every getAllChannel call, so loadNextChannelList continues paging whichever
     * query was created last; reading it before the first getAllChannel throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channelListQuery: GroupChannelListQuery
    /**
     * SendBird user ID shared by the connect call, the channel URL and the bundle passed to the
     * group chat screen.
     */
    var myUserId = ""
    private var myAvatar = ""
    private var myAccessToken = ""
    /**
     * Stays null until a connection succeeds, because it is only created inside the connect
     * callback; the scroll listener and channel handler dereference it with !!.
     */
    var mChannelListAdapter: GroupChannelListAdapter? = null
    var mLayoutManager: LinearLayoutManager? = null
    var progressDialog: Dialog? = null
    /**
     * Replaced with a fresh query before each full user scan, so paging starts again from the
     * first page.
     */
    lateinit var userQuery: ApplicationUserListQuery
    /**
     * Collects every page of users fetched by getAllAgents and filterAgentAndCreateChannel; it is
     * cleared only when the user taps start chat.
     */
    val allSendBirdUsers = ArrayList<User>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_with_agent, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both the stored profile and the login info must exist, since the !! calls below throw if
        // either is missing.
        profile = ProfileDataStore.getProfileInfo(requireContext())
        progressDialog = getContext()?.let { createProcessDialog(it) }
        myAvatar = profile?.avatar.toString()
        // For example, mobile "5550100" and userId 42 give "Customer_mobile_5550100_id_42".
        myUserId = "Customer_mobile_" + profile!!.mobile + "_id_"+profile!!.userId
        myAccessToken = LoginDataStore.getLoginInfo(requireContext())!!.accessToken
        connectSendBird()
    }

    fun connectSendBird() {
        progressDialog?.show()
        profile?.let {
            SendBird.connect(myUserId, { user: User?, e ->
                view ?: return@connect
                if (e != null) {
                    progressDialog?.dismiss()
                    showLog("Connect_Error : " + e.localizedMessage)
                    // Retrying calls connectSendBird again, which shows the progress dialog again
                    // before the new attempt.
                    retryAPIDialog(requireActivity(), "Can't Connect To SendBird.") {
                        connectSendBird()
                    }
                    return@connect
                }
                // Push token registration runs alongside the list setup below; a failed token
                // fetch is only logged and does not stop the list from loading.
                FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w(
                                "TokenFetched",
                                "getInstanceId failed",
                                task.exception
                            )
                            return@OnCompleteListener
                        }

                        // Get new Instance ID token
                        val token = task.result?.token
                        if (token != null) {
                            Log.d("NewToken", token)
                            // Registration is attached to the user just connected, which is why it
                            // happens inside the connect callback.
                            SendBird.registerPushTokenForCurrentUser(
                                token,
                                SendBird.RegisterPushTokenWithStatusHandler { status, e2 ->
                                    if (e2 != null) {    // Error!
                                        return@RegisterPushTokenWithStatusHandler
                                    }
                                    Log.d(
                                        "NewToken",
                                        status.name
                                    )
                                    // Push notifications are successfully enabled.
                                })
                        }
                    })
                if (user != null) {
                    // The nickname and avatar are pushed only when SendBird has no profile image
                    // for this user, so an existing SendBird profile is left as is on later
                    // connections.
                    if (user.originalProfileUrl.isNullOrEmpty()) {
                        SendBird.updateCurrentUserInfo(
                            it.name,
                            it.avatar,
                            {
                                // Here it is the update error, not the profile captured by the
                                // outer let.
                                if (it != null) {
                                    Log.d(
                                        "ErrorMessage",
                                        it.localizedMessage!!
                                    )
                                }
                            })
                    }
                }

                // Reached only after a successful connect, so failed attempts never set up the
                // list.
                mChannelListAdapter = GroupChannelListAdapter(requireContext())
                mLayoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
                    mLayoutManager
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
                    mChannelListAdapter
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(
                    DividerItemDecoration(
                        context,
                        DividerItemDecoration.VERTICAL
                    )
                )
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                    .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            // Requests the next page whenever the scroll state changes while the
                            // last row is visible; with 15 channels loaded, last visible position
                            // 14 equals 15 - 1 and triggers loading.
                            if (mLayoutManager!!.findLastVisibleItemPosition() == mChannelListAdapter!!.itemCount -1) {
                                // Fetch more channels.
                                loadNextChannelList()
                            }
                        }
                    })
                // Set the channel items click listener.
                mChannelListAdapter?.setOnItemClickListener(object: GroupChannelListAdapter.OnItemClickListener {
                    override fun onItemClick(channel: GroupChannel) {
                            // The group chat destination reads the channel URL under
                            // EXTRA_GROUP_CHANNEL_URL and the SendBird ID under "userId".
                            val bundle = Bundle()
                            bundle.putString(EXTRA_GROUP_CHANNEL_URL, channel.url)
                            bundle.putString("userId",myUserId)
                            findNavController().navigate(R.id.action_chatWithAgentFragment_to_groupChatFragment,bundle)

                    }
                })
                // Set a SwipeRefresh listener at the channel list.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout_group_channel_list)
                    .setOnRefreshListener {
                        // Refreshing reloads from the first page through a new query instead of
                        // continuing the current one.
                        progressDialog?.show()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout_group_channel_list).isRefreshing = true
                        getAllChannel()
                    }
                requireView().findViewById<FloatingActionButton>(R.id.fab_group_channel_list).setOnClickListener {
                    // Opens the chooser between starting an in-app agent chat and the other
                    // support option.
                    chatOptionsDialog().show()
                }
                // Register the channel handler by ID.
                SendBird.addChannelHandler(CHANNEL_HANDLER_ID, object: SendBird.ChannelHandler() {
                    override fun onChannelChanged(channel: BaseChannel?) {
                        // Updates the channel's existing row or adds a new one when it is not yet
                        // listed.
                        mChannelListAdapter!!.updateOrInsert(channel!!)
                    }
                    override fun onTypingStatusUpdated(channel: GroupChannel?) {
                        // Typing changes redraw every row, since the event does not say which row
                        // changed.
                        mChannelListAdapter!!.notifyDataSetChanged()
                    }
                    override fun onMessageReceived(baseChannel: BaseChannel, baseMessage: BaseMessage) {
                    }
                })
                // First page load; this also creates channelListQuery before any scroll can page
                // it.
                getAllChannel()
            })
        }


    }
    private fun chatOptionsDialog(): AlertDialog {
        return createAlertDialogCustom(requireContext(), R.layout.chat_selection_layout, true) { dialogView, dialog ->
            dialogView.findViewById<LinearLayout>(R.id.chat).setOnClickListener {
                progressDialog?.show()
                userQuery = SendBird.createApplicationUserListQuery()
                getAllAgents()
                dialog.dismiss()
            }
            dialogView.findViewById<LinearLayout>(R.id.wpChat).setOnClickListener {
                findNavController().navigate(R.id.action_chatWithAgentFragment_to_whatsAppSupport)
                dialog.dismiss()
            }
        }
    }

    /**
     * Pages through all application users, 100 per request, calling itself after each non-empty
     * page. For example, 230 users arrive as 100, 100 and 30, and then an empty page. The empty
     * page ends the scan and hands the full list to create1On1ChatChannel. A failed page shows a
     * retry dialog that keeps the list gathered so far.
     */
    fun filterAgentAndCreateChannel(title:String){
        userQuery.limit = 100
        userQuery.next(ApplicationUserListQuery.ApplicationUserListQueryResultHandler { list, e ->
            if (e != null){
                progressDialog?.dismiss()
                retryAPIDialog(activity, "Can't get agent list.") {
                    progressDialog?.show()
                    filterAgentAndCreateChannel(title)
                }
            }else{
                // An empty page marks the end of the user list.
                if (list.size != 0){
                    allSendBirdUsers.addAll(list)
                    filterAgentAndCreateChannel(title)
                }else{
                    progressDialog?.dismiss()
                    create1On1ChatChannel(title)
                }
            }
        })
    }
    /**
     * First pass of the agent scan, following the same paging as filterAgentAndCreateChannel. When
     * it ends, it either reports that no agent is online or asks for a chat title.
     */
    fun getAllAgents(){
        userQuery.limit = 100
        userQuery.next(ApplicationUserListQuery.ApplicationUserListQueryResultHandler { list, e ->
            view ?: return@ApplicationUserListQueryResultHandler
            if (e != null){
                progressDialog?.dismiss()
                retryAPIDialog(requireActivity(), "Can't get agent list.") {
                    progressDialog?.show()
                    getAllAgents()
                }
            }else{
                if (list.size != 0){
                    allSendBirdUsers.addAll(list)
                    getAllAgents()
                }else{
                    progressDialog?.dismiss()
                    val filterItems= ArrayList<User>()
                    for (item in allSendBirdUsers){
                        // An agent is any user whose ID contains "agent_" and whose connection
                        // status is ONLINE; offline agents are skipped.
                        if(item.userId.contains("agent_")){
                            if (item.connectionStatus == User.ConnectionStatus.ONLINE)
                            filterItems.add(item)
                        }
                    }
                    if (filterItems.isEmpty()){
                        // With no online agent, the user can go to the email screen or leave this
                        // screen.
                        requireActivity().createAlertDialog(
                            "Message",
                            "We are offline, you can send us an email",
                            "Send Email",
                            "Exit",
                            { findNavController().navigate(R.id.action_chatWithAgentFragment_to_sendEmailSendBirdFragment) },
                            { requireActivity().onBackPressed() },
                        ).show()
                    }else{
                      createAlertDialogCustom(requireContext(), R.layout.dialog_start_new_chat, true) { view, alertDialog ->
                            view.findViewById<MaterialButton>(R.id.start_chat).setOnClickListener {
                                // Clearing before the second scan keeps the re-fetched users from
                                // being added on top of the first pass's users.
                                allSendBirdUsers.clear()
                                // A title made only of spaces is rejected; the untrimmed text is
                                // passed on, and create1On1ChatChannel trims it when naming the
                                // channel.
                                if(view.findViewById<AppCompatEditText>(R.id.chat_title).text.toString().trim().length>0){
                                    progressDialog?.show()
                                    // The previous query has reached its end, so a new one is
                                    // needed to page from the start again.
                                    userQuery = SendBird.createApplicationUserListQuery()
                                    filterAgentAndCreateChannel(view.findViewById<AppCompatEditText>(R.id.chat_title).text.toString())
                                    alertDialog.dismiss()
                                }else{
                                    App.showToast("Please Enter Your Query")
                                }
                            }
                        }.show()
                    }

                }
            }
        })
    }
    /**
     * Filters the freshly fetched list again, so only agents still online when the title was
     * submitted join the channel.
     */
    fun create1On1ChatChannel(title:String) {
        val filterItems= ArrayList<User>()

        for (item in allSendBirdUsers){
            if(item.userId.contains("agent_")){
                if (item.connectionStatus == User.ConnectionStatus.ONLINE)
                    filterItems.add(item)
            }
        }

        if (filterItems.isEmpty()){
            requireActivity().createAlertDialog(
                "Message",
                "We are offline, you can send us an email",
                "Send Email",
                "Exit",
                { findNavController().navigate(R.id.action_chatWithAgentFragment_to_sendEmailSendBirdFragment) },
                { requireActivity().onBackPressed() },
            ).show()
        }else{

            // The timestamp pattern contains year, month, day, hour and second, in that order.
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHss").format(Date())
            // A private, persistent, non-distinct channel, so each request creates a new channel
            // even when the same agents are already in one.
            val params = GroupChannelParams()
                .setPublic(false)
                .setEphemeral(false)
                .setDistinct(false)
                .setChannelUrl("SupportChatAgent_" + myUserId.replace("+", "") + "_" + timeStamp)
                .addUsers(filterItems)
                .setOperators(filterItems)

            GroupChannel.createChannel(params.setName(title.trim()),
                GroupChannel.GroupChannelCreateHandler { channel, e ->
                    view ?: return@GroupChannelCreateHandler
                    if (e != null) {
                        showLog("Create_Channel_Error : " + e.localizedMessage)
                        retryAPIDialog(requireActivity(), "Can't create chat, Please try again.") {
                            create1On1ChatChannel(title)
                        }
                        return@GroupChannelCreateHandler
                    }
                    // On success the list is reloaded from the first page so the new channel
                    // appears.
                    getAllChannel()
                    App.showToast("New Chat Created!")
                })
        }


    }
    fun getAllChannel(){
        // Each call starts a new query that includes channels without messages and returns 15
        // channels per page in chronological order.
        channelListQuery = GroupChannel.createMyGroupChannelListQuery()
        channelListQuery.setIncludeEmpty(true)
        channelListQuery.setLimit(15)
        channelListQuery.setOrder(GroupChannelListQuery.Order.CHRONOLOGICAL)
        channelListQuery.next(
            GroupChannelListQuery.GroupChannelListQueryResultHandler { list, e ->
                if (e != null) {
                    progressDialog?.dismiss()
                    retryAPIDialog(activity, "Can't get group list") {
                        getAllChannel()
                    }
                    showLog("Error : " + e.localizedMessage)
                    return@GroupChannelListQueryResultHandler
                }
                // Replaces the adapter's whole list with this first page.
                mChannelListAdapter?.setGroupChannelList(list)
               progressDialog?.dismiss()
            })
        // Runs right after the request is sent, not when it finishes, so the refresh spinner stops
        // before the results arrive while the progress dialog covers the wait.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout_group_channel_list).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout_group_channel_list).isRefreshing = false
        }
    }
    // Disconnect from SendBird.
    override fun onDestroy() {
        super.onDestroy()
        // Disconnecting is tied to the fragment's destruction, not to its view, so the connection
        // outlives a destroyed view.
        disconnectSendBird()
    }
    private fun disconnectSendBird(){
        SendBird.disconnect {
        }
    }
    private fun showLog(message: String) {
        Log.d("SendBird", message)
    }

    // Load next Channel list.
    fun loadNextChannelList() {
        // Continues paging the query last created by getAllChannel and appends each returned
        // channel to the end of the list; errors are only printed.
        channelListQuery.next { list, e ->
            if (e != null) {
                e.printStackTrace()
                return@next
            }
            for (channel in list) {
                mChannelListAdapter!!.addLast(channel)
            }
        }
    }
    /**
     * CHANNEL_HANDLER_ID identifies the handler registered after connecting;
     * EXTRA_GROUP_CHANNEL_URL is the bundle key for the channel URL sent to the group chat screen.
     */
    companion object {
        // ID for Channel event handler
        private const val CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHANNEL_LIST"
        // Key for Intent extra data.
        const val EXTRA_GROUP_CHANNEL_URL = "GROUP_CHANNEL_URL"
    }
}
