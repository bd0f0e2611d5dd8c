/*
 * Shows the user's collections as five swipeable tabs, each a CollectionFragment for one category,
 * with the tab strip linked straight to the ViewPager.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import com.rallavik.app.common.adapter.MyViewPagerAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.fragment.CollectionFragment
import kotlinx.android.synthetic.main.activity_collection.*
import org.jetbrains.anko.startActivity

class CollectionActivity : BaseActivity() {
    override fun setLayoutId(): Int =R.layout.activity_collection
    private var fragments=ArrayList<Fragment>()
    companion object {
        fun start(context: Context) {
            context.startActivity<CollectionActivity>()
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        // The listener sits on the whole toolbar, so a tap anywhere on it closes the screen.
        toolbar.setOnClickListener { finish() }
        initData()
    }
    private fun initData(){
        // The types line up with the titles below by position, so adding a tab means
        // changing both lists together.
        fragments.add(CollectionFragment.newInstance(CollectionFragment.TYPE_UNIVERSITY))
        fragments.add(CollectionFragment.newInstance(CollectionFragment.TYPE_SUBJECT))
        fragments.add(CollectionFragment.newInstance(CollectionFragment.TYPE_TRAINING))
        fragments.add(CollectionFragment.newInstance(CollectionFragment.TYPE_LIVE))
        fragments.add(CollectionFragment.newInstance(CollectionFragment.TYPE_COMMUNITY))
        val titles=arrayOf("高校","专业","培训","直播","社区")
        val adapter=MyViewPagerAdapter(supportFragmentManager,titles,fragments)
        viewPagerCollection.adapter=adapter
        // The limit counts pages kept on each side of the current one, so a limit of 5 with 5
        // pages keeps every fragment alive once created.
        viewPagerCollection.offscreenPageLimit=titles.size
        // setViewPager links the strip to the pager, so swipes and tab taps stay in step without
        // the manual listeners CouponActivity needs.
        tabCollection.setViewPager(viewPagerCollection)
    }
}
