/*
 * Single-request counterpart of BaseNetBatchLoader. It stores the market API and token dispatcher
 * for subclasses and routes the base loader's dispatchToken hook to the dispatcher.
 */
package com.zalvania.mymarket.core

import android.content.Context
import android.os.Bundle

import com.zalvania.mymarket.api.MyMarketRepository
import com.selretia.hormuudapp.core.AbsBaseNetLoader
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher

abstract class BaseNetLoader<T>(context: Context, args: Bundle?,
                                api: MyMarketRepository,
                                tokenDispatcher: AbsTokenDispatcher
) : AbsBaseNetLoader<T>(context, args) {

    protected val mMarketApi = api

    protected val mTokenDispatcher = tokenDispatcher

    override fun dispatchToken() {
        mTokenDispatcher.dispatchToken()
    }
}
