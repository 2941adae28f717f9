package com.zalvania.mymarket.ui.home.bar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.db.MyMarketDb
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.ui.home.MyMarketHomeFragment
import com.zalvania.mymarket.ui.profile.ProfileFragment
import com.zalvania.mymarket.utils.Attribute
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.navigation.NavigationView
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import javax.inject.Inject

/**
 * The home's navigation menu, opened from the bottom app bar: the user's avatar, name and location
 * on top (a tap opens the profile), then the market's screens. The messages and notifications
 * entries show the unread counts CountingMessageService stored in the Attribute table.
 */
class HomeBottomSheetDialog : BottomSheetDialogFragment(), NavigationView.OnNavigationItemSelectedListener {

    @Inject
    lateinit var mPicasso: Picasso

    @Inject
    lateinit var mDb: MyMarketDb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InjectorRepo.getInstance().findInjector<MyMarketComponent>(MyMarketContract.BASE_INJECTOR_ID).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_home_bottom_sheet, container, false)

        view.findViewById<TextView>(R.id.dialog_home_name).text = arguments?.getString(BUNDLE_NAME)
        view.findViewById<TextView>(R.id.dialog_home_location).text = arguments?.getString(BUNDLE_LOCATION)
        mPicasso.load(ProfileFragment.AVATAR_URL)
            .placeholder(R.drawable.ic_round_account_button_with_user_inside)
            .error(R.drawable.ic_round_account_button_with_user_inside)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .into(view.findViewById<ImageView>(R.id.dialog_home_avatar))
        view.findViewById<View>(R.id.dialog_home_header).setOnClickListener {
            (parentFragment as? MyMarketHomeFragment)?.openEditProfile()
            dismiss()
        }

        val navigation = view.findViewById<NavigationView>(R.id.dialog_home_navigation)
        navigation.setNavigationItemSelectedListener(this)
        showCount(navigation.menu.findItem(R.id.menu_my_market_home_my_messages), KEY_MESSAGES)
        showCount(navigation.menu.findItem(R.id.menu_my_market_home_notification), KEY_NOTIFICATIONS)
        return view
    }

    /**
     * Appends the stored count to the entry's title, as in "My messages (3)"; 0 or no count
     * leaves the title as it is.
     */
    private fun showCount(item: MenuItem?, key: String) {
        val count = Attribute.fetch(key, "0", mDb).toIntOrNull() ?: 0
        if (item != null && count > 0) {
            item.title = "${item.title} ($count)"
        }
    }

    /**
     * The home fragment acts on the choice; the sheet then closes.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        (parentFragment as? NavigationView.OnNavigationItemSelectedListener)?.onNavigationItemSelected(item)
        dismiss()
        return true
    }

    companion object {
        const val BUNDLE_NAME = "BUNDLE_NAME"
        const val BUNDLE_LOCATION = "BUNDLE_LOCATION"

        /**
         * Keys of the items/count map that CountingMessageService stores.
         */
        const val KEY_MESSAGES = "messages"
        const val KEY_NOTIFICATIONS = "notifications"
    }
}
