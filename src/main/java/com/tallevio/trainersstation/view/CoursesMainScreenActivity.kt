/*
 * Hosts the main screen: a title bar with a drawer button, a button to the add-course screen for
 * some logged-in users, and a five-page pager moved only by a bottom navigation bar. The bar's
 * item listener picks the page and title, and a page callback maps the page back to its bar item,
 * so the two stay in step. Every tab but courses needs a login: for guests the listener opens the
 * login screen instead of moving the pager, and onResume puts the selection back on courses. The
 * spinner view is stored in the companion object once the layout is built.
 */
package com.tallevio.trainersstation.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.util.Config
import com.tallevio.trainersstation.util.LoginClass.Companion.isLoggedIn
import com.tallevio.trainersstation.util.LoginClass.login
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.adapter.MainScreenPagerAdapter

class CoursesMainScreenActivity : AppCompatActivity() {

    companion object {
        /**
         * Holds the spinner view of the most recently created instance. It is assigned in
         * initContent, so reading it before any instance's onCreate has run throws, and a later
         * instance overwrites it with its own view.
         */
        lateinit var progressDialog: View
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_courses_main_screen)
        // Runs after setContentView, so the views inflated just above are created before the
        // chosen locale (Arabic unless the drawer switched it) is applied.
        Config.fixUpLocale(this, Config.getDefaultLocale())
        initContent()
    }
    private fun initContent(){

        Shared.initDrawer(this,findViewById<DrawerLayout>(R.id.drawer_layout))
        if(isLoggedIn())
        {
            val iType = login.user!!.i_type
            // A logged-in user whose i_type is null or any value other than 3 gets the button to
            // the add-course screen; type 3 and guests get it hidden. INVISIBLE rather than GONE
            // keeps its space in the layout.
            if(iType==null || iType!=3)
            {
                findViewById<RelativeLayout>(R.id.backBtn).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.backBtn).setOnClickListener {
                    val intent = Intent(this, AddCourseScreenActivity::class.java)
                    startActivity(intent)
                }
            }
            else{
                findViewById<RelativeLayout>(R.id.backBtn).visibility=View.INVISIBLE
            }
        }
        else{
            findViewById<RelativeLayout>(R.id.backBtn).visibility=View.INVISIBLE
        }
        findViewById<TextView>(R.id.titleTV).text=getText(R.string.courset)
        findViewById<Button>(R.id.menuBtn).setOnClickListener {
            openDrawer()
        }
        // Assigned before initViewPager, so it is already set when the adapter starts building
        // pages.
        progressDialog=findViewById(R.id.spin_kit)
        initViewPager()
    }

    override fun onResume() {
        super.onResume()
        // For guests only the courses tab is usable, so on return (for example from the login
        // screen) the selection is reset to courses; a user who logged in meanwhile gets the page
        // of the tab that is selected.
        val nav = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        nav.selectedItemId = if (isLoggedIn()) nav.selectedItemId else R.id.action_courses
    }

    private fun initViewPager(){
        findViewById<ViewPager2>(R.id.mainVP).adapter=MainScreenPagerAdapter(this)
        // Swiping is off, so the page changes only when currentItem is set, which the navigation
        // listener below does.
        findViewById<ViewPager2>(R.id.mainVP).isUserInputEnabled=false

        // Keeps one page on each side of the current one built; for example, on page 2, pages 1
        // and 3 stay laid out while 0 and 4 may be released.
        findViewById<ViewPager2>(R.id.mainVP).offscreenPageLimit =1
        findViewById<ViewPager2>(R.id.mainVP).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Uses the same order as the listener below (courses 0, sessions 1, trainers 2,
                // orders 3, notifications 4), and for guests every page but 0 maps to courses. The
                // else branch covers index 4 and anything higher.
                when(position){
                    0->{
                        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_courses
                    }
                    1->{
                        if (isLoggedIn()) {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_sessions
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_courses
                        }
                    }
                    2->{
                        if (isLoggedIn()) {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_trainers
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_courses
                        }
                    }
                    3->{
                        if (isLoggedIn()) {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_orders
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_courses
                        }
                    }
                    else-> {
                        if (isLoggedIn()) {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_notifications
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId =
                                R.id.action_courses
                        }
                    }
                }
            }
        })


        findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            .setOnNavigationItemSelectedListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.action_courses -> {
                        // Courses is the one page open to guests, so it has no login check.
                        findViewById<ViewPager2>(R.id.mainVP).currentItem = 0
                        findViewById<TextView>(R.id.titleTV).text=getString(R.string.courset)

                    }
                    R.id.action_notifications -> {
                        // The title is set before the login check, so a guest gets this tab's
                        // title while the pager stays on its current page.
                        findViewById<TextView>(R.id.titleTV).text=getString(R.string.notification_list)
                        if (isLoggedIn()) {
                            findViewById<ViewPager2>(R.id.mainVP).currentItem = 4
                        }else{
                            val intent = Intent(this, LoginScreenActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    R.id.action_orders ->{
                        findViewById<TextView>(R.id.titleTV).text=getString(R.string.orders)
                        if (isLoggedIn()) {
                            findViewById<ViewPager2>(R.id.mainVP).currentItem = 3
                        }else{
                            val intent = Intent(this, LoginScreenActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    R.id.action_sessions ->{
                        findViewById<TextView>(R.id.titleTV).text=getString(R.string.sessions)
                        if (isLoggedIn()) {
                            findViewById<ViewPager2>(R.id.mainVP).currentItem = 1
                        }else{
                            val intent = Intent(this, LoginScreenActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    R.id.action_trainers ->{
                        findViewById<TextView>(R.id.titleTV).text=getString(R.string.trainers)
                        if (isLoggedIn()) {
                            findViewById<ViewPager2>(R.id.mainVP).currentItem = 2
                        }else{
                            val intent = Intent(this, LoginScreenActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
                true
            }
    }

    // Opens the drawer from the side matching the text direction of the locale
    private fun openDrawer()
    {
        // Only a tag exactly equal to "ar" opens from the right; a regional tag such as "ar-EG",
        // or any other language, opens from the left.
        if(Config.getDefaultLocale().toLanguageTag()==("ar"))
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
        else
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
    }
}
