/*
 * Scheduled job with no work: starting it only logs a line and reports nothing still running, and
 * stopping it asks for no retry.
 */
package com.tallevio.trainersstation.util.firebase

import android.util.Log
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class MyJobService : JobService() {
    companion object {
        private const val TAG = "MyJobService"
    }

    /**
     * Returning false reports the work as finished on this thread, so the dispatcher treats the
     * job as done once this returns.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Log.d(TAG, "Performing long running task in scheduled job")
        return false
    }


    /**
     * False asks the dispatcher not to reschedule the job if it is stopped early.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }
}
