/*
 * Shows platform and merchant coupons as two ViewPager pages under a tab strip. The strip only
 * gets its titles through setTabData and is not bound to the pager, so listener() keeps the two in
 * step by hand. A swipe selects the matching tab, and a tab tap moves the pager.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener
import com.rallavik.app.common.adapter.MyViewPagerAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.fragment.CouponFragment
import kotlinx.android.synthetic.main.activity_coupon.*
import org.jetbrains.anko.startActivity

class CouponActivity : BaseActivity() {
    override fun setLayoutId(): Int =R.layout.activity_coupon
    companion object {
        fun start(context: Context) {
            context.startActivity<CouponActivity>()
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
        initData()
        listener()
    }
    private val fragments=ArrayList<Fragment>()
    private fun initData(){
        // The types line up with the titles below by position.
        fragments.add(CouponFragment.newInstance(CouponFragment.TYPE_PLATFORM))
        fragments.add(CouponFragment.newInstance(CouponFragment.TYPE_MERCHANT))
        val titles = arrayOf("平台优惠券", "商家优惠券")
        val adapter = MyViewPagerAdapter(supportFragmentManager, titles, fragments)
        viewPagerCoupon.adapter = adapter
        // With two pages, a limit of 2 keeps both fragments in memory once created.
        viewPagerCoupon.offscreenPageLimit = titles.size
        tabCoupon.setTabData(titles)
    }
    private fun listener(){
        viewPagerCoupon.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                // Positions match because the adapter and the tab data are built from the same
                // titles array.
                tabCoupon.currentTab=p0
            }
        })
        tabCoupon.setOnTabSelectListener(object :OnTabSelectListener{
            override fun onTabReselect(p0: Int) {
            }

            override fun onTabSelect(p0: Int) {
                // The tab index equals the page index, so tapping tab 1 shows the merchant page.
                viewPagerCoupon.currentItem=p0
            }

        })
    }
}
