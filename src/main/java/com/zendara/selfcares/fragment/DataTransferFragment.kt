/*
 * Runs a screen that sends a data amount to a phone number from a chosen account. On activity
 * creation it builds a progress dialog, reads the stored login, keeps a prefix in the number field
 * and fetches account types. The fetched list in accountTypes fills the type and subtype spinners
 * and is later searched by transferData to find which account string to send. Both requests share
 * the one progress dialog and, on error, offer a retry dialog that calls the same method again. If
 * no access token is stored, neither request is made.
 */
package com.zendara.selfcares.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.DataTransfer
import com.zendara.selfcares.responseModel.GetAccountType
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class DataTransferFragment : Fragment() {

    /**
     * Shown before each request and dismissed in every callback and in onDestroy.
     */
    private var progressDialog: Dialog? = null

    /**
     * Read once in onActivityCreated; a null value or null token means no request is ever sent.
     */
    private var auth: Login.Data.Auth? = null

    /**
     * Filled only by a successful, non-empty account-type fetch. The type spinner shows these
     * entries in the same order after a placeholder, and transferData matches the spinner text
     * against them.
     */
    val accountTypes = ArrayList<GetAccountType.Data>()
    private val transferApi: DataTransfer by lazy {
        App.retrofitInit().create(DataTransfer::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_data_transfer, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog and auth must be set before getAccountTypeAPI runs, because that call reads
        // auth and shows the dialog.
        progressDialog = requireActivity().createProcessDialog()

        auth = LoginDataStore.getLoginInfo(requireActivity())

        setEditText()

        getAccountTypeAPI()

        requireView().findViewById<AppCompatButton>(R.id.transfer).setOnClickListener {
            transferData()
        }
    }

    private fun setEditText() {

        view!!.findViewById<AppCompatEditText>(R.id.enter_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            // When the text no longer starts with "063 " (for example, the space was deleted), the
            // whole field is reset to the prefix resource plus a space. Anything typed is dropped.
            override fun afterTextChanged(editable: Editable) {
                val s = editable.toString()
                // Keep the "063 " prefix in front of the number
                if (!s.startsWith("063 ")) {
                    getView()!!.findViewById<AppCompatEditText>(R.id.enter_number).setText(getString(R.string._063) + " ")
                    val numberText = getView()?.findViewById<AppCompatEditText>(R.id.enter_number)?.text
                    // Moves the cursor to the end so typing continues after the prefix.
                    Selection.setSelection(numberText, getView()?.findViewById<AppCompatEditText>(R.id.enter_number)?.text!!.length)
                }
            }
        })
    }

    /**
     * Runs its checks in order; the first that fails shows a toast and returns without sending
     * anything.
     */
    internal fun transferData() {
        // Position 0 is the "Select Account Type" placeholder added in getAccountTypeAPI.
        if (requireView().findViewById<AppCompatSpinner>(R.id.enter_accountType).selectedItemPosition == 0) {
            App.showToast("Please Select Account Type")
            return
        }
        // A subtype is required only while its row is visible, and onItemSelected shows that row
        // only for types that have subtypes.
        if (requireView().findViewById<LinearLayout>(R.id.subType).visibility == View.VISIBLE &&
            requireView().findViewById<AppCompatSpinner>(R.id.enter_accountSubType).selectedItemPosition == 0) {
            App.showToast("Please Select Account SubType")
            return
        }
        // The length counts the four-character prefix, so "063 1234567" (11 characters) passes and
        // "063 123456" fails.
        if (requireView().findViewById<AppCompatEditText>(R.id.enter_number).text.toString().length != 11) {
            App.showToast("Please Enter Right Number")
            return
        }
        if (requireView().findViewById<AppCompatEditText>(R.id.enter_data).text.toString().length == 0) {
            App.showToast("Please Enter Amount")
            return
        }
        // The amount is compared as a whole number: "9" is rejected and "10" passes.
        if (requireView().findViewById<AppCompatEditText>(R.id.enter_data).text.toString().toInt() < 10) {
            App.showToast("minimum transfer amount is 10MB")
            return
        }

        // The type is matched by its spinner text and gives a default account. A subtype whose
        // price equals the subtype spinner text overrides it, and if several match, the last one
        // wins. If the subtype placeholder is chosen, the type's own account stays.
        var account: String? = null

        // Resolve the account from the selected type, or from the selected subtype if the type has any
        for (data in accountTypes){
            if (data.type == requireView().findViewById<AppCompatSpinner>(R.id.enter_accountType).selectedItem.toString()){
                account = data.account
                if (!data.subTypes.isNullOrEmpty()){
                    for (sub in data.subTypes){
                        if (sub.price == requireView().findViewById<AppCompatSpinner>(R.id.enter_accountSubType).selectedItem.toString()){
                            account = sub.account
                        }
                    }
                }
            }
        }

        // Also catches a selected type with no entry in accountTypes.
        if (account.isNullOrEmpty()){
            App.showToast("Please Select Valid Account Type Or SubType")
            return
        }

        auth?.accessToken?.let {
            progressDialog?.show()

            // The number is sent with its prefix. Each non-null callback argument is handled on
            // its own, and the dialog is dismissed in every case. A retry runs transferData again,
            // so validation uses whatever the form holds then.
            ApiHelper.makeRequest(transferApi.dataTransferAsync(it, account, requireView().findViewById<AppCompatEditText>(R.id.enter_number).text.toString(), requireView().findViewById<AppCompatEditText>(R.id.enter_data).text.toString())) { response, httpResponse, error ->
                response?.let {
                    // An empty server message produces no toast.
                    if (response.message.isNotEmpty()) {
                        App.showToast(response.message)
                    }
                }

                httpResponse?.let { App.showToast(it.message) }

                error?.let { retryAPIDialog(activity, it.message) { transferData() } }

                progressDialog?.dismiss()
            }
        }
    }

    internal fun getAccountTypeAPI() {
        auth?.accessToken?.let {

            progressDialog?.show()

            ApiHelper.makeRequest(transferApi.getAccountType(it)) { accountTypeResponse, httpResponse, error ->

                accountTypeResponse?.let {
                    // If the view is gone, the result is skipped, since the requireView calls
                    // below would throw without a view.
                    view ?: return@let
                    // An empty or null list keeps any earlier accountTypes and spinner contents.
                    if (!it.data.isNullOrEmpty()) {
                        accountTypes.clear()
                        accountTypes.addAll(it.data)

                        val accountTypeStr = ArrayList<String>()
                        // The placeholder shifts indexes by one: spinner position 2 is
                        // accountTypes[1].
                        accountTypeStr.add("Select Account Type")
                        for (data in accountTypes) {
                            accountTypeStr.add(data.type)
                        }

                        val adapter: ArrayAdapter<*> = ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_spinner_dropdown_item, accountTypeStr as List<Any?>)
                        requireView().findViewById<AppCompatSpinner>(R.id.enter_accountType).adapter = adapter

                        requireView().findViewById<AppCompatSpinner>(R.id.enter_accountType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // The placeholder matches no type unless a type has the same text.
                                // With duplicate type names, the first match decides the subtypes.
                                val matchingTypes = accountTypes.filter { it.type == accountTypeStr[position] }
                                if (matchingTypes.isNotEmpty()){
                                    val subTypes = matchingTypes[0].subTypes
                                    if (!subTypes.isNullOrEmpty()){
                                        // The subtype spinner is rebuilt with its own placeholder
                                        // at 0, so changing the type clears the earlier subtype
                                        // choice.
                                        requireView().findViewById<LinearLayout>(R.id.subType).visibility = View.VISIBLE

                                        val subTypesStr = ArrayList<String>()
                                        subTypesStr.add("Select Account SubType")
                                        for (data in subTypes) {
                                            subTypesStr.add(data.price)
                                        }

                                        val adapter: ArrayAdapter<*> = ArrayAdapter<Any?>(requireContext(), android.R.layout.simple_spinner_dropdown_item, subTypesStr as List<Any?>)
                                        requireView().findViewById<AppCompatSpinner>(R.id.enter_accountSubType).adapter = adapter
                                    }else{
                                        // A hidden subtype row makes transferData skip the subtype
                                        // check and use the type's account.
                                        requireView().findViewById<LinearLayout>(R.id.subType).visibility = View.GONE
                                    }
                                }else{
                                    requireView().findViewById<LinearLayout>(R.id.subType).visibility = View.GONE
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                    }else{
                        App.showToast("Account Types Not Available!")
                    }
                }

                httpResponse?.let { App.showToast(it.message) }

                // A retry repeats the whole fetch and rebuilds both spinners on success.
                error?.let { retryAPIDialog(activity, it.message) { getAccountTypeAPI() } }

                progressDialog?.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the dialog if a request is still pending when the fragment is destroyed.
        progressDialog?.dismiss()
    }
}
