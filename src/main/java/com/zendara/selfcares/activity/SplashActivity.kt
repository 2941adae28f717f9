/*
 * Launch screen that clears stored login and profile data when started with a 401 marker, then
 * shows a loader while it fetches Firebase Remote Config. If the remote version code is newer than
 * this build, it offers an update, which may be mandatory and may exit the app. Otherwise, or once
 * the user declines, checkIfUserLoggedIn sends the user to the login or main screen. For a stored
 * login with a profile, it also registers the push token with SendBird in the background.
 */
package com.zendara.selfcares.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jalritec.retrocalls.createAlertDialog
import com.sendbird.android.SendBird
import com.zendara.selfcares.BuildConfig
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.ProfileDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Bundle.getInt returns 0 for a missing key, so only an int extra under "401" with the
        // value 401 clears the session.
        if (intent.extras != null && intent.extras!!
                .getInt("401") == 401
        ) {
            LoginDataStore.clearLoginInfo(this)
            ProfileDataStore.clearProfileInfo(this)
            Toast.makeText(this, "Session Expired! You need to login again!", Toast.LENGTH_SHORT).show()
        }

        mFireBaseRemoteConfig =
            FirebaseRemoteConfig.getInstance()
        // Read after the clear above, so it reflects the store once any session expiry has been
        // handled.
        data = LoginDataStore.getLoginInfo(this)
        checkForUpdate()
    }

    private val keyUpgradeRequired =
        "force_update_required"
    private val keyCurrentVersion =
        "current_version_code"
    private val keyUpdateUrl = "store_url"
    private val playStoreUrl =
        "https://play.google.com/store/apps/details?id=com.zendara.selfcares"
    private var loader: Dialog? = null
    private var data: Login.Data.Auth? = null

    private lateinit var mFireBaseRemoteConfig: FirebaseRemoteConfig

    private fun checkForUpdate() {

        loader = createProcessDialog(this)
        // A zero minimum interval makes every launch fetch from the server instead of using cached
        // values, and the fetch gives up after five seconds.
        val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).setFetchTimeoutInSeconds(5).build()
        loader?.show()

        mFireBaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // The listener is tied to this activity, so its navigation runs only while the activity is
        // still active.
        mFireBaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val updateRequired =
                        mFireBaseRemoteConfig.getString(keyUpgradeRequired)
                    val url = mFireBaseRemoteConfig.getString(keyUpdateUrl)
                    val currentVersion =
                        mFireBaseRemoteConfig.getString(keyCurrentVersion)
                    // Remote version code newer than this build's. An unset or non-numeric
                    // value offers no update.
                    if ((currentVersion.toIntOrNull() ?: 0) > BuildConfig.VERSION_CODE) {
                        // The negative button reads "Exit" only when the flag string is "true",
                        // ignoring case, because String.toBoolean accepts nothing else.
                        createAlertDialog(this,
                            "New Update Available",
                            "Please update Your App",
                            "Update",
                            if (updateRequired.toBoolean()) "Exit" else "Continue",
                            {
                                // The update button opens the configured URL. If no app can handle
                                // it, it opens this package's store page instead, and the splash
                                // closes either way.
                                try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(url)
                                        )
                                    )
                                } catch (anfe: ActivityNotFoundException) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                                        )
                                    )
                                }
                                finish()
                            },
                            {
                                if (updateRequired.toBoolean())
                                    finish()
                                else
                                    checkIfUserLoggedIn()
                            }
                        ).show()
                    } else
                        checkIfUserLoggedIn()
                } else {
                    // Both branches lead to the login check, so a failed fetch never blocks the
                    // app.
                    if (task.exception != null)
                        checkIfUserLoggedIn()
                    else
                        checkIfUserLoggedIn()
                }
                // Runs once the fetch completes, whether or not it succeeded. Any update alert
                // stays open after the loader closes.
                loader?.dismiss()
            }
    }

    fun checkIfUserLoggedIn() {
        // With no stored auth, or with auth but no stored profile, the user goes to login. Only
        // when both exist does the app go to the main screen.
        if (data != null) {
            ProfileDataStore.getProfileInfo(this).let { user ->
                if (user ==  null) {
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    finish()
                } else {
                    // For example, mobile "1234567" and userId 42 give
                    // "Customer_mobile_1234567_id_42".
                    val userId = "Customer_mobile_" + user.mobile + "_id_" + user.userId
                    // Registers the push token with SendBird, then disconnects again
                    GlobalScope.launch(Dispatchers.IO) {
                        SendBird.connect(userId) { _, e ->
                            if (e != null)
                                // A failed connect skips token registration without telling the
                                // user.
                                return@connect

                            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {
                                // If the instance ID task failed, null is passed as the token. The
                                // client disconnects after registration, whatever the outcome.
                                SendBird.registerPushTokenForCurrentUser(it.takeIf { it.isSuccessful }?.result?.token) { _, _ ->
                                    SendBird.disconnect {
                                    }
                                }
                            }
                        }
                    }
                    // Starts without waiting for the SendBird work above, which continues after
                    // this activity has finished.
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            }
        } else {
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * Uses the splash loader style and layout with a transparent background. It cannot be
     * cancelled, so it stays up until the fetch listener dismisses it.
     */
    private fun createProcessDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.splashLoader)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_splash_loader)
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the loader in case the activity is destroyed before the fetch completes.
        loader?.dismiss()
    }

}
