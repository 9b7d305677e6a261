// Stands for com.firebase.jobdispatcher.Job of Firebase JobDispatcher (not served): a job to schedule, made by its Builder.
package com.firebase.jobdispatcher

class Job(override val service: String, override val tag: String) : JobParameters {

    class Builder {
        private var service: Class<out JobService>? = null
        private var tag: String? = null

        fun setService(service: Class<out JobService>) = apply { this.service = service }

        fun setTag(tag: String) = apply { this.tag = tag }

        fun build() = Job(requireNotNull(service) { "service" }.name, requireNotNull(tag) { "tag" })
    }
}
