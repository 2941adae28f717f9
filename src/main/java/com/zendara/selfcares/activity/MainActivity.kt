/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a navigation host whose
 * destination changes restyle the toolbar and status bar. On creation it reads the stored login,
 * wires the drawer menu and header, loads the user's profile from the server and asks for a set of
 * runtime permissions. A successful profile load stores the profile, fills the drawer header and
 * sends the stored Firebase token. After a fresh login it also registers the push token with
 * SendBird. Logout calls the server, unregisters that push token, clears both data stores and
 * opens LoginActivity. The login read in onCreate must happen before either API call, because both
 * force-unwrap its access token.
 */
package com.zendara.selfcares.activity

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.jalritec.retrocalls.createAlertDialog
import com.sendbird.android.SendBird
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.Logout
import com.zendara.selfcares.networking.MyProfileDetail
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.LoginDataStore
import com.zendara.selfcares.util.ProfileDataStore
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.goTo
import com.zendara.selfcares.util.requestPermission
import com.zendara.selfcares.util.retryAPIDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Every screen reached through the navigation graph is shown inside this activity's
 * nav_host_fragment.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Stays null until onCreate reads LoginDataStore. callApiProfile and callApiLogout use `!!` on
     * its access token, so either one throws NullPointerException if no login is stored.
     */
    private var login: Login.Data.Auth? = null
    private lateinit var navController: NavController
    /**
     * Created once in onCreate. It is shown at the start of each API call and dismissed at the end
     * of that call's callback.
     */
    private var processDialog: Dialog? = null

    /**
     * Built on first use, which is the callApiProfile call in onCreate. sendFireBaseToken reuses
     * the same instance.
     */
    private val api: MyProfileDetail by lazy {
        App.retrofitInit().create(MyProfileDetail::class.java)
    }

    private val logoutApi: Logout by lazy {
        App.retrofitInit().create(Logout::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        // Passing the drawer layout makes the graph's top-level destinations show the drawer icon.
        // Other destinations show an up arrow instead.
        appBarConfiguration = AppBarConfiguration(navController.graph, drawerLayout)
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        processDialog = createProcessDialog()
        // Must run before callApiProfile below, which reads login's access token.
        login = LoginDataStore.getLoginInfo(this)

        // Runs on every destination change. Home gets a blue toolbar and white text, and its
        // drawer header is refilled from the stored profile. Every other destination gets a white
        // toolbar, black text and a back arrow, and nav_myStore also checks location permission.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            findViewById<AppCompatTextView>(R.id.toolbar_title).text = destination.label.toString()
            hideKeyboard()
            if (destination.id == R.id.nav_home) {
                findViewById<AppCompatTextView>(R.id.toolbar_title).setTextColor(getColor(R.color.white))
                findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(getColor(R.color.blue))
                findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(getColor(R.color.white))
                setBlueStatusBar(this)

                // The profile is stored only by a successful callApiProfile. Until that response
                // arrives this is null, and the header is left unchanged.
                val profileInfo = ProfileDataStore.getProfileInfo(this)
                if (profileInfo != null) {
                    val headerView = navView.getHeaderView(0)
                    headerView.findViewById<TextView>(R.id.username).text = profileInfo.name
                    Glide.with(this).load(profileInfo.avatar).error(R.drawable.ic_default_profile).into(headerView.findViewById<ImageView>(R.id.drawer_profile_pic))
                }
            } else {

                if (destination.id == R.id.nav_myStore) {
                    doPermissionCheck()
                }
                findViewById<AppCompatTextView>(R.id.toolbar_title).setTextColor(getColor(R.color.black))
                findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(getColor(R.color.white))
                findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(getColor(R.color.black))
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
                setLightStatusBar(this)
            }
        }

        // The header's edit icon opens the profile screen. Navigation is skipped when that screen
        // is already current, so no duplicate back-stack entry is pushed.
        val headerView = navView.getHeaderView(0)
        headerView.findViewById<ImageView>(R.id.drawer_edit).setOnClickListener {
            if (navController.currentDestination?.id != R.id.nav_my_profile) {
                goTo(navController, R.id.nav_my_profile)
            }
            drawerLayout.closeDrawers()
        }

        // Returning true consumes the click, so NavigationView does not also navigate to a
        // destination for this item.
        navView.menu.findItem(R.id.nav_zaad).setOnMenuItemClickListener {
            drawerLayout.closeDrawers()
            doCallPermissionCheck()
            true
        }
        navView.menu.findItem(R.id.nav_logout).setOnMenuItemClickListener {
            drawerLayout.closeDrawers()
            // Logout is not sent straight away. callApiLogout runs only from the lambda handed to
            // the confirmation dialog.
            createAlertDialog(this, "Do you want to logout?", "", "Yes", "Cancel", {
                callApiLogout()
            }, null).show()
            true
        }
        callApiProfile()
        drawerLayout.addDrawerListener(drawerListener())


        allPermissionCheck()
    }

    /**
     * Only the opened event does anything: it hides the soft keyboard so it does not sit over the
     * drawer.
     */
    private fun drawerListener(): DrawerLayout.DrawerListener {
        return object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerOpened(drawerView: View) {
                hideKeyboard()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * At a top-level destination, navigateUp opens the drawer; elsewhere it pops the back stack.
     * If neither happens, the superclass handles it.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration) ||
                super.onSupportNavigateUp()
    }

    /**
     * ORs the light flag into the existing flags, so other system UI flags survive. Status bar
     * icons turn dark on the white bar.
     */
    private fun setLightStatusBar(activity: Activity) {
        var flags = activity.window.decorView.systemUiVisibility
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        activity.window.decorView.systemUiVisibility = flags
        activity.window.statusBarColor = Color.WHITE
    }

    /**
     * Replaces all flags with SYSTEM_UI_FLAG_VISIBLE (zero), which clears the light flag set by
     * setLightStatusBar. Icons turn light on the blue bar.
     */
    private fun setBlueStatusBar(activity: Activity) {
        val window = activity.window
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        window.statusBarColor = ContextCompat.getColor(activity, R.color.blue)
    }

    /**
     * Only a response with code 200 logs the user out locally. Any other code shows a toast and
     * keeps the session.
     */
    internal fun callApiLogout() {
        processDialog?.show()
        ApiHelper.makeRequest(logoutApi.logoutAsync(login!!.accessToken)) { response, error, throwable ->
            if (response != null) {
                if (response.code == 200) {
                    App.showToast("Successfully Logged Out!")
                    val profile = ProfileDataStore.getProfileInfo(this@MainActivity)
                    // Uses the same id format as registration in callApiProfile. For example,
                    // mobile 5551234 and userId 42 give "Customer_mobile_5551234_id_42". The chain
                    // of connecting, getting the token, unregistering it and disconnecting runs
                    // only if a profile is stored.
                    if (profile != null) SendBird.connect("Customer_mobile_${profile.mobile}_id_${profile.userId}") { user, e ->
                        if (e == null) {
                            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    task.result?.token?.let { token ->
                                        SendBird.unregisterPushTokenForCurrentUser(token) {
                                            SendBird.disconnect {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The SendBird chain above completes asynchronously. The stores are cleared
                    // and the activity finished here, without waiting for it.
                    LoginDataStore.clearLoginInfo(this)
                    ProfileDataStore.clearProfileInfo(this)
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    App.showToast("Please Try Again!")
                }
            }
            // A server error only shows its message. A thrown failure offers a retry dialog that
            // calls this method again.
            error?.let { App.showToast(it.message) }
            throwable?.let {
                retryAPIDialog(this, it.message) {
                    callApiLogout()
                }
            }
            // Reached for every outcome, so the dialog shown at entry is always closed.
            processDialog?.dismiss()
        }
    }

    internal fun callApiProfile() {
        processDialog?.show()
        // Non-200 codes show the server's message, with no retry. Error and throwable both offer a
        // retry that re-enters this method.
        ApiHelper.makeRequest(api.getMyProfileAsync(login?.accessToken!!)) { profile, error, throwable ->
            if (profile != null) {
                if (profile.code == 200) {
                    // The Firebase token is sent only after the profile has loaded successfully.
                    sendFireBaseToken()
                    val extras = intent.extras
                    // SendBird registration happens only when this activity was started with the
                    // LoginSuccess extra set to true. If there are no extras, or the flag is
                    // false, it is skipped.
                    if (extras != null && extras.getBoolean("LoginSuccess", false)) {
                        val userId = "Customer_mobile_${profile.data.mobile}_id_${profile.data.userId}"
                        GlobalScope.launch(Dispatchers.IO) {
                            SendBird.connect(userId) { user, e ->
                                if (e == null) {
                                    FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                                        SendBird.registerPushTokenForCurrentUser(task.takeIf { it.isSuccessful }?.result?.token) { _, _ ->
                                            SendBird.disconnect {}
                                        }
                                    }

                                }
                            }
                        }
                    }
                    // Storing the profile lets the destination listener refill the header on later
                    // visits to home without a network call.
                    ProfileDataStore.storeProfileInfo(this, profile.data)
                    val headerView = navView.getHeaderView(0)
                    headerView.findViewById<TextView>(R.id.username).text = profile.data.name
                    Glide.with(this).load(profile.data.avatar).error(R.drawable.ic_default_profile).into(headerView.findViewById<ImageView>(R.id.drawer_profile_pic))
                } else {
                    App.showToast(profile.message)
                }
            }
            error?.let {
                retryAPIDialog(this, it.message) {
                    callApiProfile()
                }
            }
            throwable?.let {
                retryAPIDialog(this, it.message) {
                    callApiProfile()
                }
            }
            processDialog?.dismiss()
        }
    }

    /**
     * Does nothing unless both the login access token and a stored Firebase token exist. The
     * response and any errors are ignored.
     */
    private fun sendFireBaseToken() {
        login?.accessToken?.let { token ->
            ProfileDataStore.getFirebaseToken(this)?.let {
                ApiHelper.makeRequest(api.updateFirebaseTokenAsync(token, it)) { _, _, _ ->
                }
            }
        }
    }


    /**
     * Dismisses the dialog in case a request is still running when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        processDialog?.dismiss()
    }

    /**
     * The keyboard can only be hidden through a focused view's window token. With no focused view,
     * nothing happens.
     */
    private fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Asks only when neither location permission is granted. The answer arrives in
     * onRequestPermissionsResult with MY_PERMISSION_CODE.
     */
    private fun doPermissionCheck() {
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), MY_PERMISSION_CODE)
        }
    }
    /**
     * The call lambda is handed to the requestPermission helper along with the CALL_PHONE
     * permission. Uri.encode turns '#' into "%23" so Uri.parse does not treat it as the start of a
     * fragment.
     */
    private fun doCallPermissionCheck() {
        requestPermission(arrayOf(Manifest.permission.CALL_PHONE)) {
            val intent = Intent(Intent.ACTION_CALL)
            val uriString = "tel:" + Uri.encode("*888#")
            intent.data = Uri.parse(uriString)
            startActivity(intent)
        }
    }


    /**
     * Grant results follow the order of the request. For doPermissionCheck, index 0 is coarse
     * location, so only that answer is checked. An empty result, from a cancelled request, shows
     * nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The dialog cannot be cancelled, so its only way out is opening this app's
                // settings page. That page reports back through onActivityResult with request code
                // 12.
                AlertDialog.Builder(this)
                        .setTitle("Warning!")
                        .setMessage("The App will need permissions to proceed!")
                        .setCancelable(false)
                        .setPositiveButton("Give Permission") { dialogInterface, _ ->
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivityForResult(intent, 12)
                            dialogInterface.dismiss()
                        }
                        .create()
                        .show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the user returns from settings, the dialog is shown again while neither location
        // permission is granted. This repeats until one of them is granted.
        if (requestCode == 12) {
            if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder(this)
                        .setTitle("Warning!")
                        .setMessage("The App will need permissions to proceed!")
                        .setCancelable(false)
                        .setPositiveButton("Give Permission") { dialogInterface, _ ->
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivityForResult(intent, 12)
                            dialogInterface.dismiss()
                        }
                        .create()
                        .show()
            }
        }
    }

    /**
     * Requests every permission the app uses in one batch. The helper gets false and an empty
     * callback, so nothing runs here after the result.
     */
    private fun allPermissionCheck() {
       requestPermission(
                arrayOf(
                        ACCESS_FINE_LOCATION,
                        ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CALL_PHONE
                ),
                false
        ) {

        }
    }

    companion object {
        /**
         * Shared by doPermissionCheck and onRequestPermissionsResult to recognise the location
         * request.
         */
        const val MY_PERMISSION_CODE = 150
        /**
         * Held in the companion object, so it belongs to the class rather than to one instance. It
         * is assigned in onCreate before any listener or callback reads it.
         */
        lateinit var navView: NavigationView
    }

}
