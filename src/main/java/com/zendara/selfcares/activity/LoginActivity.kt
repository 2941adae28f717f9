/*
 * Collects a mobile number behind a fixed "063 " prefix, asks the DoLogin service to send a
 * one-time code to it, and opens OtpActivity with that number. onCreate fills the field from a
 * "mobile" extra and installs the watcher that guards the prefix. It also wires the submit and
 * sign-up buttons and saves the Firebase instance token in ProfileDataStore when it arrives.
 * callApiOtp shows the shared process dialog before the request and dismisses it in the callback,
 * after handling whichever of result, HTTP response or error is present. A failed call offers a
 * retry that reruns the same method.
 */
package com.zendara.selfcares.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.android.material.textfield.TextInputEditText
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.DoLogin
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class LoginActivity : AppCompatActivity() {

    private var processDialog: Dialog? = null
    /**
     * The Retrofit service is created only on first use, which is the first OTP request.
     */
    private val api by lazy { App.retrofitInit().create(DoLogin::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_login)
        processDialog = createProcessDialog()

        val data = this.intent.extras
        if (data != null) {
            // The extra is placed after the prefix, so the prefix watcher leaves the text
            // unchanged.
            findViewById<TextInputEditText>(R.id.edit_number).setText(
                "063 " + data.getString(
                    "mobile"
                )
            )
        }

        setEditText()
        findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener {
            callApiOtp()
        }

        findViewById<AppCompatTextView>(R.id.signUp_text).setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }

        // The token is fetched asynchronously; if the fetch fails, nothing is stored and the login
        // flow is not affected.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            task.result?.token?.let { ProfileDataStore.storeFirebaseToken(this, it) }
        }
    }

    fun callApiOtp() {
        // Spaces are stripped, so the prefix counts toward the length: "063 1234567" becomes
        // "0631234567", which has ten characters and passes the check below.
        val mobile =
            findViewById<TextInputEditText>(R.id.edit_number).text.toString().replace(" ", "")

        if (mobile.length < 10) {
            App.showToast("Please Enter 10 Digit Mobile Number")
            return
        }
        processDialog?.show()
        // The callback checks each of its three arguments separately and reacts to each one that
        // is non-null; the dialog is dismissed after all of them.
        ApiHelper.makeRequest(api.requestOtpAsync(mobile)) { result, httpResponse, error ->
            result?.let {
                if (it.code == 200) {
                    Intent(this, OtpActivity::class.java)
                        .apply {
                            putExtra("mobile", mobile)
                        }
                        .let(::startActivity)
                }
                // The server message is shown for every result code, including right after
                // OtpActivity is started.
                App.showToast(it.message)
            }
            httpResponse?.let {
                App.showToast(it.message)
            }
            error?.let {
                // The retry calls callApiOtp again, which reads the field again, so any edits made
                // in the meantime are sent.
                this.retryAPIDialog(it.message) {
                    callApiOtp()
                }
            }
            processDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog from outliving the activity's window.
        processDialog?.dismiss()
    }

    private fun setEditText() {
        val phoneNumberTextInputEditText =
            findViewById<TextInputEditText>(R.id.edit_number)
        phoneNumberTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Keep the "063 " prefix in place and move the cursor to the end
                if (!s.toString().startsWith("063 ")) {
                    findViewById<TextInputEditText>(R.id.edit_number).setText(getString(R.string._063) + " ")
                    // Moves the cursor to the end so new digits go after the prefix.
                    Selection.setSelection(
                        findViewById<TextInputEditText>(R.id.edit_number).text as Spannable,
                        findViewById<TextInputEditText>(R.id.edit_number).text!!.length
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }
}
