package com.zalvania.mymarket.pagination

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

/**
 * Runs each task on the main thread, where the paged lists notify their adapters.
 */
class MainThreadExecutor : Executor {
    private val mHandler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        mHandler.post(command)
    }
}
