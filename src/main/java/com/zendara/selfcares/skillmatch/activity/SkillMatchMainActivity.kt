/*
 * Hosts the skill match navigation graph inside a drawer layout: the toolbar becomes the action
 * bar bound to the NavController, and the drawer menu drives navigation. Every destination change
 * rewrites the custom toolbar title and its colours. The drawer header is filled from the stored
 * profile once at creation, and one menu item finishes the activity to leave this section.
 */
package com.zendara.selfcares.skillmatch.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.jalritec.retrocalls.hideKeyboard
import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.MyProfile
import com.zendara.selfcares.util.ProfileDataStore

class SkillMatchMainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skill_match_main)
        init()
    }
    fun init() {
        // Must run before setupActionBarWithNavController, which updates the support action bar.
        setSupportActionBar(findViewById(R.id.toolbar))
        // The built-in title is hidden because the toolbar_title view shows the destination label
        // instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        drawerLayout =  findViewById(R.id.drawer_layout)
        navView =  findViewById(R.id.nav_view)
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Only the graph's start destination counts as top level; there the home button opens the
        // drawer, elsewhere it navigates up.
        appBarConfiguration = AppBarConfiguration(navController.graph, drawerLayout)
        this.setupActionBarWithNavController(navController, appBarConfiguration)

        navView.setupWithNavController(navController)

        // Show the destination label as the toolbar title and keep the toolbar styling on every navigation
        navController.addOnDestinationChangedListener { _, destination, _ ->
            findViewById<AppCompatTextView>(R.id.toolbar_title).text = destination.label.toString()
            // Hides any open soft keyboard so it does not carry over to the next screen.
            hideKeyboard()
            findViewById<AppCompatTextView>(R.id.toolbar_title).setTextColor(getColor(R.color.black))
            // The navigation icon can be swapped between drawer and arrow as destinations change,
            // so the tint is reapplied each time.
            findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(getColor(R.color.black))
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        setHeaderData()
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Handled here instead of by the NavController; returning true consumes the click.
        navView.menu.findItem(R.id.nav_back_to_zendara).setOnMenuItemClickListener {
            finish();
            true
        }
    }

    fun setHeaderData(){
        // When no profile is stored, the header is left unchanged.
        val user: MyProfile.Data? = ProfileDataStore.getProfileInfo(this)
        user?.let {
            val headerView = navView.getHeaderView(0)
            headerView.findViewById<TextView>(R.id.username).text = it.name
            // INVISIBLE hides the edit icon but keeps its space in the header layout.
            headerView.findViewById<ImageView>(R.id.drawer_edit).visibility = View.INVISIBLE
            // Falls back to the default profile drawable if the avatar fails to load.
            Glide.with(this).load(it.avatar)
                .error(R.drawable.ic_default_profile)
                .into(headerView.findViewById<ImageView>(R.id.drawer_profile_pic))

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Opens the drawer at the start destination or pops back elsewhere, deferring to the
        // default handling when neither applies.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }
}
