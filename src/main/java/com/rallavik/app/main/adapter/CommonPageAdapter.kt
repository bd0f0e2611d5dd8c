package com.rallavik.app.main.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages over a fixed list of fragments, one page each, in list order.
 */
class CommonPageAdapter(
    fm: FragmentManager,
    private val fragmentList: List<Fragment>
) : FragmentPagerAdapter(fm) {

    /**
     * FragmentPagerAdapter calls getItem only when its manager has no fragment for the position
     * yet. After a restore, the page shown may not be this list's instance.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size
}
