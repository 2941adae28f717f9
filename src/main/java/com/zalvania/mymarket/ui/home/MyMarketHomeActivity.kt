/*
 * Hosts MyMarketHomeFragment in act_main_root. Its context is wrapped with the locale of the
 * injected MyMarketComponent. Launch and new intents that carry a message id open that chat in the
 * fragment, and back presses go to the fragment first.
 */
package com.zalvania.mymarket.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.general.MessageReceiver
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.jallania.corelib.toolbar.LocaleContextWrapper
import com.jallania.corelib.toolbar.ToolbarFragment

class MyMarketHomeActivity : AppCompatActivity() {
    
    /**
     * If no injector is registered under that id, or it is not a MyMarketComponent, the activity
     * falls back to the unwrapped base context.
     */
    override fun attachBaseContext(newBase: Context) {
        (InjectorRepo.getInstance().findInjectorSafe(MyMarketContract.BASE_INJECTOR_ID) as? MyMarketComponent)
                ?.let {
                    super.attachBaseContext(LocaleContextWrapper.wrap(newBase, it.getLocale()))
                } ?: run {
            super.attachBaseContext(newBase)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_main_act)
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            val fragment: Fragment = MyMarketHomeFragment().apply {
                arguments = Bundle()
            }
            supportFragmentManager
                .beginTransaction()
                .add(R.id.act_main_root, fragment)
                .commit()
        }
        // This runs on every creation, including recreation, so a message id in the launch intent
        // is handled again.
        receivedIntent(intent)
    }
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    
        receivedIntent(intent)
    }
    
    private fun receivedIntent(intent: Intent?){
        intent?.getStringExtra(MessageReceiver.KEY_ID)?.let { sId ->
            Handler().postDelayed({
                val chatId = sId.toInt()
    
                val fragment = supportFragmentManager.findFragmentById(R.id.act_main_root)
                (fragment as? MyMarketHomeFragment)?.openMyMessages(chatId)
                
            }, 1000)
        }
    }

    /**
     * A ToolbarFragment can handle back itself. The default back action runs only when its
     * onBackPress() returns true.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.act_main_root)
        if(fragment is ToolbarFragment){
            if(fragment.onBackPress()){
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
