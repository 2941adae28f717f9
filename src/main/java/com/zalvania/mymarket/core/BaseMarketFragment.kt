/*
 * Base fragment for market screens that injects the market API and token dispatcher from
 * MyMarketComponent in onCreate. When a loader's result carries error code 209, it resets that
 * loader so the request runs again.
 */
package com.zalvania.mymarket.core

import android.os.Bundle

import androidx.loader.content.Loader

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.di.MyMarketComponent
import com.selretia.hormuudapp.core.BaseToolbarLoader
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel

import javax.inject.Inject

abstract class BaseMarketFragment : BaseToolbarLoader() {

    /**
     * lateinit, so reading it before onCreate has run the injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    protected lateinit var mApi: MyMarketRepository

    @Inject
    protected lateinit var mTokenDispatcher: AbsTokenDispatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate and looks up the component registered under
        // BASE_INJECTOR_ID.
        InjectorRepo.getInstance().findInjector<MyMarketComponent>(MyMarketContract.BASE_INJECTOR_ID).inject(this)
    }

    override fun onLoadError(loader: Loader<*>?, result: Any?) {
        val data = getData<BaseResultModel<*>>(result)
        // Only error code 209 triggers a reset. Any other code, or a result that getData cannot
        // read and returns as null, is ignored here.
        if(data?.errorCode == 209) {
            // Reload the failed request
            val id = loader?.id
            if (id != null) {
                resetLoader(id)
            }
        }
    }
}
