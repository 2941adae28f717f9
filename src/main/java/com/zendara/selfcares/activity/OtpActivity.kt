/*
 * Checks the one-time code sent to the number in the "mobile" extra, logs the user in with it, and
 * starts MainActivity as a new task. onCreate closes the screen if there are no extras. Otherwise
 * it shows the number split into groups of 3, 4 and 3 characters and keeps the verify button
 * disabled until the PinView holds six characters. All three clickable views go through onClick to
 * go back, log in or resend the code. Each network call shows the shared dialog, dismisses it in
 * its callback, and offers a retry of the same call on error.
 */
package com.zendara.selfcares.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chaos.view.PinView
import com.zendara.selfcares.App
import com.zendara.selfcares.BuildConfig
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.DoLogin
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginConstants
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog

class OtpActivity : AppCompatActivity(), View.OnClickListener {

    private var processDialog: Dialog? = null
    private val api by lazy { App.retrofitInit().create(DoLogin::class.java) }
    /**
     * Taken from the launching intent so that login and resend read the same number.
     */
    private var data: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_otp)
        processDialog =
            createProcessDialog()

        findViewById<AppCompatImageView>(R.id.back_arrow).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.verify_btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.resend_text).setOnClickListener(this)
        // Disabled from the start because the watcher only runs after the text changes.
        findViewById<AppCompatButton>(R.id.verify_btn).isEnabled = false
        setupOtpTextWatcher()

        data = this.intent.extras
        if (data != null) {
            // The substrings need at least ten characters: "0631234567" is shown as "063  1234
            // 567".
            val mobile = data?.getString("mobile")!!
            findViewById<AppCompatTextView>(R.id.verification_text)
                .text = "Please type verification code send to  " + mobile.substring(0, 3) +
                "  " + mobile.substring(3, 7) + " " + mobile.substring(7, 10)
        } else {
            App.showToast("Please try Again!")
            // Without extras there is no number to verify, so the screen closes after the toast.
            finish()
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Each branch compares the clicked view's id with a looked-up id; a null view has a null
        // id and matches no branch.
        if (id == findViewById<AppCompatImageView>(R.id.back_arrow).id) {
            onBackPressed()
        } else if (id == findViewById<AppCompatButton>(R.id.verify_btn).id) {
            callApiLogin()
        } else if (id == findViewById<AppCompatTextView>(R.id.resend_text).id) {
            callApiResendOtp()
        }
    }

    fun callApiLogin() {
        processDialog?.show()
        // The request carries the password grant type, the build's client id and secret, the
        // six-character code and the stored number, in that order.
        ApiHelper.makeRequest(
            api.doLoginAsync(
                LoginConstants.GRANT_TYPE_PASSWORD,
                BuildConfig.CLIENT_ID,
                BuildConfig.CLIENT_SECRET,
                findViewById<PinView>(R.id.otp_view).text.toString(),
                data?.getString("mobile").toString()
            )
        ) { result, httpResponse, error ->
            result?.let {
                if (it.code == 200) {
                    // Both stores are cleared before the new auth is saved, so no login or profile
                    // data from an earlier session remains.
                    LoginDataStore.clearLoginInfo(this)
                    ProfileDataStore.clearProfileInfo(this)
                    LoginDataStore.storeLoginInfo(this, it.data.auth)
                    Intent(this, MainActivity::class.java)
                        .apply { putExtra("LoginSuccess", true) }
                        .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
                        .let(::startActivity)
                    finish()
                } else {
                    // A non-200 result keeps the user here to retype the code.
                    App.showToast(it.message)
                }
            }
            httpResponse?.let {
                App.showToast(it.message)
            }
            error?.let {
                this.retryAPIDialog(it.message) {
                    callApiLogin()
                }
            }
            processDialog?.dismiss()
        }
    }

    fun callApiResendOtp() {
        processDialog?.show()
        // This uses the same OTP request as LoginActivity; only a message is shown, and the
        // entered code is left as it is.
        ApiHelper.makeRequest(api.requestOtpAsync(data?.getString("mobile").toString())) { result, httpResponse, error ->
            result?.let {
                App.showToast(it.message)
            }
            httpResponse?.let {
                App.showToast(it.message)
            }
            error?.let {
                this.retryAPIDialog(it.message) {
                    callApiResendOtp()
                }
            }
            processDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        processDialog?.dismiss()
    }

    private fun setupOtpTextWatcher() {
        val otpTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enable/disable the verify button based on the length of the OTP
                findViewById<AppCompatButton>(R.id.verify_btn).isEnabled = s.toString().length == 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        // Add the TextWatcher to the OTP input view
        findViewById<PinView>(R.id.otp_view).addTextChangedListener(otpTextWatcher)
    }
}
