/*
 * Hosts two tabs of RankListFragment, one for university rankings and one for major rankings, in a
 * ViewPager. A page-change listener records which tab is selected in currentRankType. The search
 * button reads that value to open the search screen with the matching key. The fragment order in
 * initView must match the positions handled in onPageSelected.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R
import com.rallavik.app.main.view.fragment.RankListFragment
import kotlinx.android.synthetic.main.activity_rank_list.*
import java.util.ArrayList

class RankListActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, RankListActivity::class.java))
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_rank_list
    }

    /**
     * This starts at the university type because the pager opens on the first page, before any
     * selection event arrives.
     */
    private var currentRankType = RankListFragment.rank_university

    override fun initView(savedInstanceState: Bundle?) {
        iv_back.setOnClickListener { finish() }
        // The titles are matched to the fragments by index, so both arrays must keep the same
        // order.
        val mTitles = arrayOf("高校热度", "专业热度")
        val mFragments = ArrayList<Fragment>(2)
        mFragments.add(RankListFragment.newInstance(RankListFragment.rank_university))
        mFragments.add(RankListFragment.newInstance(RankListFragment.rank_major))
        tab_rank_list.setViewPager(vp_rank_list, mTitles, this, mFragments)
        vp_rank_list.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Position 0 is the university fragment and position 1 is the major fragment, in
                // the order they were added; any other position leaves the type unchanged.
                when (position) {
                    0 -> {
                        currentRankType = RankListFragment.rank_university
                    }
                    1 -> {
                        currentRankType = RankListFragment.rank_major
                    }
                }
            }

        })
        iv_search.setOnClickListener {
            //搜索
            when (currentRankType) {
                RankListFragment.rank_university -> {
                    SearchActivity.startActivity(this, "SEARCH_HEAT_COLLEGE")
                }
                RankListFragment.rank_major -> {
                    SearchActivity.startActivity(this, "SEARCH_HEAT_MAJOR")
                }
            }
        }
    }

}
