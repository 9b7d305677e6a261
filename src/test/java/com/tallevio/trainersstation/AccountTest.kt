/*
 * Drives the sign-in, sign-up, password-reset, account and drawer screens through their views,
 * then checks both what they show and what the local server holds afterwards. Helpers turn view
 * ids into clicks and text. Each step that leads to another screen goes through waitFor and next,
 * so the started intent is built as a real activity before the test carries on. State passes
 * between steps through the statics in LoginClass, Shared, Config and RetrofitClient, which is why
 * the @After hook resets the language. The last test checks the server's own answers to a taken
 * name, a wrong role and a bad token.
 */
package com.tallevio.trainersstation

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.tallevio.trainersstation.api.AddCourseParams
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginParams
import com.tallevio.trainersstation.util.Config
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.util.RetrofitClient
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.util.SharedPreferencesManager
import com.tallevio.trainersstation.util.TrainersStation
import com.tallevio.trainersstation.view.ClientCreateNewAccountScreenActivity
import com.tallevio.trainersstation.view.CoursesMainScreenActivity
import com.tallevio.trainersstation.view.CreateNewAccountScreenActivity
import com.tallevio.trainersstation.view.LoginScreenActivity
import com.tallevio.trainersstation.view.MyAccountClientScreenActivity
import com.tallevio.trainersstation.view.MyAccountTrainerActivity
import com.tallevio.trainersstation.view.SplashScreen
import com.tallevio.trainersstation.view.dialog.ForgetPasswordDialog
import com.tallevio.trainersstation.view.dialog.PrivacyDialog
import com.tallevio.trainersstation.view.dialog.SuccessCreateAccountDialog
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.io.File
import java.util.Locale

/** Jobs 1 (logged in), 3, 4, 5, 6, 8 and 17: the account screens and the drawer against the server replacement. */
class AccountTest : ShopTest() {
    /** Config's statics outlive Robolectric's application of each test: set them as a fresh process has them. */
    @After fun arabicAgain() {
        Config.setDefaultLocale(Locale("ar"))
        Shared.defaultLanguage = "ar"
    }

    private fun Activity.field(id: Int) = findViewById<EditText>(id)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.fill(vararg pairs: Pair<Int, String>) = pairs.forEach { field(it.first).setText(it.second) }
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Waits until the activity has asked to start another one. Peeking leaves the intent queued,
     * so next can still take it.
     */
    private fun started(a: Activity) = waitFor { shadowOf(a).peekNextStartedActivity() != null }

