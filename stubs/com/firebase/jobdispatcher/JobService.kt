// Stands for com.firebase.jobdispatcher.JobService of Firebase JobDispatcher (not served): a Service whose start runs its job.
package com.firebase.jobdispatcher

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class JobService : Service() {

    private val running = ArrayList<JobParameters>()

    /** Runs the job on the main thread; true while work goes on, false when done. */
    abstract fun onStartJob(jobParameters: JobParameters): Boolean

    /** Called for a job still running when the service is destroyed. */
    abstract fun onStopJob(jobParameters: JobParameters): Boolean

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_EXECUTE) {
            val job = Job(javaClass.name, intent.getStringExtra(EXTRA_TAG) ?: "")
            if (onStartJob(job)) running.add(job)
        }
        if (running.isEmpty()) stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        running.forEach { onStopJob(it) }
        running.clear()
        super.onDestroy()
    }

    companion object {
        const val ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE"
        const val EXTRA_TAG = "com.firebase.jobdispatcher.TAG"
    }
}
