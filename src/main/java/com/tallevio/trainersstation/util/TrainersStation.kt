/*
 * onCreate sets instance before doing anything else, so the later startup steps and other code can
 * read it. It then registers itself for lifecycle callbacks, which keep currentActivity pointing
 * at the screen in front.
 */
package com.tallevio.trainersstation.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.quickblox.auth.session.QBSettings
import com.quickblox.core.ServiceZone
import com.tallevio.trainersstation.R

/**
 * The application: keeps itself and the activity on screen reachable, installs the crash handler
 * and sets up Firebase and the chat SDK against the server address setting.
 */
class TrainersStation : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        lateinit var instance: TrainersStation
        @JvmField
        var currentActivity: Activity? = null

        fun getCurrentActivity(): Activity? = currentActivity
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because reading this lateinit property before onCreate throws
        // UninitializedPropertyAccessException.
        instance = this
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler())
        registerActivityLifecycleCallbacks(this)
        FirebaseApp.initializeApp(this)
        val server = getString(R.string.server_url)
        QBSettings.getInstance().init(this, getString(R.string.qb_app_id), getString(R.string.qb_auth_key), getString(R.string.qb_auth_secret))
        // The same server address is passed for both endpoint arguments.
        QBSettings.getInstance().setEndpoints(server, server, ServiceZone.PRODUCTION)
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only if the pausing activity is still the one recorded, so a newer activity
        // already stored by onActivityCreated or onActivityResumed is kept when an older one
        // pauses afterwards.
        if (currentActivity == activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
