/*
 * Supplies three help pages to a ViewPager2; each page is a new HelpScreenItemFragment built with
 * an empty first argument and the help_text string, so all three show the same text.
 */
package com.tallevio.trainersstation.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.view.fragment.HelpScreenItemFragment

class HelpScreenFragmentPagerAdapter(var activity : FragmentActivity) : FragmentStateAdapter(activity) {
    private val numItems = 3

    override fun getItemCount() = numItems

    override fun createFragment(position: Int): Fragment {
        return HelpScreenItemFragment.newInstance("", activity.getString(R.string.help_text))
    }
}
