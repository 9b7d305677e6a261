/*
 * Covers ordering a course, filtering the orders list by status, moving an order through its
 * states on the details screen, and opening an order from a notification. Orders and their states
 * are set up through the ShopTest API helpers, then the screens are driven as the trainer or the
 * client. The private helpers fill the order form's pickers, open a user's orders page once its
 * first load has finished, open one order from it, and wait for the toast and state text that
 * follow an action. Each details step reopens the order as the user who acts next, so the screen
 * reloads the state the previous step left on the server.
 */
package com.tallevio.trainersstation

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tallevio.trainersstation.model.CourseModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.OrderModel
import com.tallevio.trainersstation.util.LocationPickerDialog.LocationData
import com.tallevio.trainersstation.view.ChatScreenActivity
import com.tallevio.trainersstation.view.CoursesMainScreenActivity
import com.tallevio.trainersstation.view.OrderCourseOrSessionScreenActivity
import com.tallevio.trainersstation.view.OrderDetailsScreen
import com.tallevio.trainersstation.view.TrainerDetailScreenActivity
import com.tallevio.trainersstation.viewModel.OrdersListScreenFragmentVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 13, ordering; job 14, the orders list; job 15, order details; job 16, notifications. */
class OrdersTest : ShopTest() {

    /**
     * Fills the date through the real DatePickerDialog and waits until the field shows a value.
     */
    private fun pickDate(screen: OrderCourseOrSessionScreenActivity) {
        screen.findViewById<View>(R.id.dateTV).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 0, 15) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's result reaches the field asynchronously, so the test waits for non-empty
        // text.
        waitFor { text(screen.window.decorView, R.id.dateTV).isNotEmpty() }
    }

    private fun pickTime(screen: OrderCourseOrSessionScreenActivity) {
        screen.findViewById<View>(R.id.timeTV).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // updateTime(9, 5) is stored as 09:05:00 in the order's start date, as the first test
        // checks.
        waitFor { text(screen.window.decorView, R.id.timeTV).isNotEmpty() }
    }

    /** The orders page of a fresh main screen of [user], once its first loads are in. */
    private fun orders(user: LoginModel): Pair<CoursesMainScreenActivity, View> {
        signIn(user)
        val main = start(CoursesMainScreenActivity::class.java)
        val page = page(main, R.id.action_orders, 3)
        // Takes the activity-scoped view model so the test can watch its subscription.
        val vm = ViewModelProviders.of(main)[OrdersListScreenFragmentVM::class.java]
        // A disposed subscription marks the first load as finished, so later filter taps do not
        // race with it.
        waitFor { page.findViewById<RecyclerView>(R.id.ordersRV).adapter != null && vm.disposable!!.isDisposed }
        return main to page
    }

    /** Opens the order of [course] from [user]'s orders list under [filter]. */
    private fun details(user: LoginModel, filter: Int, course: CourseModel): OrderDetailsScreen {
        val (main, page) = orders(user)
        page.findViewById<View>(filter).performClick()
        rows(page.findViewById(R.id.ordersRV), R.id.courseTitleTV, course.s_name_ar!!)[0].performClick()
        // The state text is empty until the order loads, so the returned screen already shows its
        // order.
        return next(main, OrderDetailsScreen::class.java).also { d -> waitFor { text(d.window.decorView, R.id.state).isNotEmpty() } }
    }

    private fun shows(d: OrderDetailsScreen, toast: Int, state: Int) {
        waitFor { ShadowToast.getTextOfLatestToast() == d.getString(toast) }
        // The state line is the R.string.state template with its "xx" placeholder replaced by the
        // state's name.
        waitFor { text(d.window.decorView, R.id.state) == d.getString(R.string.state).replace("xx", d.getString(state)) }
    }

    @Test
    fun clientOrdersWithDateTimePlaceAndLessonType() {
        // Type 1 puts this course under the VIP tab.
        val c = course(trainer(), newName("Golf"), 1)
        val me = client()
        signIn(me)
        // The picked location is kept in shared static fields, so it is cleared to keep a value
        // from another test out of the form.
        LocationData.mLatitudeLabel = null
        val main = start(CoursesMainScreenActivity::class.java)
        val page = page(main, R.id.action_courses, 0)
        val rv = page.findViewById<RecyclerView>(R.id.coursesRV)
        // An empty list confirms the VIP course is absent from the normal tab.
        rows(rv, R.id.courseTitleTV)
        page.findViewById<View>(R.id.vipBtn).performClick()
        rows(rv, R.id.courseTitleTV, c.s_name_ar!!)[0].findViewById<View>(R.id.normalBtn).performClick()
        val screen = next(main, OrderCourseOrSessionScreenActivity::class.java)
        pickDate(screen)
        pickTime(screen)
        screen.findViewById<View>(R.id.placeTV).performClick()
        // The picker is a DialogFragment tagged "location", and its OK button is used only once
        // the dialog shows.
        waitFor { (screen.supportFragmentManager.findFragmentByTag("location") as DialogFragment?)?.dialog?.isShowing == true }
        LocationData.mLatitudeLabel = "24.71" // as the map's camera sets it when it stops
        LocationData.mLongitudeLabel = "46.67"
        val picker = screen.supportFragmentManager.findFragmentByTag("location") as DialogFragment
        (picker.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The place field joins the latitude and longitude with a comma and a space.
        assertEquals("24.71, 46.67", text(screen.window.decorView, R.id.placeTV))
        screen.findViewById<View>(R.id.rightBtn).performClick()
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        next(screen, CoursesMainScreenActivity::class.java)
        // The orders list is read with the client's token, since the form was saved for the
        // signed-in client.
        token(me)
        val o = api.ordersList(1, null, null, null).blockingFirst().success.resultObject!!.single()
        // updateDate month 0 is January, giving 2030-01-15, and the lesson type is stored as "1",
        // the VIP course's type.
        assertEquals(listOf(c.pk_i_id, "2030-01-15 09:05:00", "24.71", "46.67", "1"), listOf(o.fk_i_course_id, o.dt_start_date, o.d_latitude, o.d_longitude, o.i_lesson_type))
    }

    @Test
    fun orderNeedsDateThenTimeThenPlace() {
        signIn(client())
        // With no latitude stored, the place field counts as empty.
        LocationData.mLatitudeLabel = null
        val screen = start(OrderCourseOrSessionScreenActivity::class.java)
        val fields = listOf(R.id.dateTV, R.id.timeTV, R.id.placeTV).map { screen.findViewById<TextView>(it) }
        val picks = listOf({ pickDate(screen) }, { pickTime(screen) }, {})
        // Each save attempt flags only the first missing field; the place has no picker step here,
        // so the form never gets past it.
        fields.forEachIndexed { i, field ->
            screen.findViewById<View>(R.id.rightBtn).performClick()
            assertEquals(screen.getString(R.string.important_information), field.error?.toString())
            fields.drop(i + 1).forEach { assertNull(it.error) }
            picks[i]()
        }
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }

    @Test
    fun ordersFilteredByStatusAndARowOpensTheOrder() {
        val t = trainer()
        val me = client()
        val courses = (1..5).map { course(t, newName("C$it")) }
        // Orders are listed in course order, so ids[i] belongs to courses[i].
        val ids = courses.map { order(me, it) }
        // The trainer sets 2; the client then sets 3 on ids[2]; ids[3] goes through 2 and 4; the
        // client sets 5 on ids[4]; ids[0] keeps its first state.
        status(t, ids[1], 2)
        status(t, ids[2], 2)
        status(me, ids[2], 3)
        status(t, ids[3], 2, 4)
        status(me, ids[4], 5)
        val (main, page) = orders(me)
        val rv = page.findViewById<RecyclerView>(R.id.ordersRV)
        // The list opens on the new filter, where only the untouched first order appears.
        rows(rv, R.id.courseTitleTV, courses[0].s_name_ar!!)
        listOf(R.id.okTV, R.id.payedTV, R.id.finishedTV, R.id.canceledTV, R.id.newTV).forEachIndexed { i, filter ->
            page.findViewById<View>(filter).performClick()
            // The filters map to courses[(i + 1) % 5]: ok shows course 1, paid 2, finished 3,
            // canceled 4, and new wraps round to course 0.
            rows(rv, R.id.courseTitleTV, courses[(i + 1) % 5].s_name_ar!!)
        }
        rv.getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        // The order id is passed as a String extra, not an Int.
        assertEquals(listOf(OrderDetailsScreen::class.java.name, "${ids[0]}"), listOf(opened.component!!.className, opened.getStringExtra("orderId")))
    }

    @Test
    fun trainerAcceptsClientPaysTrainerGivesLessonsUntilNoneLeftAndFinishes() {
        val t = trainer()
        val me = client()
        // The course has a single lesson, so one session uses up the balance.
        val c = course(t, newName("Judo"), 2, 1)
        order(me, c)
        // The trainer accepts from the new filter, then the client finds the order under the ok
        // filter to pay.
        var d = details(t, R.id.newTV, c)
        d.findViewById<View>(R.id.acceptBtn).performClick()
        shows(d, R.string.accept_order_message, R.string.accepted)
        d = details(me, R.id.okTV, c)
        d.findViewById<View>(R.id.pay_button).performClick()
        shows(d, R.string.payed_order_message, R.string.order_payed)
        d = details(t, R.id.payedTV, c)
        // The session button is a layout that holds its own acceptBtn, which must be found inside
        // it rather than on the screen.
        val give = d.findViewById<View>(R.id.session_button).findViewById<View>(R.id.acceptBtn)
        assertEquals("1 ${d.getString(R.string.session)}", text(d.window.decorView, R.id.soldeTV))
        give.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // Clearing toasts first lets the check below prove that a successful session shows none.
        ShadowToast.reset()
        confirm.findViewById<View>(R.id.yesBtn).performClick()
        waitFor { text(d.window.decorView, R.id.soldeTV) == "0 ${d.getString(R.string.session)}" }
        // Confirming a session closes the dialog and lowers the balance from 1 to 0.
        assertFalse(confirm.isShowing)
        assertNull(ShadowToast.getTextOfLatestToast())
        give.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
        // With no sessions left, confirming again shows the no-session toast instead.
        waitFor { ShadowToast.getTextOfLatestToast() == d.getString(R.string.no_session) }
        // rightBtn finishes the order after its own confirm dialog, and is hidden once the order
        // is finished.
        d.findViewById<View>(R.id.rightBtn).performClick()
        val finish = ShadowDialog.getLatestDialog()
        finish.findViewById<View>(R.id.yesBtn).performClick()
        shows(d, R.string.finish_order_message, R.string.finished_order)
        assertFalse(finish.isShowing)
        assertEquals(View.INVISIBLE, d.findViewById<View>(R.id.rightBtn).visibility)
    }

    @Test
    fun trainerCancelsAndTheMapChatAndTrainerButtonsOpenTheirScreens() {
        val t = trainer()
        val me = client()
        val first = course(t, newName("Ski"), 1)
        val second = course(t, newName("Surf"))
        order(me, first)
        val paid = order(me, second)
        // The second order is accepted by the trainer and paid by the client, reaching state 3,
        // while the first stays new.
        status(t, paid, 2)
        status(me, paid, 3)
        val d = details(t, R.id.newTV, first)
        d.findViewById<View>(R.id.cancelBtn).performClick()
        shows(d, R.string.cancel_order_message, R.string.canceled_order)
        val mine = details(me, R.id.payedTV, second)
        mine.findViewById<View>(R.id.mapBtn).performClick()
        val map = shadowOf(mine).nextStartedActivity
        // The map link uses the coordinates that order() sent.
        assertEquals(listOf(Intent.ACTION_VIEW, "http://maps.google.com/maps?q=24.5,46.5"), listOf(map.action, map.dataString))
        mine.findViewById<View>(R.id.chatBtn).performClick()
        val chat = shadowOf(mine).nextStartedActivity
        assertEquals(ChatScreenActivity::class.java.name, chat.component!!.className)
        // The chat screen receives the whole order as JSON, which must hold the paid order's id
        // and state 3.
        val order = Gson().fromJson(chat.getStringExtra("order"), OrderModel::class.java)
        assertEquals(listOf(paid, 3), listOf(order.pk_i_id, order.i_status))
        mine.findViewById<View>(R.id.moreDetailsBtn).performClick()
        val trainer = next(mine, TrainerDetailScreenActivity::class.java)
        assertEquals(trainer.getString(R.string.price, "300.0"), text(trainer.window.decorView, R.id.priceVipTV))
        // The trainer's detail list starts on the normal type, so only the type 2 course is shown,
        // not the VIP one.
        rows(trainer.findViewById(R.id.coursesRV), R.id.courseTitleTV, second.s_name_ar!!)
    }

    @Test
    fun notificationsOfTheSignedInUserOpenTheirOrder() {
        val t = trainer()
        val me = client()
        // The client's order must produce a notification for the trainer, whose list is opened
        // below.
        val id = order(me, course(t, newName("Kick")))
        status(t, id, 2)
        signIn(t)
        val main = start(CoursesMainScreenActivity::class.java)
        val rv = page(main, R.id.action_notifications, 4).findViewById<RecyclerView>(R.id.notificationRV)
        // Exactly one notification row, titled "New order", must show before it is tapped.
        rows(rv, R.id.titleTV, "New order")[0].performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(listOf(OrderDetailsScreen::class.java.name, "$id"), listOf(opened.component!!.className, opened.getStringExtra("orderId")))
    }
}
