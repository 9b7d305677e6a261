// Stands for com.firebase.jobdispatcher.Driver of Firebase JobDispatcher (not served): the scheduler behind a dispatcher.
package com.firebase.jobdispatcher

interface Driver {
    /** Hands [job] to the scheduler; true when it was taken. */
    fun schedule(job: Job): Boolean
}
