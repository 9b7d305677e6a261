// Stands for com.firebase.jobdispatcher.FirebaseJobDispatcher of Firebase JobDispatcher (not served): builds jobs and schedules them through its driver.
package com.firebase.jobdispatcher

class FirebaseJobDispatcher(private val driver: Driver) {

    fun newJobBuilder() = Job.Builder()

    /** True when the driver took [job]. */
    fun schedule(job: Job): Boolean = driver.schedule(job)
}
