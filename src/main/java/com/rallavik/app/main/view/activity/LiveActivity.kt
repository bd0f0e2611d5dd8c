/*
 * Shows three LiveFragment pages, for live now, upcoming and past sessions, in a view pager with
 * tabs. Each page is built with its own LiveFragment constant, and the pages and titles are then
 * linked to the tab strip.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R
import com.rallavik.app.main.view.fragment.LiveFragment
import kotlinx.android.synthetic.main.activity_live.*

class LiveActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, LiveActivity::class.java))
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_live
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar_live.ivBack.setOnClickListener {
            finish()
        }

        // Titles pair with pages by position, so this array and the fragment list must stay in the
        // same order.
        val tabs = arrayOf("正在直播", "即将开始", "往期直播")
        val list = ArrayList<Fragment>()
        list.add(LiveFragment.newInstance(LiveFragment.live_now))
        list.add(LiveFragment.newInstance(LiveFragment.live_coming))
        list.add(LiveFragment.newInstance(LiveFragment.live_finish))

        // Setting the limit to the page count keeps all three fragments alive, so switching tabs
        // does not recreate them.
        vp_live.offscreenPageLimit = list.size
        tab_live.setViewPager(vp_live, tabs, this, list)
    }
}
