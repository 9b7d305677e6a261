/*
 * Drives the courses, sessions and trainers pages of the main screen and the add-course form
 * against the live API, using the shared helpers of ShopTest. Each test first creates trainers,
 * clients and courses through the API, then signs in and works the screens. Lists are checked with
 * rows, which waits until the exact texts appear in order, so each check also waits for the
 * asynchronous load. Row buttons are checked by reading the Intent the activity started, not by
 * opening the next screen. The add-course tests check what the server stored by querying
 * courseList directly.
 */
package com.tallevio.trainersstation

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallevio.trainersstation.view.AddCourseScreenActivity
import com.tallevio.trainersstation.view.CoursesMainScreenActivity
import com.tallevio.trainersstation.view.LoginScreenActivity
import com.tallevio.trainersstation.view.OrderCourseOrSessionScreenActivity
import com.tallevio.trainersstation.view.TrainerDetailScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 9 and 10, courses and sessions; job 11, trainers; job 12, adding a course. */
class CoursesTest : ShopTest() {

    /**
     * Missing extras read as 0 through getIntExtra, so a null expected id can never match.
     */
    private fun assertOrderScreen(started: Intent, courseId: Int?, trainerId: Int?, type: Int) {
        assertEquals(OrderCourseOrSessionScreenActivity::class.java.name, started.component!!.className)
        // The three extras are compared as one list, so a failure message shows the course id,
        // trainer id and type side by side.
        assertEquals(listOf(courseId, trainerId, type), listOf("courseID", "fk_i_trainer_id", "i_type").map { started.getIntExtra(it, 0) })
    }

    @Test
    fun coursesTabsAndSearchReloadAndARowOpensTheOrderScreen() {
        val t = trainer()
        // Type 2 courses appear under the normal tab and type 1 under the VIP tab, as the tab
        // clicks below show.
        val normal = course(t, newName("Swim"), 2, 3)
        val vip = course(t, newName("Box"), 1)
        signIn(client())
        val main = start(CoursesMainScreenActivity::class.java)
        val page = page(main, R.id.action_courses, 0)
        val rv = page.findViewById<RecyclerView>(R.id.coursesRV)
        // The normal tab is the one shown first, so only the type 2 course is listed before any
        // tab is tapped.
        val row = rows(rv, R.id.courseTitleTV, normal.s_name_ar!!)[0]
        // course() always sends a price of 150, which the row shows followed by the currency
        // string.
        assertEquals("150 ${main.getString(R.string.riyal)}", text(row, R.id.coursePriceTV))
        // The session count comes from the lessons argument of course(), here 3.
        assertEquals("3 ${main.getString(R.string.session)}", text(row, R.id.courseSessionCountTV))
        page.findViewById<View>(R.id.vipBtn).performClick()
        rows(rv, R.id.courseTitleTV, vip.s_name_ar!!)
        page.findViewById<EditText>(R.id.searchValueET).setText(normal.s_name_en)
        // Searching by the English name while on the VIP tab must empty the list, because the
        // search is applied within the selected type.
        rows(rv, R.id.courseTitleTV)
        page.findViewById<View>(R.id.normalBtn).performClick()
        // The search text stays in place, so going back to the normal tab lists just the matching
        // normal course, and its button carries type 2.
        rows(rv, R.id.courseTitleTV, normal.s_name_ar!!)[0].findViewById<View>(R.id.normalBtn).performClick()
        assertOrderScreen(shadowOf(main).nextStartedActivity, normal.pk_i_id, t.pk_i_id, 2)
    }

    @Test
    fun sessionsTabsAndSearchReloadAndARowOpensTheOrderScreen() {
        val t = trainer()
        val other = trainer()
        // The trainer t owns one normal and one VIP course, while other owns only a VIP course.
        course(t, newName("Run"), 2)
        val vip = course(other, newName("Fit"), 1)
        course(t, newName("Row"), 1)
        signIn(client())
        val main = start(CoursesMainScreenActivity::class.java)
        val page = page(main, R.id.action_sessions, 1)
        val rv = page.findViewById<RecyclerView>(R.id.coursesRV)
        // Rows on this page are labelled by trainer name rather than course title, and the normal
        // tab lists just t's course.
        assertEquals("150 ${main.getString(R.string.riyal)}", text(rows(rv, R.id.trainerNameTV, t.s_fullname!!)[0], R.id.coursePriceTV))
        page.findViewById<View>(R.id.vipBtn).performClick()
        // Under VIP both trainers appear, t first, because rows checks order as well as text.
        rows(rv, R.id.trainerNameTV, t.s_fullname!!, other.s_fullname!!)
        // The search matches the username, leaving just the other trainer's VIP course, so its row
        // carries type 1.
        page.findViewById<EditText>(R.id.searchValueET).setText(other.s_username)
        rows(rv, R.id.trainerNameTV, other.s_fullname!!)[0].findViewById<View>(R.id.normalBtn).performClick()
        assertOrderScreen(shadowOf(main).nextStartedActivity, vip.pk_i_id, other.pk_i_id, 1)
    }

