/*
 * Runs the splash screen as a logged-out user, waits for its delayed move to the help pages, and
 * saves a picture of the help screen; a second test checks the help pager, its dots and the button
 * that leaves it. NATIVE graphics mode lets drawing the window's decor view produce real pixels
 * for the PNG.
 */
package com.tallevio.trainersstation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.view.CoursesMainScreenActivity
import com.tallevio.trainersstation.view.HelpScreenActivity
import com.tallevio.trainersstation.view.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** Job 1, launch, and job 2, the help pages; also the README's start, which saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {

    @Test
    fun loggedOutOpensHelpPagesAfterADelay() {
        val splash = start(SplashScreen::class.java)
        assertFalse(LoginClass.isLoggedIn())
        // Nothing is started at once, so the move to the help pages is delayed rather than
        // immediate.
        assertNull(shadowOf(splash).nextStartedActivity)
        waitFor { splash.isFinishing }
        val help = next(splash, HelpScreenActivity::class.java)
        println("Screen on show: ${help.javaClass.simpleName}")
        val view = help.window.decorView
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The folder is created first, since FileOutputStream fails when the parent directory is
        // missing.
        File("target").mkdirs()
        FileOutputStream("target/screenshot.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun helpPagesShowThreePagesAndTheImageOpensTheMainScreen() {
        val help = start(HelpScreenActivity::class.java)
        val pager = help.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.itemCount)
        val dots = help.findViewById<DotsIndicator>(R.id.dots_indicator)
        waitFor { dots.childCount > 0 }
        // The indicator's first child is the row that holds one dot per page, so three dots match
        // the three pages.
        assertEquals(3, (dots.getChildAt(0) as ViewGroup).childCount)
        // A ViewPager2 holds its pages in an internal RecyclerView, which is its first child.
        val page = pager.getChildAt(0) as RecyclerView
        waitFor { page.childCount > 0 }
        assertEquals(help.getString(R.string.help_text), page.getChildAt(0).findViewById<TextView>(R.id.coreTV).text.toString())
        page.getChildAt(0).findViewById<ImageView>(R.id.passIV).performClick()
        next(help, CoursesMainScreenActivity::class.java)
    }
}
