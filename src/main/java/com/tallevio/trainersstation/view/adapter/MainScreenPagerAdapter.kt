/*
 * Supplies the five tabs of the main screen to a ViewPager2, creating a new fragment for each
 * page: courses, sessions, trainers, orders and notifications for positions 0 to 4.
 */
package com.tallevio.trainersstation.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tallevio.trainersstation.view.fragment.CoursesScreenFragment
import com.tallevio.trainersstation.view.fragment.NotificationScreenFragment
import com.tallevio.trainersstation.view.fragment.OrdersListScreenFragment
import com.tallevio.trainersstation.view.fragment.SessionScreenFragment
import com.tallevio.trainersstation.view.fragment.TrainersScreenFragment

class MainScreenPagerAdapter(var activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        return numItems
    }

    /**
     * Any position outside 0 to 4 yields an empty Fragment; numItems keeps the pager from asking
     * for one.
     */
    override fun createFragment(position: Int): Fragment {
        when (position) {
            0 -> return CoursesScreenFragment.newInstance()
            1 -> return SessionScreenFragment.newInstance()
            2 -> return TrainersScreenFragment.newInstance()
            3 -> return OrdersListScreenFragment.newInstance()
            4 -> return NotificationScreenFragment.newInstance()
            else -> return Fragment()
        }
    }

    /**
     * Must equal the number of fragment branches in createFragment, or pages will be missing or
     * blank.
     */
    private val numItems = 5

}
