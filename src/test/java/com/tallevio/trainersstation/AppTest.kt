/*
 * Base class for the app's Robolectric tests. Each test instance starts its own local server on a
 * port the system picks, points the Retrofit client and the QuickBlox settings at it, and clears
 * the token and the logged-in user. Activities are built through start, which records their
 * controllers so stopServer can tear them down before stopping the server. waitFor advances the
 * main looper in small real-time steps, so replies from other threads can post back. next turns
 * the last started intent into a built activity. The account helpers call the API directly and
 * return the server's record.
 */
package com.tallevio.trainersstation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.quickblox.auth.session.QBSettings
import com.quickblox.core.ServiceZone
import com.tallevio.trainersstation.api.ClientAccountParams
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginModelAuth
import com.tallevio.trainersstation.model.LoginParams
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.util.SharedPreferencesManager
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.AppServer
import java.time.Duration

/** Runs the app under Robolectric against a server replacement of its own on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Port 0 asks for any free port. This initialiser runs once per test, because JUnit 4 makes a
     * new instance for each test method.
     */
    private val server = AppServer.start(0)
    val url = "http://127.0.0.1:${server.address.port}/"
    /**
     * Built on first use, which comes after pointAtServer has set baseUrl.
     */
    val api by lazy { RetrofitClient.retrofitClient() }
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun pointAtServer() {
        RetrofitClient.baseUrl = url
        // Both QuickBlox endpoints go to the same local server, which also answers the chat
        // routes.
        QBSettings.getInstance().setEndpoints(url, url, ServiceZone.PRODUCTION)
        Shared.accessToken = ""
        LoginClass.login.user = null
    }

    @After
    fun stopServer() {
        // Each teardown is wrapped, so an activity already finished or destroyed does not stop the
        // others or the server from closing.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        server.stop(0)
    }

    /**
     * setup runs create, start, postCreate, resume and visible, the way a launch does.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // idleFor moves the paused looper's clock 20 ms ahead and runs what has become due.
            // The sleep below then gives other threads time to deliver work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // The deadline is checked after the condition, so a condition that holds at the
            // deadline still passes. With the default of 10 seconds, a wait fails after about that
            // long.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The activity the app started last, built and resumed as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // nextStartedActivity consumes the intent, so each started screen can be taken only once.
        assertTrue("expected ${type.simpleName}, got $intent", intent?.component?.className == type.name)
        return start(type, intent)
    }

    /**
     * The last eight digits of nanoTime keep names apart across quick calls and long enough for
     * the length checks: "client" plus eight digits is 14 characters.
     */
    fun newName(prefix: String) = prefix + System.nanoTime().toString().takeLast(8)

    fun client(name: String = newName("client")): LoginModel =
        api.createClientAccount(ClientAccountParams(name, "Client $name", "0500000000", "$name@mail.com", name))
            .blockingFirst().success.resultObject!![0]

    fun trainer(name: String = newName("trainer")): LoginModel {
        val text = MediaType.parse("text/plain")
        val parts = mapOf("s_username" to name, "s_password" to name, "s_fullname" to "Trainer $name",
            "email" to "$name@mail.com", "d_vip_course_price" to "300", "d_normal_course_price" to "100")
            .mapValues { RequestBody.create(text, it.value) }
        val cv = MultipartBody.Part.createFormData("s_cv", "cv.pdf", RequestBody.create(text, "cv of $name"))
        return api.createTrainerAccount(parts, cv).blockingFirst().success.resultObject!![0]
    }

    /** Logs in through the API and stores the user as the login screen does. */
    fun signIn(user: LoginModel): LoginModel {
        // Passes the username as the password, which holds for accounts made by client and
        // trainer.
        val model = api.login(LoginParams(user.s_username, user.s_username)).blockingFirst().success.resultObject!![0]
        Shared.accessToken = model.s_access_token!!
        // Copies the returned model into the LoginModelAuth shape through JSON and sets the
        // password, so a later automatic login can send it again.
        val auth = Gson().fromJson(Gson().toJson(model), LoginModelAuth::class.java).apply { s_password = user.s_username }
        // Stored under the class's simple name, the same "LoginModelAuth" key that AccountTest
        // reads and writes.
        SharedPreferencesManager.saveToSharedPreferences(LoginModelAuth::class.simpleName!!, Gson().toJson(auth))
        return model
    }
}
