// Stands for com.firebase.jobdispatcher.JobParameters of Firebase JobDispatcher (not served): what a run of a job is told.
package com.firebase.jobdispatcher

interface JobParameters {
    /** Class name of the JobService that runs the job. */
    val service: String
    val tag: String
}
