/*
 * Checks the push path from an incoming FCM message to a shown notification. A RemoteMessage built
 * from a Bundle goes to FireBaseService, which must start MyJobService through the dispatcher's
 * driver under the tag "my-job-tag". The test then runs that job service itself and checks its
 * log, whether it stopped itself, and the notification it posted. The notification manager belongs
 * to the same application, so within one test the posts from every receive add up.
 */
package com.tallevio.trainersstation

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.firebase.jobdispatcher.JobService
import com.google.firebase.messaging.RemoteMessage
import com.tallevio.trainersstation.util.firebase.FireBaseService
import com.tallevio.trainersstation.util.firebase.MyJobService
import com.tallevio.trainersstation.view.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Job 22: push messages through FireBaseService, the job dispatcher and the notification. */
class PushTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * "from" is set first, so a pair with the key "from" would overwrite it.
     */
    private fun message(vararg pairs: Pair<String, String>) =
        RemoteMessage(Bundle().apply { putString("from", "sender"); pairs.forEach { putString(it.first, it.second) } })

    /** Hands [m] to the service as FCM would; returns the job service it started, run as Android would. */
    private fun receive(m: RemoteMessage): MyJobService {
        Robolectric.buildService(FireBaseService::class.java).create().get().onMessageReceived(m)
        // GooglePlayDriver starts the job service with startService, so the next started intent is
        // the dispatcher's one. Popping it also keeps a later receive from seeing it again.
        val intent = shadowOf(app).nextStartedService
        assertEquals(MyJobService::class.java.name, intent.component!!.className)
        assertEquals("my-job-tag", intent.getStringExtra(JobService.EXTRA_TAG))
        // Robolectric does not run started services by itself. Starting it with startId 1 sends
        // the ACTION_EXECUTE intent through JobService.onStartCommand into onStartJob.
        return Robolectric.buildService(MyJobService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun messageRunsTheJobAndPostsANotificationOpeningTheSplashScreen() {
        // Cleared so the log check below sees only this message's job.
        ShadowLog.clear()
        val job = receive(message("gcm.n.e" to "1", "gcm.notification.body" to "Your lesson is accepted"))
        assertTrue(ShadowLog.getLogsForTag("MyJobService").any { it.msg.contains("scheduled job") })
        assertTrue(shadowOf(job).isStoppedBySelf)
        // single() fails on zero posts as well as on two or more.
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals(app.getString(R.string.default_notification_channel_id), posted.channelId)
        assertEquals("Your lesson is accepted", shadowOf(posted).contentText)
        assertEquals(SplashScreen::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        // Only runs the token path; nothing is asserted on it.
        Robolectric.buildService(FireBaseService::class.java).create().get().onNewToken("token-1")
    }

    @Test
    fun dataOnlyMessageRunsTheJobWithoutNotificationAndATitleOnlyOneIsShown() {
        receive(message("type" to "order"))
        // A message without the notification keys must still run the job but post nothing.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        receive(message("gcm.n.e" to "1", "gcm.notification.title" to "Order"))
        // The data-only message posted nothing, so one post means a title without a body is still
        // shown.
        assertEquals(1, shadowOf(notifications).allNotifications.size)
    }
}
