/*
 * Collects a mobile number and a name, keeps a fixed "063 " prefix in the number field, and sends
 * a registration request through ApiHelper while a non-dismissable progress dialog is shown. A 200
 * code opens the login screen with the digits after the prefix. Failure responses show a toast,
 * and transport errors offer a retry that re-runs validation and the request from the start.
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
import com.google.android.material.textfield.TextInputEditText
import com.jalritec.retrocalls.ResponseResult
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.DoRegister
import com.zendara.selfcares.responseModel.Register
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class SignUpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate and setContentView, so the full-screen flag is already
        // set when the layout is first laid out.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // Created once here; callApiRegister shows it and the API callback and onDestroy dismiss
        // it.
        processDialog = createProcessDialog(this)
        setEditText()
        findViewById<AppCompatButton>(R.id.signup_btn).setOnClickListener {
            callApiRegister()
        }
        findViewById<AppCompatTextView>(R.id.login_text).setOnClickListener {
            finish()
        }
    }
    /**
     * Built on first use, which is the first tap on the sign-up button.
     */
    private val api: DoRegister by lazy {
        App.retrofitInit().create(
            DoRegister::class.java
        )
    }

    private var processDialog: Dialog? = null

    fun callApiRegister() {
        // Spaces are stripped, so "063 1234567" becomes "0631234567", which has length 10 and
        // passes; the prefix counts toward the ten characters.
        val mobileNumber = findViewById<TextInputEditText>(R.id.edit_number).text.toString().replace(" ", "")
        if (mobileNumber.length < 10) {
            App.showToast("Please Enter 10 Digit Mobile Number")
            return
        }
        val userName = findViewById<TextInputEditText>(R.id.edit_name).text
        if(userName.isNullOrBlank()){
            App.showToast("Please Enter Your Name")
            return
        }
        processDialog?.show()
        // The callback is given three nullable values and handles each one on its own, so a
        // result, an HTTP response and an error can each trigger their own toast or dialog.
        ApiHelper.makeRequest(api.doRegisterAsync(mobileNumber, userName.toString(), "")) { result: Register?, httpResponse: ResponseResult.HttpResponse?, error: ResponseResult.Error? ->

            result?.let { registration ->
                if (registration.code == 200) {
                    // The login screen gets the number without its "063" prefix
                    startActivity(
                        Intent(
                            this@SignUpActivity,
                            LoginActivity::class.java
                        ).putExtra("mobile", mobileNumber.substring(3, 10))
                    )
                }
                // Shown for every parsed result, whether or not the code was 200.
                App.showToast(registration.message)
            }

            httpResponse?.let {
                App.showToast(it.message)
            }
            error?.let {
                // A retry calls callApiRegister again, which reads both fields afresh and shows
                // the progress dialog again.
                retryAPIDialog(this@SignUpActivity, it.message) {
                    callApiRegister()
                }
            }

            // Reached on every path through the callback, so the dialog closes whatever the
            // outcome.
            processDialog?.let {
                it.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog that may still be showing so that its window does not outlive the
        // activity.
        processDialog?.dismiss()
    }

    private fun setEditText() {
        findViewById<TextInputEditText>(R.id.edit_number).addTextChangedListener(object :
            TextWatcher {

            // Keeps the "063 " prefix in front of the number and the cursor at the end
            override fun afterTextChanged(editable: Editable) {
                // Any edit that removes the prefix replaces the entire field, so digits typed
                // after it are lost as well. Calling setText fires this listener again, and that
                // second pass changes nothing only if the resource text plus a space begins with
                // "063 ".
                if (!editable.toString().startsWith("063 ")) {
                    findViewById<TextInputEditText>(R.id.edit_number).setText(getString(R.string._063) + " ")
                    // Moves the cursor past the restored prefix so the next digit is typed after
                    // it.
                    Selection.setSelection(
                        findViewById<TextInputEditText>(R.id.edit_number).text as Spannable,
                        findViewById<TextInputEditText>(R.id.edit_number).text!!.length
                    )
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

    }
}