    @Test
    fun guestsTappingACourseGetTheLoginScreen() {
        course(trainer(), newName("Swim"))
        // No signIn here, so the screen runs as a guest.
        val main = start(CoursesMainScreenActivity::class.java)
        val rv = page(main, R.id.action_courses, 0).findViewById<RecyclerView>(R.id.coursesRV)
        // Waits for the single course to be bound before tapping its row.
        waitFor { rv.childCount == 1 }
        rv.getChildAt(0).findViewById<View>(R.id.normalBtn).performClick()
        assertEquals(LoginScreenActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun trainersListedAndARowOpensHisPricesAndCoursesByType() {
        val t = trainer()
        val other = trainer()
        val normal = course(t, newName("Run"), 2)
        val vip = course(t, newName("Fit"), 1)
        course(other, newName("Yoga"), 2)
        signIn(client())
        val main = start(CoursesMainScreenActivity::class.java)
        val rv = page(main, R.id.action_trainers, 2).findViewById<RecyclerView>(R.id.coursesRV)
        val name = main.getString(R.string.trainer)
        // Each row prefixes the trainer's name with the trainer string, and both trainers appear
        // even though only t is opened.
        val row = rows(rv, R.id.trainerNameTV, "$name ${t.s_fullname}", "$name ${other.s_fullname}")[0]
        // The expected session price of 100 is the value this test expects the trainer() fixture
        // to hold.
        assertEquals("${main.getString(R.string.session)}: 100 ${main.getString(R.string.riyal)}", text(row, R.id.sessionPriceTV))
        row.performClick()
        val detail = next(main, TrainerDetailScreenActivity::class.java)
        assertEquals(t.s_fullname, detail.findViewById<TextView>(R.id.titleTV).text.toString())
        // Prices on the detail screen are formatted from a decimal value, hence 300.0 rather than
        // 300.
        assertEquals(detail.getString(R.string.price, "300.0"), detail.findViewById<TextView>(R.id.priceVipTV).text.toString())
        assertEquals(detail.getString(R.string.price, "100.0"), detail.findViewById<TextView>(R.id.priceNormalTV).text.toString())
        val courses = detail.findViewById<RecyclerView>(R.id.coursesRV)
        // The detail list shows only t's courses, starting on the normal type, so the other
        // trainer's course never appears.
        rows(courses, R.id.courseTitleTV, normal.s_name_ar!!)
        detail.findViewById<View>(R.id.vipBtn).performClick()
        rows(courses, R.id.courseTitleTV, vip.s_name_ar!!)
    }

    @Test
    fun trainerAddsACourseFoundUnderItsTypeAndName() {
        val t = trainer()
        signIn(t)
        val main = start(CoursesMainScreenActivity::class.java)
        // For a signed-in trainer the main screen's backBtn opens the add-course form.
        main.findViewById<View>(R.id.backBtn).performClick()
        val add = next(main, AddCourseScreenActivity::class.java)
        val name = newName("Tennis")
        listOf(R.id.courseNameTV to "تنس", R.id.courseNameEnglishTV to name, R.id.lessonsCountET to "4", R.id.durationDaysTV to "20", R.id.priceTV to "200")
            .forEach { (id, value) -> add.findViewById<EditText>(id).setText(value) }
        // Spinner position 2 is stored as type 2, as the two queries below prove; position 0 is
        // the placeholder that the next test checks.
        add.findViewById<Spinner>(R.id.spinnerTypeACS).setSelection(2)
        add.findViewById<View>(R.id.rightBtn).performClick()
        // Saving goes through the API asynchronously, so the test waits until the form starts the
        // next screen.
        waitFor { shadowOf(add).peekNextStartedActivity() != null }
        next(add, CoursesMainScreenActivity::class.java)
        // single() fails unless exactly one type 2 course has this unique name.
        val found = api.courseList(2, name, null, null).blockingFirst().success.resultObject!!.single()
        assertEquals(listOf("تنس", 4, 20, 200, t.pk_i_id), listOf(found.s_name_ar, found.i_lessons_count, found.i_duration, found.d_price, found.fk_i_trainer_id))
        // The same name must not appear under type 1, so the type is stored as selected and not
        // duplicated.
        assertEquals(0, api.courseList(1, name, null, null).blockingFirst().success.resultObject!!.size)
    }

    @Test
    fun addCourseChecksFieldsInOrderThenTheTypePlaceholder() {
        signIn(trainer())
        val add = start(AddCourseScreenActivity::class.java)
        val fields = listOf(R.id.courseNameTV, R.id.courseNameEnglishTV, R.id.lessonsCountET, R.id.durationDaysTV, R.id.priceTV).map { add.findViewById<EditText>(it) }
        // Each save attempt flags only the first empty field; later fields stay without an error
        // until it is filled.
        fields.forEachIndexed { i, field ->
            add.findViewById<View>(R.id.rightBtn).performClick()
            assertEquals(add.getString(R.string.important_information), field.error)
            fields.drop(i + 1).forEach { assertNull(it.error) }
            field.setText("5")
        }
        // With every field filled but the spinner on its placeholder, the form reports the type
        // with a toast instead of a field error.
        add.findViewById<View>(R.id.rightBtn).performClick()
        assertEquals(add.getString(R.string.select_course_type), ShadowToast.getTextOfLatestToast())
        add.findViewById<Spinner>(R.id.spinnerTypeACS).setSelection(2)
        // An eleven-digit price, larger than Int.MAX_VALUE, is expected to be rejected with the
        // price field's error.
        fields[4].setText("99999999999")
        add.findViewById<View>(R.id.rightBtn).performClick()
        assertEquals(add.getString(R.string.important_information), fields[4].error)
        assertNull(shadowOf(add).peekNextStartedActivity())
        // None of the rejected attempts may have stored a course on the server.
        assertEquals(0, api.courseList(null, null, null, null).blockingFirst().success.resultObject!!.size)
    }
}
