/*
 * Base activity that, on first creation only, builds the subclass's fragment, gives it the
 * launching intent's extras or an empty Bundle as arguments, and adds it to act_base_content;
 * after recreation the fragment manager restores the existing fragment instead.
 */
package com.selretia.hormuudapp.core

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class AbsFragmentHostActivity<T : Fragment> : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = getFragment().also {
                it.arguments = intent?.extras ?: Bundle()
            }
            supportFragmentManager.beginTransaction().add(R.id.act_base_content, fragment).commit()
        }
    }

    protected abstract fun getFragment(): T
}
