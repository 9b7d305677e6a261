/*
 * Shows the help pages in a ViewPager2 filled by HelpScreenFragmentPagerAdapter, with a dots
 * indicator that follows the current page.
 */
package com.tallevio.trainersstation.view

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.view.adapter.HelpScreenFragmentPagerAdapter

class HelpScreenActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_screen)
        initContent()

    }

    private fun initContent() {
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val adapter = HelpScreenFragmentPagerAdapter(this)
        viewPager.adapter = adapter
        val indicator = findViewById<DotsIndicator>(R.id.dots_indicator)
        // Linked only after the adapter is assigned, so the indicator can read the page count when
        // it builds its dots.
        indicator.setViewPager2(viewPager)
    }

}
