/*
 * Splash screen activity that only hosts MyMarketSplashFragment in its root container.
 */
package com.zalvania.mymarket.ui.home

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.zalvania.mymarket.R
import com.zalvania.mymarket.ui.splash.MyMarketSplashFragment

class MyMarketSplashActivity: AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_splash_act)
        // This adds the fragment only on first creation. After a config change the restored
        // fragment is reused.
        if (savedInstanceState == null) {
            val fragment: Fragment = MyMarketSplashFragment().apply {
                arguments = Bundle()
            }
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.act_main_root, fragment)
                    .commit()
        }
    }
}