    /** Clicks row [i] of the main screen's drawer, as a user does after opening it. */
    private fun drawerRow(main: Activity, i: Int) {
        main.click(R.id.menuBtn)
        val rv = main.findViewById<RecyclerView>(R.id.drawerRV)
        // The drawer's rows exist only after the looper has run, so the holder is awaited before
        // use. The click goes to the row's title view.
        waitFor { rv.findViewHolderForAdapterPosition(i) != null }
        rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.itemTitleTV).performClick()
    }

    /**
     * Reads the titles of the rows currently attached to the drawer list, in order, after waiting
     * for at least one to appear. The drawer itself is not opened for this.
     */
    private fun titles(a: Activity) = a.findViewById<RecyclerView>(R.id.drawerRV).let { rv ->
        waitFor { rv.childCount > 0 }
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.itemTitleTV).text.toString() }
    }

    /** Clicks the language row and returns the screen it recreates, in the new language. */
    private fun switchLanguage(main: Activity, row: Int, language: String): Activity {
        drawerRow(main, row)
        // Changing the language recreates the screen as a new activity, so the wait compares by
        // identity until the current activity is a different one.
        waitFor { TrainersStation.getCurrentActivity().let { it != null && it !== main } }
        val again = TrainersStation.getCurrentActivity() as CoursesMainScreenActivity
        assertEquals(language, Config.getDefaultLocale().language)
        // Checks the new activity's resources as well as Config, so the recreated screen itself
        // carries the locale.
        assertEquals(language, again.resources.configuration.locales[0].language)
        return again
    }

    private fun logIn(login: Activity, name: String, password: String) {
        login.fill(R.id.usernameTV to name, R.id.passwordTV to password)
        login.click(R.id.nextBtn)
    }

    private fun acceptPrivacy(a: Activity) {
        a.click(R.id.privacyBtn)
        // The last dialog shown must be the privacy dialog, or this cast fails the test.
        val privacy = ShadowDialog.getLatestDialog() as PrivacyDialog
        privacy.click(R.id.yesBtn)
        assertFalse(privacy.isShowing)
    }

    /** Taps the success dialog's button and returns the login screen it opens. */
    private fun confirmCreated(a: Activity): LoginScreenActivity {
        // Account creation answers asynchronously, so the dialog is awaited before its button is
        // pressed.
        waitFor { ShadowDialog.getLatestDialog() is SuccessCreateAccountDialog }
        ShadowDialog.getLatestDialog().click(R.id.yesBtn)
        return next(a, LoginScreenActivity::class.java)
    }

    @Test
    fun splashLogsInAgainWithTheStoredUserAndKeepsTheToken() {
        // The client is signed in first so its credentials are stored. Clearing the token then
        // makes the splash's own login visible as a new token.
        val old = signIn(client())
        Shared.accessToken = ""
        val splash = start(SplashScreen::class.java)
        started(splash)
        next(splash, CoursesMainScreenActivity::class.java)
        assertTrue(splash.isFinishing)
        val token = Shared.accessToken
        // A non-empty token that differs from the one signIn received shows that the splash logged
        // in again rather than reusing the old token.
        assertTrue(token.isNotEmpty() && token != old.s_access_token)
        // The same token must reach three places: the stored preference under "token", Shared, and
        // the in-memory user.
        assertEquals(token, splash.getSharedPreferences("LoginModelAuth", 0).getString("token", null))
        assertEquals(token, LoginClass.login.user!!.s_access_token)
    }

    @Test
    fun splashSendsAFailedLoginToTheLoginScreen() {
        signIn(client())
        // Loads the stored user into LoginClass.login so it can be edited and saved back with a
        // wrong password.
        LoginClass.isLoggedIn()
        val stored = LoginClass.login.user!!.apply { s_password = "wrong password" }
        SharedPreferencesManager.saveToSharedPreferences("LoginModelAuth", Gson().toJson(stored))
        // Two failures are tried in turn. The local server refuses the password, and an address
        // where the test expects no server fails the connection. Each failure gives its own toast.
        for ((serverUrl, message) in listOf(url to R.string.error_in_credencial, "http://127.0.0.1:1/" to R.string.internet_problem)) {
            // baseUrl is static. pointAtServer sets it again before the next test.
            RetrofitClient.baseUrl = serverUrl
            val splash = start(SplashScreen::class.java)
            started(splash)
            next(splash, LoginScreenActivity::class.java)
            assertEquals(splash.getString(message), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun loginChecksLengthsRefusesAWrongPasswordAndStoresTheUser() {
        val name = client().s_username!!
        val login = start(LoginScreenActivity::class.java)
        logIn(login, "short", "long enough")
        assertEquals(login.getString(R.string.username_more_than_eight), ShadowToast.getTextOfLatestToast())
        logIn(login, name, "short")
        assertEquals(login.getString(R.string.password_more_than_eight), ShadowToast.getTextOfLatestToast())
        // Both length checks fail before any request starts, so the view model never got a
        // disposable.
        assertNull(login.viewModel.disposable)
        logIn(login, name, "wrong password")
        // The wrong password does reach the server, so its toast is awaited. Neither a login nor a
        // new screen may follow.
        waitFor { ShadowToast.getTextOfLatestToast() == login.getString(R.string.error_in_credencial) }
        assertFalse(LoginClass.isLoggedIn())
        assertNull(shadowOf(login).peekNextStartedActivity())
        // Accounts made by client() use the username as their password, the same rule signIn
        // relies on.
        logIn(login, name, name)
        started(login)
        next(login, CoursesMainScreenActivity::class.java)
        assertTrue(LoginClass.isLoggedIn())
        assertEquals(name, LoginClass.login.user!!.s_username)
    }

    @Test
    fun forgottenPasswordNeedsAnEmailThenReopensTheLoginScreen() {
        val user = client()
        val login = start(LoginScreenActivity::class.java)
        login.click(R.id.forgetPassBtn)
        val dialog = ShadowDialog.getLatestDialog() as ForgetPasswordDialog
        val email = dialog.findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText!!
        dialog.click(R.id.yesBtn)
        // An empty email is refused inside the dialog, and no request starts.
        assertEquals(login.getString(R.string.important_information), email.error?.toString())
        assertNull(login.viewModel.disposable)
        email.setText(user.email)
        dialog.click(R.id.yesBtn)
        started(login)
        val intent = shadowOf(login).peekNextStartedActivity()
        // The reset reopens the login screen in a cleared task rather than on top of the old one.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        next(login, LoginScreenActivity::class.java)
    }

    @Test
    fun clientSignUpChecksFieldsInOrderThenCreatesTheAccount() {
        val login = start(LoginScreenActivity::class.java)
        login.click(R.id.newAccountBtn)
        val s = next(login, ClientCreateNewAccountScreenActivity::class.java)
        val name = newName("client")
        val info = R.string.important_information
        // each step fills in what the previous check refused, so the next check speaks
        listOf(R.id.userNameTV to "short", R.id.userNameTV to name, R.id.nameTV to "Client Name",
            R.id.phoneNameTV to "0501234567", R.id.passwordTV to name, R.id.rePasswordTV to name, R.id.emailTV to "no email")
            .zip(listOf(R.id.userNameTV to R.string.username_more_than_eight, R.id.nameTV to info, R.id.phoneNameTV to info,
                R.id.passwordTV to R.string.password_more_than_eight, R.id.rePasswordTV to info, R.id.emailTV to info, R.id.emailTV to info))
            .forEach { (fill, refused) ->
                s.fill(fill)
                // Each fill answers the previous refusal, so the paired field is the next check to
                // fail. "short" gets the username length message. A real name then moves the
                // failure to the empty nameTV. "no email" is refused twice: first while empty,
                // then as malformed. The error is cleared before the click so the assertion sees
                // only a mark set by this click.
                s.field(refused.first).error = null
                s.click(R.id.leftBtn)
                assertEquals(s.getString(refused.second), s.field(refused.first).error?.toString())
            }
        s.fill(R.id.emailTV to "$name@mail.com")
        s.click(R.id.leftBtn)
        // With every field valid, the only refusal left is the missing privacy consent. It shows
        // as a snackbar, not as a field error, and no request is made.
        waitFor { snackbar(s) != null }
        assertEquals(s.getString(R.string.please_accept_privacy), snackbar(s))
        assertNull(s.viewModel.disposable)
        acceptPrivacy(s)
        s.click(R.id.leftBtn)
        val again = confirmCreated(s)
        logIn(again, name, name)
        started(again)
        assertTrue(LoginClass.isLoggedIn())
        assertEquals(3, LoginClass.login.user!!.i_type)
        assertEquals("0501234567", LoginClass.login.user!!.s_mobile_number)
    }

    private fun snackbar(a: Activity): String? {
        // Walks the view tree depth first and returns the first snackbar text view, or null when
        // no snackbar is attached to this window.
        fun find(v: View): TextView? = if (v.id == com.google.android.material.R.id.snackbar_text) v as TextView
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(a.window.decorView)?.text?.toString()
    }

    @Test
    fun guestSignsUpAsTrainerWithACvFromTheDrawer() {
        val main = start(CoursesMainScreenActivity::class.java)
        // Row 1 of a guest's drawer is sign up, as the titles checked in the drawer test show.
        drawerRow(main, 1)
        val s = next(main, CreateNewAccountScreenActivity::class.java)
        val name = newName("trainer")
        s.fill(R.id.userNameTV to name, R.id.nameTV to "Trainer Name", R.id.phoneNameTV to "0507654321",
            R.id.emailTV to "$name@mail.com", R.id.passwordTV to name, R.id.rePasswordTV to name,
            R.id.experienceET to "6", R.id.birthDateET to "1990-05-01", R.id.cvTV to "Swimming coach",
            R.id.simplePriceET to "100", R.id.vipPriceET to "250")
        acceptPrivacy(s)
        s.click(R.id.leftBtn)
        // Every text field is filled and privacy is accepted, so the only refusal left is the
        // missing CV, marked on the upload button.
        assertEquals(s.getString(R.string.important_information), s.findViewById<Button>(R.id.uploadCvBtn).error?.toString())
        s.click(R.id.uploadCvBtn)
        // The button starts a chooser for a result. The test answers it with a file Uri, as a
        // picker returns one.
        val chooser = shadowOf(s).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        val cv = File.createTempFile("mycv", ".pdf").apply { writeText("%PDF my cv $name") }
        shadowOf(s).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cv)))
        s.click(R.id.leftBtn)
        confirmCreated(s)
        // Reads the new trainer back through the API, to check what the server stored rather than
        // what the form showed.
        val user = api.login(LoginParams(name, name)).blockingFirst().success.resultObject!![0]
        assertEquals(2, user.i_type)
        assertEquals(6, user.i_years_of_experience)
        assertEquals(250.0, user.d_vip_course_price!!, 0.0)
        // The stored CV link must serve exactly the bytes that were written to the chosen file.
        val served = OkHttpClient().newCall(Request.Builder().url(user.s_cv!!).build()).execute()
        assertEquals("%PDF my cv $name", served.body()!!.string())
    }

    @Test
    fun drawerRowsFollowTheLoginStateSwitchTheLanguageAndLogOut() {
        val guest = start(CoursesMainScreenActivity::class.java)
        // A guest sees four rows, so row 2 is language and row 3 is share.
        assertEquals(listOf(R.string.login, R.string.sign_up, R.string.language, R.string.share_app).map { guest.getString(it) }, titles(guest))
        val en = switchLanguage(guest, 2, "en")
        drawerRow(en, 3)
        assertEquals(Intent.ACTION_SEND, shadowOf(en).nextStartedActivity.action)
        drawerRow(en, 0)
        next(en, LoginScreenActivity::class.java)
        val me = client()
        val c = course(trainer(), newName("Polo"))
        // The client gets an order before the main screen opens, and its row on the orders tab is
        // awaited before the drawer is read.
        order(me, c)
        signIn(me)
        val main = start(CoursesMainScreenActivity::class.java)
        rows(page(main, R.id.action_orders, 3).findViewById(R.id.ordersRV), R.id.courseTitleTV, c.s_name_en!!)
        // Once logged in, the drawer has five rows in a different order, so the indices used below
        // differ from the guest's.
        assertEquals(listOf(R.string.my_account, R.string.language, R.string.share_app, R.string.about, R.string.logout)
            .map { main.getString(it) }, titles(main))
        drawerRow(main, 2)
        assertEquals(Intent.ACTION_SEND, shadowOf(main).nextStartedActivity.action)
        drawerRow(main, 3)
        // The about row starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)
        val ar = switchLanguage(main, 1, "ar")
        // Row 4 logs out: the login is dropped and the main screen restarts in a cleared task as a
        // guest.
        drawerRow(ar, 4)
        assertFalse(LoginClass.isLoggedIn())
        assertTrue(shadowOf(ar).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        next(ar, CoursesMainScreenActivity::class.java)
    }

    /**
     * Unlike AppTest.trainer, this sends experience, birth date, mobile number and about text too,
     * so the account screen has each field to show.
     */
    private fun fullTrainer(): LoginModel {
        val name = newName("trainer")
        val text = MediaType.parse("text/plain")
        val parts = mapOf("s_username" to name, "s_password" to name, "s_fullname" to "Trainer $name",
            "s_mobile_number" to "0509999999", "email" to "$name@mail.com", "i_years_of_experience" to "4",
            "dt_birth_date" to "1991-02-03", "s_about_trainer" to "Runner", "d_vip_course_price" to "300",
            "d_normal_course_price" to "100").mapValues { RequestBody.create(text, it.value) }
        val cv = MultipartBody.Part.createFormData("s_cv", "cv.pdf", RequestBody.create(text, "cv"))
        return api.createTrainerAccount(parts, cv).blockingFirst().success.resultObject!![0]
    }

    @Test
    fun myAccountShowsTheStoredClientOrTrainerAndOpensTheCv() {
        val client = signIn(client())
        val c = start(CoursesMainScreenActivity::class.java).let { drawerRow(it, 0); next(it, MyAccountClientScreenActivity::class.java) }
        assertEquals(listOf(client.s_username, client.s_fullname, client.s_mobile_number, client.email),
            listOf(R.id.userNameTV, R.id.nameTV, R.id.phoneNameTV, R.id.emailTV).map { c.field(it).text.toString() })
        val trainer = signIn(fullTrainer())
        val t = start(CoursesMainScreenActivity::class.java).let { drawerRow(it, 0); next(it, MyAccountTrainerActivity::class.java) }
        // Numbers come back as their string forms. Experience 4 shows as "4", while the prices 100
        // and 300 are doubles and show as "100.0" and "300.0".
        assertEquals(listOf(trainer.s_username, trainer.s_fullname, "4", "Runner", "100.0", "300.0"),
            listOf(R.id.userNameTV, R.id.nameTV, R.id.experienceET, R.id.cvTV, R.id.simplePriceET, R.id.vipPriceET)
                .map { t.field(it).text.toString() })
        // The start date is the creation timestamp cut at its first space, which leaves only the
        // date part.
        assertEquals(trainer.dt_created_date!!.substringBefore(" "), t.findViewById<TextView>(R.id.startDateTV).text.toString())
        t.click(R.id.uploadCvBtn)
        // For a trainer who already has a CV, the button opens the stored link instead of a
        // chooser.
        val view = shadowOf(t).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(trainer.s_cv, view.dataString)
    }

    @Test
    fun serverRefusesATakenUsernameAndKnowsTheCallerByToken() {
        val name = client().s_username!!
        // A second account under the same username must fail with HTTP 409.
        val taken = runCatching { client(name) }.exceptionOrNull()
        assertEquals(409, (taken as HttpException).code())
        fun addCourse() = api.addCourse(AddCourseParams("دورة", "Course", 4, "30", 100, 1)).blockingFirst()
        val trainer = signIn(fullTrainer())
        // The course comes back under the signed-in trainer's name, so the server identified the
        // caller from the access token.
        assertEquals(trainer.s_fullname, addCourse().success.resultObject!![0].s_trainer_name)
        signIn(client())
        // A client's token is valid but belongs to the wrong role, which gives 403. A token the
        // server never issued gives 401.
        assertEquals(403, (runCatching { addCourse() }.exceptionOrNull() as HttpException).code())
        Shared.accessToken = "not a token"
        assertEquals(401, (runCatching { addCourse() }.exceptionOrNull() as HttpException).code())
    }
}
