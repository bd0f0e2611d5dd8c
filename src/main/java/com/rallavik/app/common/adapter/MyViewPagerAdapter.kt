package com.rallavik.app.common.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages over a fixed list of fragments, with [titles] as the page titles (for tab layouts).
 * Titles and fragments are paired by index; a page without a title gets "".
 */
class MyViewPagerAdapter(
    fm: FragmentManager,
    private val titles: Array<String>,
    private val fragments: ArrayList<Fragment>
) : FragmentPagerAdapter(fm) {

    /**
     * FragmentPagerAdapter keeps created fragments in the manager, so getItem runs only the first
     * time a page is needed. The count follows fragments, not titles.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles.getOrElse(position) { "" }
}
