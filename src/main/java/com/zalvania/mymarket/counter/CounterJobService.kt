package com.zalvania.mymarket.counter

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.JobIntentService

class CounterJobService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        // Work is handed to CountingMessageJobService under work id 1, with an empty Intent.
        JobIntentService.enqueueWork(this, CountingMessageJobService::class.java, 1,
            Intent(this, CountingMessageJobService::class.java))
        // False tells the scheduler the job is done: the work goes on in CountingMessageJobService.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    companion object {

        fun startRefresh(context: Context) {
            // JobScheduler exists only from API 21, so older devices start CountingMessageService
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val jobScheduler:JobScheduler =
                    context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                val jobComponent = ComponentName(context, CounterJobService::class.java)
                // Job id 1: scheduling again with the same id replaces the pending job instead of
                // adding another.
                val infoBuilder = JobInfo.Builder(1, jobComponent)
                // Runs no sooner than 5000 ms (5 s) after scheduling, on any connected network.
                infoBuilder.setMinimumLatency(5000)
                infoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                jobScheduler.schedule(infoBuilder.build())
            } else {
                val startServiceIntent = Intent(context, CountingMessageService::class.java)
                startServiceIntent.putExtra(CountingMessageService.BUNDLE_UPDATE_BATCH, CountingMessageService.COMMAND_MARKET)
                context.startService(startServiceIntent)
            }
        }

    }

}
