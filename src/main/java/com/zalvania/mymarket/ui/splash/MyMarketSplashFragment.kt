/*
 * Shows the splash layout with the toolbar hidden, then opens the home activity two seconds after
 * the fragment resumes and finishes the hosting activity. The delayed runnable is posted in
 * onResume and removed in onPause, so leaving the screen cancels the jump and coming back restarts
 * the full delay.
 */
package com.zalvania.mymarket.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.home.MyMarketHomeActivity
import com.jallania.corelib.toolbar.ToolbarFragment

class MyMarketSplashFragment : ToolbarFragment() {
    /**
     * Bound to the main looper, so the runnable starts the activity on the UI thread.
     */
    private var mHandler : Handler = Handler(Looper.getMainLooper())

    private val mOpenHomeRunnable = object : Runnable {
        override fun run() {
            val intent = Intent(context, MyMarketHomeActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
    }
    override fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup?, state: Bundle?): View? {
        return inflater?.inflate(R.layout.frg_splash, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mToolbar.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        mHandler.postDelayed(mOpenHomeRunnable, 2000)
    }

    override fun onPause() {
        super.onPause()
        mHandler.removeCallbacks(mOpenHomeRunnable)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }
}
