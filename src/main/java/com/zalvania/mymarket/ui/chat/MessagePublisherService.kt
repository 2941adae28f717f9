/*
 * Publishes chat messages in the background: each start intent carrying a MessageUploadModel under
 * the MESSAGE key becomes a MessagePublisherTask on a thread pool. onCreate must run first,
 * because it creates the pool and injects the repository that every task receives. onDestroy shuts
 * the pool down. Binding is not supported, since onBind returns null.
 */
package com.zalvania.mymarket.ui.chat

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.ui.chat.model.MessageUploadModel
import com.zalvania.mymarket.ui.chat.task.MessagePublisherTask
import com.selretia.hormuudapp.core.di.InjectorRepo

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.inject.Inject

class MessagePublisherService : Service() {

    private lateinit var mThreadPool: ExecutorService

    @Inject
    protected lateinit var mRepository: MyMarketRepository

    override fun onCreate() {
        super.onCreate()
        // A cached pool starts a new thread when none is idle, so several uploads can run at once
        // instead of queuing behind each other.
        mThreadPool = Executors.newCachedThreadPool()

        (InjectorRepo
            .getInstance()
            .findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent)
            .inject(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.apply {
            // A null intent, or one without a MESSAGE extra, is ignored.
            getParcelableExtra<MessageUploadModel>(MESSAGE)?.also {
                handleMessage(it)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun handleMessage(messageUploadModel: MessageUploadModel) {
        mThreadPool.submit(MessagePublisherTask(this, messageUploadModel, mRepository))
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets tasks already submitted finish but rejects any new submissions.
        mThreadPool.shutdown()
    }

    companion object {
        const val MESSAGE = "MESSAGE"
    }
}
