package com.weldeno.flygonetwork.job

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.weldeno.flygonetwork.ShadowsocksApplication
import java.util.concurrent.TimeUnit

/**
 * Daily job that refreshes the stored subscriptions, stamping each with the time of the refresh.
 */
class SSRSubUpdateJob : JobService() {

    companion object {
        private const val TAG = "SSRSubUpdateJob"
        const val JOB_ID = 1

        /**
         * Schedules the job once; a job already pending is left as it is.
         */
        @JvmStatic
        fun schedule() {
            val app = ShadowsocksApplication.app
            val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (scheduler.allPendingJobs.any { it.id == JOB_ID }) {
                return
            }
            scheduler.schedule(
                JobInfo.Builder(JOB_ID, ComponentName(app, SSRSubUpdateJob::class.java))
                    .setPeriodic(TimeUnit.DAYS.toMillis(1))
                    .build()
            )
        }

        /**
         * Marks every stored subscription as refreshed now and returns how many there were.
         */
        @JvmStatic
        fun refresh(): Int {
            val manager = ShadowsocksApplication.app.ssrSubManager
            val now = System.currentTimeMillis()
            val subs = manager.getAllSSRSubs()
            for (sub in subs) {
                sub.lastUpdate = now
                manager.updateSSRSub(sub)
            }
            return subs.size
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.i(TAG, "refreshed " + refresh() + " subscriptions")
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
