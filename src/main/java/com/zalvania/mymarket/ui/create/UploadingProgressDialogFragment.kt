/*
 * Shows a dialog that cannot be cancelled, starts publishing an advert through
 * AdvertPublisherService and tracks progress through a content provider row. A random token is
 * kept across recreation in the saved state and written into the advert. The dialog uses that
 * token with the key "publishing" to query its row. While the dialog is resumed, a content
 * observer re-reads the row on each change, and the row's finished value selects the loading view,
 * an error view with or without retry, or a success view. Errors reach a parent
 * PublishProcessListener as soon as they are read, and success reaches it only when Close is
 * pressed.
 */
package com.zalvania.mymarket.ui.create

import android.content.Intent
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.zalvania.mymarket.R
import com.zalvania.mymarket.counter.CountingMessageService
import com.zalvania.mymarket.provider.LongOperationContentProvider
import com.zalvania.mymarket.ui.create.model.EditableAdvert
import kotlinx.android.synthetic.main.frg_upload_progress_dialog.*
import java.util.UUID

class UploadingProgressDialogFragment : DialogFragment() {

    /**
     * Must be supplied through the BUNDLE_EDITABLE_ADVERT argument; if it is missing, setting the
     * token in onActivityCreated throws because this was never initialised.
     */
    private lateinit var mEditableAdvert: EditableAdvert
    /**
     * Set only by the finished-state branches and read only by Close, where it decides whether the
     * parent gets onSuccessPublish.
     */
    private var mSuccess = false
    private val BUNDLE_TOKEN = "BUNDLE_TOKEN"
    /**
     * Empty only until onActivityCreated assigns it; every provider query filters on it.
     */
    private var token = ""
    private val mUri = Uri.parse("content://" + LongOperationContentProvider.PROVIDER_URI_STR + "/longoperation")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.frg_upload_progress_dialog, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reusing the saved token after recreation keeps the query aimed at the row of the publish
        // already running; a new UUID is made only on first creation.
        token = savedInstanceState?.getString(BUNDLE_TOKEN) ?: UUID.randomUUID().toString()
        val bundle = arguments
        if (bundle != null) {
            val advert = bundle.getParcelable<EditableAdvert>(BUNDLE_EDITABLE_ADVERT)
            if (advert != null) {
                mEditableAdvert = advert
            }
        }
        // The advert carries the token to the service so the row the service writes can be matched
        // by fetchLatestOperationState.
        mEditableAdvert.token = token
        btnTryAgain.setOnClickListener {
            forcePublish()
        }
        btnClose.setOnClickListener {
            if (mSuccess) {
                notifyParentSuccess()
            }
            dismiss()
        }
        // Publishing starts only on first creation, so a configuration change does not start a
        // second run.
        if (savedInstanceState == null) {
            forcePublish()
        }

    }

    /**
     * Try again also calls this, and the token is unchanged, so a retried run is read through the
     * same query.
     */
    private fun forcePublish() {
        val service = Intent(context, AdvertPublisherService::class.java)
        service.putExtra(AdvertPublisherService.ADVERT_TO_PUBLISH, mEditableAdvert)
        // When the fragment is detached the context is null and no service is started.
        context?.startService(service)
    }

    override fun onResume() {
        super.onResume()
        // The true flag also delivers changes made to URIs below mUri.
        context?.contentResolver?.registerContentObserver(mUri, true, mStateObserver)
        // Changes made while paused were not observed, so the latest state is read now.
        fetchLatestOperationState()
    }

    override fun onPause() {
        super.onPause()
        context?.contentResolver?.unregisterContentObserver(mStateObserver)
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // The dialog ignores back and outside touches, so it closes only through the Close button.
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Bound to the main looper so onChange, and the view updates it triggers, run on the main
     * thread.
     */
    private val mStateObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            fetchLatestOperationState()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(BUNDLE_TOKEN, token)
    }

    private fun fetchLatestOperationState() {
        // Only the first row matching both the key and this token is used; if there is no row, the
        // views stay as they are.
        val cursor = context?.contentResolver?.query(mUri, null, "operationKey=? AND token=?", arrayOf("publishing", token), null)
        if (cursor != null && cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex("finished"))
            val message = cursor.getString(cursor.getColumnIndex("message"))
            val total = cursor.getInt(cursor.getColumnIndex("total"))
            val progress = cursor.getInt(cursor.getColumnIndex("progress"))

            tvMessage.text = message
            // A total of -1 makes the bar indeterminate; for example, total 5 with progress 2
            // shows a bar at 2 of 5.
            pbProcess.isIndeterminate = total == -1
            if (total != -1) {
                pbProcess.max = total
                pbProcess.progress = progress
            }
            when (status) {
                // failed, publishing can be retried
                LongOperationContentProvider.OPERATION_FINISHED_WITH_ERROR -> {
                    tvMessageStatus.setTextColor(Color.parseColor("#99FF0000"))
                    inLoading.visibility = View.GONE
                    inMessage.visibility = View.VISIBLE
                    btnTryAgain.visibility = View.VISIBLE
                    tvMessageStatus.text = message
                    // This branch runs on every read while the row stays in this state, so the
                    // parent and the service can be notified more than once, such as on each
                    // onResume.
                    notifyParentError()
                    mSuccess = false
                    val service = Intent(context, CountingMessageService::class.java)
                    service.putExtra(CountingMessageService.BUNDLE_UPDATE_BATCH, CountingMessageService.COMMAND_MARKET)
                    context?.startService(service)
                }
                // failed, no retry offered
                LongOperationContentProvider.OPERATION_FINISHED_WITH_ERROR_CANCEL_DIS -> {
                    tvMessageStatus.setTextColor(Color.parseColor("#99FF0000"))
                    inLoading.visibility = View.GONE
                    inMessage.visibility = View.VISIBLE
                    btnTryAgain.visibility = View.GONE
                    tvMessageStatus.text = message
                    notifyParentError()
                    // Status 3 also sets mSuccess, so Close still calls notifyParentSuccess.
                    mSuccess = true
                    val service = Intent(context, CountingMessageService::class.java)
                    service.putExtra(CountingMessageService.BUNDLE_UPDATE_BATCH, CountingMessageService.COMMAND_MARKET)
                    context?.startService(service)
                }
                // published
                LongOperationContentProvider.OPERATION_FINISHED -> {
                    // Deletes every row with the publishing key, not only this token's, so later
                    // reads find no row and the success view stays.
                    context?.contentResolver?.delete(mUri, "operationKey=?", arrayOf("publishing"))
                    tvMessageStatus.setTextColor(Color.parseColor("#99000000"))
                    inLoading.visibility = View.GONE
                    inMessage.visibility = View.VISIBLE
                    btnTryAgain.visibility = View.GONE
                    tvMessageStatus.text = message
                    mSuccess = true
                    val service = Intent(context, CountingMessageService::class.java)
                    service.putExtra(CountingMessageService.BUNDLE_UPDATE_BATCH, CountingMessageService.COMMAND_MARKET)
                    context?.startService(service)
                }
                else ->{
                    inLoading.visibility = View.VISIBLE
                    inMessage.visibility = View.GONE
                }
            }
        }
        cursor?.close()
    }

    fun notifyParentSuccess() {
        val upperFragment = parentFragment
        // If there is no parent fragment, or the parent does not implement the listener, nothing
        // is notified.
        if (upperFragment is PublishProcessListener) {
            upperFragment.onSuccessPublish()
        }
    }

    fun notifyParentError() {
        val upperFragment = parentFragment
        if (upperFragment is PublishProcessListener) {
            upperFragment.onErrorPublish()
        }
    }

    interface PublishProcessListener {

        fun onSuccessPublish()

        fun onErrorPublish()
    }

    companion object {

        const val BUNDLE_EDITABLE_ADVERT = "BUNDLE_EDITABLE_ADVERT"
    }
}
