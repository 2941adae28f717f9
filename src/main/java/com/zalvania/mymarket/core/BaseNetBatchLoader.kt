/*
 * Base for batch network loaders that gives subclasses the market API and token dispatcher. It
 * forwards the base class's dispatchToken hook to that dispatcher with no extra logic.
 */
package com.zalvania.mymarket.core

import android.content.Context
import android.os.Bundle

import com.zalvania.mymarket.api.MyMarketRepository
import com.selretia.hormuudapp.core.AbsBaseNetBatchLoader
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher

abstract class BaseNetBatchLoader<T>(context: Context, args: Bundle?,
                                     api: MyMarketRepository,
                                     tokenDispatcher: AbsTokenDispatcher) : AbsBaseNetBatchLoader<T>(context, args) {

    protected val mMarketApi = api

    protected val mTokenDispatcher = tokenDispatcher

    override fun dispatchToken() {
        mTokenDispatcher.dispatchToken()
    }
}
