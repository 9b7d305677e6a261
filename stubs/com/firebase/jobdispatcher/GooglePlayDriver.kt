// Stands for com.firebase.jobdispatcher.GooglePlayDriver of Firebase JobDispatcher (not served): Google Play services' scheduler is a host, so the job's service is started at once.
package com.firebase.jobdispatcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent

class GooglePlayDriver(private val context: Context) : Driver {

    override fun schedule(job: Job): Boolean {
        val intent = Intent(JobService.ACTION_EXECUTE)
            .setComponent(ComponentName(context, job.service))
            .putExtra(JobService.EXTRA_TAG, job.tag)
        return context.startService(intent) != null
    }
}
