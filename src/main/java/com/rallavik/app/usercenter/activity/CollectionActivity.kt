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
        toolbar.setOnClickListener { finish() }
        initData()
    }
    private fun initData(){
        // The numbers 1 to 5 line up with the titles below by position, so adding a tab means
        // changing both lists together.
        val c1=CollectionFragment.newInstance(1)
        val c2=CollectionFragment.newInstance(2)
        val c3=CollectionFragment.newInstance(3)
        val c4=CollectionFragment.newInstance(4)
        val c5=CollectionFragment.newInstance(5)
        fragments.add(c1)
        fragments.add(c2)
        fragments.add(c3)
        fragments.add(c4)
        fragments.add(c5)
        val titles=arrayOf("高校","专业","培训","直播","社区")
        val adapter=MyViewPagerAdapter(supportFragmentManager,titles,fragments)
        viewPagerCollection.adapter=adapter
        // Keeps every tab's fragment alive, so switching tabs never rebuilds a list.
        viewPagerCollection.offscreenPageLimit=titles.size
        // Run after the adapter is set, since the tab strip takes its tabs from the pager.
        tabCollection.setViewPager(viewPagerCollection)
    }
}
