/*
 * Holds ShopTest, the base for the shop tests, which creates courses, orders and status changes
 * through the API and waits on the main screen's pages and lists, and MainScreenTest, which checks
 * the five bottom-navigation pages. Each API helper first swaps the shared access token to the
 * given user, so the calls that follow act as that user. Page lookups rely on ViewPager2's
 * fragment tags, "f" followed by the position. MainScreenTest checks which page, title and
 * add-course button each tab shows for a trainer, and how a guest is sent to login and brought
 * back.
 */
package com.tallevio.trainersstation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tallevio.trainersstation.api.AddCourseParams
import com.tallevio.trainersstation.api.StatusBodyParams
import com.tallevio.trainersstation.model.AddOrderParams
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.LoginParams
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.CoursesMainScreenActivity
import com.tallevio.trainersstation.view.LoginScreenActivity
import com.tallevio.trainersstation.view.fragment.CoursesScreenFragment
import com.tallevio.trainersstation.view.fragment.NotificationScreenFragment
import com.tallevio.trainersstation.view.fragment.OrdersListScreenFragment
import com.tallevio.trainersstation.view.fragment.SessionScreenFragment
import com.tallevio.trainersstation.view.fragment.TrainersScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Courses and orders made through the API, and the main screen's pages as the bottom navigation shows them. */
abstract class ShopTest : AppTest() {
    /** Sets the API token of [user] without storing him as the app's user. */
    fun token(user: LoginModel) {
        // The username is sent in both login fields, and only the first result's access token is
        // kept.
        Shared.accessToken = api.login(LoginParams(user.s_username, user.s_username)).blockingFirst().success.resultObject!![0].s_access_token!!
    }

    /**
     * Always sends the Arabic name as "ar " plus the name, a duration of "10" and a price of 150;
     * the type defaults to 2 and the lesson count to 2.
     */
    fun course(t: LoginModel, name: String, type: Int = 2, lessons: Int = 2): CourseModel {
        token(t)
        return api.addCourse(AddCourseParams("ar $name", name, lessons, "10", 150, type)).blockingFirst().success.resultObject!![0]
    }

    /**
     * Every order gets the same date, time and coordinates; the latitude 24.5 and longitude 46.5
     * come back later in the map link of the details screen.
     */
    fun order(client: LoginModel, c: CourseModel): Int {
        token(client)
        return api.addOrder(AddOrderParams(c.pk_i_id, c.fk_i_trainer_id, "2030-01-15", "10:30", "24.5", "46.5", 2))
            .blockingFirst().success.resultObject!![0].pk_i_id!!
    }

    /**
     * Each status is sent in turn as the same user, so status(t, id, 2, 4) moves an order through
     * 2 and then 4; blockingFirst waits for each reply before the next call.
     */
    fun status(user: LoginModel, id: Int, vararg to: Int) {
        token(user)
        to.forEach { api.changeStatus(StatusBodyParams(id, "$it", 1)).blockingFirst() }
    }

    /** Taps the bottom navigation item and returns the view of the page it shows. */
    fun page(main: CoursesMainScreenActivity, item: Int, pos: Int): View {
        main.findViewById<View>(item).performClick()
        // ViewPager2 creates page fragments lazily, so this waits for both the position and the
        // fragment's view before returning it.
        waitFor { main.findViewById<ViewPager2>(R.id.mainVP).currentItem == pos && main.supportFragmentManager.findFragmentByTag("f$pos")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("f$pos")!!.requireView()
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Waits until the list shows exactly these texts in its rows' [id] views; returns the rows. */
    fun rows(rv: RecyclerView, id: Int, vararg texts: String): List<View> {
        // The adapter check stops an empty expectation from passing before the list is attached,
        // and the list equality means extra, missing or reordered rows keep it waiting.
        waitFor { rv.adapter != null && (0 until rv.childCount).map { text(rv.getChildAt(it), id) } == texts.toList() }
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }
}

/** Job 7, the main screen. */
class MainScreenTest : ShopTest() {

    @Test
    fun fivePagesThroughTheBottomNavigationAndTrainersAddCourses() {
        signIn(trainer())
        val main = start(CoursesMainScreenActivity::class.java)
        // For a signed-in trainer backBtn is the add-course button, visible on the courses page
        // opened first.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.backBtn).visibility)
        // The add-course button follows the page shown, not the pages the pager builds beside it.
        val pages = listOf(Triple(R.id.action_sessions, SessionScreenFragment::class.java, R.string.sessions) to View.VISIBLE,
            Triple(R.id.action_trainers, TrainersScreenFragment::class.java, R.string.trainers) to View.INVISIBLE,
            Triple(R.id.action_orders, OrdersListScreenFragment::class.java, R.string.orders) to View.INVISIBLE,
            Triple(R.id.action_notifications, NotificationScreenFragment::class.java, R.string.notification_list) to View.INVISIBLE)
        // The pages follow positions 1 to 4 after courses at 0, and each tap must switch the
        // fragment, the title and the add button together.
        pages.forEachIndexed { i, (it, button) ->
            val (item, type, title) = it
            page(main, item, i + 1)
            assertEquals(type, main.supportFragmentManager.findFragmentByTag("f${i + 1}")!!.javaClass)
            assertEquals(main.getString(title), main.findViewById<TextView>(R.id.titleTV).text.toString())
            assertEquals(button, main.findViewById<View>(R.id.backBtn).visibility)
        }
        page(main, R.id.action_courses, 0)
        assertEquals(CoursesScreenFragment::class.java, main.supportFragmentManager.findFragmentByTag("f0")!!.javaClass)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.backBtn).visibility)
    }

    @Test
    fun guestGetsLoginForProtectedTabsAndClientsNoAddButton() {
        // The controller is kept so the test can pause and resume the activity, as returning from
        // the login screen would.
        val controller = Robolectric.buildActivity(CoursesMainScreenActivity::class.java).setup()
        val main = controller.get()
        try {
            assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.backBtn).visibility)
            val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            // A guest tapping any tab other than courses must be sent to login while the pager
            // stays on page 0.
            for (item in listOf(R.id.action_sessions, R.id.action_trainers, R.id.action_orders, R.id.action_notifications)) {
                main.findViewById<View>(item).performClick()
                assertEquals(LoginScreenActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
                assertEquals(0, main.findViewById<ViewPager2>(R.id.mainVP).currentItem)
                // After the round trip through pause and resume, the bottom bar shows courses
                // selected again.
                controller.pause().resume()
                assertEquals(R.id.action_courses, nav.selectedItemId)
            }
            // A guest who logs in from the orders tab comes back to the orders page.
            main.findViewById<View>(R.id.action_orders).performClick()
            signIn(client())
            controller.pause().resume()
            // Once signed in, the resume restores the tab the guest last chose, with the pager on
            // orders at position 3.
            assertEquals(listOf(R.id.action_orders, 3), listOf(nav.selectedItemId, main.findViewById<ViewPager2>(R.id.mainVP).currentItem))
        } finally {
            // Tearing down in finally ends the activity even when an assertion above fails.
            controller.pause().stop().destroy()
        }
        // A signed-in client also gets a hidden add button; only trainers see it.
        assertEquals(View.INVISIBLE, start(CoursesMainScreenActivity::class.java).findViewById<View>(R.id.backBtn).visibility)
    }
}
