/*
 * Process-wide registry, created lazily on first access, mapping string keys to injector objects.
 * findInjector casts whatever is stored, null included, unchecked to the caller's type, while
 * findInjectorSafe returns null for unknown keys.
 */
package com.selretia.hormuudapp.core.di

import java.util.HashMap

class InjectorRepo private constructor() {

    private val mInjectors = HashMap<String, Any>()

    fun putInjector(key: String, injector: Any) {
        mInjectors[key] = injector
    }

    fun <T> findInjector(key: String) = mInjectors[key] as T

    fun <T> findInjectorSafe(key: String) = if (mInjectors.containsKey(key)) mInjectors[key] as T else null

    companion object {
        val instance by lazy { InjectorRepo() }

        /**
         * The Kotlin callers' spelling of instance; Java reaches the property as Companion.getInstance().
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
}
