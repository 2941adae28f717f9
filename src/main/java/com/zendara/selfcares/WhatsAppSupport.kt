/*
 * Shows support agents who are online, taken from the SendBird application user list. On activity
 * creation it reads the stored profile, builds a SendBird user id from it and connects. After
 * connecting it pages through all application users, 100 at a time, adding each page to
 * allSendBirdUsers until an empty page arrives. The list is then filtered to online agents. If no
 * agent is online, a dialog offers to navigate to the email screen or go back. Connection and
 * paging failures each show a retry dialog.
 */
package com.zendara.selfcares

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalritec.retrocalls.createAlertDialog
import com.sendbird.android.ApplicationUserListQuery
import com.sendbird.android.SendBird
import com.sendbird.android.User
import com.zendara.selfcares.adapter.ChatWhatsAppSupportAdapter
import com.zendara.selfcares.responseModel.MyProfile
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import kotlinx.android.synthetic.main.fragment_whats_app_support.*

class WhatsAppSupport : Fragment() {

    private lateinit var adapter: ChatWhatsAppSupportAdapter
    private var progressDialog: Dialog? = null
    // For mobile 612345678 and userId 42 this becomes "Customer_mobile_612345678_id_42".
    private var myUserId = ""
    private var profile: MyProfile.Data? = null
    private lateinit var userQuery: ApplicationUserListQuery
    // Holds every user fetched so far across pages, and is filtered only once the last, empty page
    // has arrived.
    private val allSendBirdUsers: ArrayList<User> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_whats_app_support, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        profile = ProfileDataStore.getProfileInfo(requireContext())
        progressDialog = context?.createProcessDialog()

        // A profile must already be stored before this screen opens; the !! throws otherwise.
        val data = profile!!
        myUserId = "Customer_mobile_${data.mobile}_id_${data.userId}"

        connectSendBird()

        this.recyclerView.layoutManager = LinearLayoutManager(this.requireContext())
        adapter = ChatWhatsAppSupportAdapter()
        this.recyclerView.adapter = adapter
    }



    internal fun connectSendBird() {
        progressDialog?.show()

        if (profile == null)
            return

        SendBird.connect(myUserId) { user, e ->
            view ?: return@connect
            if (e != null) {
                progressDialog?.dismiss()
                requireActivity().retryAPIDialog("Can't Connect To SendBird.") {
                    connectSendBird()
                }
                // Error!

                return@connect
            }
            // Each successful connect creates a fresh query, so paging starts again from the first
            // page.
            userQuery = SendBird.createApplicationUserListQuery()
            getAllAgents()
        }
    }
    private fun getAllAgents()
    {
        userQuery.setLimit(100)
        userQuery.next { list, e ->
            view ?: return@next
            if (e == null) {
                // An empty page means every user has been loaded
                if (list.size == 0) {

                    progressDialog?.dismiss()
                    val agents = arrayListOf<User>()
                    allSendBirdUsers.forEach {
                        // An agent must have "agent_" anywhere in its userId and be ONLINE. For
                        // example, an offline "agent_7" is excluded.
                        if (it.userId.contains("agent_") && it.connectionStatus ==  User.ConnectionStatus.ONLINE)
                            agents.add(it)
                    }
                    if (agents.isEmpty())
                    {
                        requireActivity().createAlertDialog("Message", "We are offline, you can send us an email","Send Email", "Exit", {
                            findNavController().navigate(R.id.action_whatsAppSupport_to_sendEmailSendBirdFragment)
                        }, {
                            requireActivity().onBackPressed()
                        }).show()
                    }
                    else
                    {
                        adapter.setItemList(agents)
                    }

                } else {
                    // Each non-empty page is appended, and the same query is asked for its next
                    // page, continuing until a page comes back empty.
                    allSendBirdUsers.addAll(list)
                    getAllAgents()
                }
            } else {
                progressDialog?.dismiss()
                // A retry calls next on the same query, so paging resumes at the page that failed,
                // and the users already collected are kept.
                requireActivity().retryAPIDialog("Can't get agent list.") {
                    progressDialog?.show()
                    getAllAgents()
                }
            }
        }

    }

}
