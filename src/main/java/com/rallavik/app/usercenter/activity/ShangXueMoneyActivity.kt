/*
 * Shows the user's partner account: a collapsing header with name, avatar, coin count, user and
 * partner counts, and a badge and background chosen by role, above three tabbed
 * ShangXueMoneyFragment pages. initView first builds the pager and header from locally stored user
 * data and starts the partner-info request, then wires the scroll and click listeners. The
 * response is kept in partnerInfo, which the click handlers read; until it arrives, the handlers
 * that need it do nothing. Upgrading sends a request and, on success, reloads partner info so the
 * header redraws for the new role.
 */
package com.rallavik.app.usercenter.activity

import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View

import com.rallavik.app.common.adapter.MyViewPagerAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.usercenter.PartnerEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.StatusBarUtil
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.common.widget.AppBarStateChangeListener
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.dialogs.ShangXueMoneyUserDialog
import com.rallavik.app.usercenter.fragment.ShangXueMoneyFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_shang_xue_money.*

import org.jetbrains.anko.startActivity

class ShangXueMoneyActivity : BaseActivity() {
    /**
     * Pages for the pager, in the same order as the tab titles; filled once in initData.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Null until the first getPartnerInfo success, then replaced on each reload, such as after an
     * upgrade.
     */
    private var partnerInfo: PartnerEntity.DataBean? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_shang_xue_money
    }

    override fun initView(savedInstanceState: Bundle?) {
        initData()
        listener()
    }

    private fun listener() {
        // The toolbar's look follows the app bar state: collapsed adds the elevation animator and
        // shows the divider, expanded gives a transparent toolbar with white text and icon, and
        // any other state gives dark text on white.
        appbarMoney.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, offset: Int, state: AppBarStateChangeListener.State?) {
                when (state) {
                    AppBarStateChangeListener.State.COLLAPSED -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The state-list animator API exists only from Lollipop, hence the
                            // version check.
                            appbarMoney.stateListAnimator = AnimatorInflater.loadStateListAnimator(this@ShangXueMoneyActivity, R.animator.appbar_elevation)
                        }
                        viewToolbarSegment.visibility = View.VISIBLE
                    }
                    AppBarStateChangeListener.State.EXPANDED -> {
                        tvTitle.setTextColor(ContextCompat.getColor(this@ShangXueMoneyActivity, R.color.white))
                        tvDirection.setTextColor(ContextCompat.getColor(this@ShangXueMoneyActivity, R.color.white))
                        ivMoneyBack.setImageResource(R.mipmap.icon_back_white)
                        toolbarMoney.setBackgroundColor(Color.TRANSPARENT)
                        viewToolbarSegment.visibility = View.GONE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            window
                        }
                        StatusBarUtil.immersiveWithoutChangeHeight(window, this@ShangXueMoneyActivity.resources.getColor(R.color.color_3E3F44))
                    }
                    else -> {
                        tvTitle.setTextColor(ContextCompat.getColor(this@ShangXueMoneyActivity, R.color.color_4C4B4B))
                        tvDirection.setTextColor(ContextCompat.getColor(this@ShangXueMoneyActivity, R.color.color_4C4B4B))
                        ivMoneyBack.setImageResource(R.mipmap.ic_back)
                        toolbarMoney.setBackgroundColor(ContextCompat.getColor(this@ShangXueMoneyActivity, R.color.white))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            appbarMoney.elevation = 0f
                        }
                        StatusBarUtil.immersiveWithoutChangeHeight(window, Color.WHITE)
                    }
                }
            }
        })

        ivMoneyBack.setOnClickListener { finish() }

        tvDirection.setOnClickListener { ShangXueMoneyDescriptionActivity.start(this) }

        // Both grade rows open the same dialog with the full partner data; the safe call ignores a
        // tap made before the data has loaded.
        clUserGradeOne.setOnClickListener { partnerInfo?.apply { ShangXueMoneyUserDialog(this@ShangXueMoneyActivity, this).show() } }

        clUserGradeTwo.setOnClickListener { partnerInfo?.apply { ShangXueMoneyUserDialog(this@ShangXueMoneyActivity, this).show() } }

        tvWithdraw.setOnClickListener { WithdrawActivity.start(this) }

        clShangXue.setOnClickListener {
            if (partnerInfo == null) {
                return@setOnClickListener
            }
            // Only users whose role is "none" and whose can_upgrade is anything but "false" (null
            // counts) go to the application screen; a "gold" user's tap does nothing.
            if ("none" == partnerInfo?.partner_role) {
                if ("false" != partnerInfo?.can_upgrade) {
                    PartnerApplyActivity.start(this)
                }
            }
        }

        ivUpGrade.setOnClickListener { upGrade() }
    }

    private fun initData() {
        // Each fragment gets the type matching its position in the titles array.
        fragments.add(ShangXueMoneyFragment.newInstance(ShangXueMoneyFragment.TYPE_DETAIL))
        fragments.add(ShangXueMoneyFragment.newInstance(ShangXueMoneyFragment.TYPE_PARTNER))
        fragments.add(ShangXueMoneyFragment.newInstance(ShangXueMoneyFragment.TYPE_FRIEND))

        val titles = arrayOf("明细", "合伙人申请", "邀请朋友")
        val adapter = MyViewPagerAdapter(supportFragmentManager, titles, fragments)
        viewPagerMoney.adapter = adapter
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not recreate them.
        viewPagerMoney.offscreenPageLimit = titles.size

        // Bound after the adapter is set, so the tab strip has pages to attach to.
        tabMoney.setViewPager(viewPagerMoney)

        // Name and avatar come from locally stored user info, so they show before the network call
        // returns.
        val userInfo = UserUtils.getUserInfo()
        tvName.text = userInfo.name
        GlideUtil.loadCircleImage(this, userInfo.avatar, ivAvatar)

        getPartnerInfo()
    }

    private fun getPartnerInfo() {
        // Both callbacks hide the loading indicator, and upGrade relies on this to clear the
        // loading it starts.
        showLoading()
        // The request runs on the io scheduler, is tied to the activity lifecycle, passes through
        // the global error handler, and delivers its result on the main thread so views can be
        // updated.
        RetrofitHelper.getUserCenterApi().getPartnerInfo()
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this@ShangXueMoneyActivity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { t: PartnerEntity ->
                    hideLoading()
                    this.partnerInfo = t.data

                    tvUserGradeOne.text = "${partnerInfo?.level_one_users_count}"
                    tvUserGradeTwo.text = "${partnerInfo?.level_two_users_count}"

                    // Partner counts are wrapped in parentheses; a count of 5 shows as "(5)".
                    tvPartnerGradeOne.text = "(${partnerInfo?.level_one_partners_count})"
                    tvPartnerGradeTwo.text = "(${partnerInfo?.level_two_partners_count})"

                    tvMoneyCount.text = partnerInfo?.coins

                    // A role of "none" hides both upgrade and withdraw; any other value, null
                    // included, shows them.
                    if ("none" != partnerInfo?.partner_role) {
                        ivUpGrade.visibility = View.VISIBLE
                        tvWithdraw.visibility = View.VISIBLE
                    } else {
                        ivUpGrade.visibility = View.GONE
                        tvWithdraw.visibility = View.GONE
                    }

                    // An unknown or null role falls back to the normal icon; the background below
                    // uses the same mapping.
                    ivPartnerGrade.setImageResource(when (partnerInfo?.partner_role) {
                        "gold" -> R.mipmap.icon_gold_partner
                        "platinum" -> R.mipmap.icon_platinum_partner
                        "diamond" -> R.mipmap.icon_diamond_partner
                        else -> R.mipmap.icon_normal_partner
                    })

                    clShangXue.setBackgroundResource(when (partnerInfo?.partner_role) {
                        "gold" -> R.mipmap.shangxue_gold_bg
                        "platinum" -> R.mipmap.shangxue_platinum_bg
                        "diamond" -> R.mipmap.shangxue_diamond_bg
                        else -> R.mipmap.shangxue_normal_bg
                    })

                    // This runs after the role check, so can_upgrade alone decides the upgrade
                    // button's final visibility; role "gold" with can_upgrade "false" hides it.
                    ivUpGrade.visibility = if ("false" != partnerInfo?.can_upgrade) View.VISIBLE else View.GONE

                }, Consumer<Throwable> {
                    hideLoading()
                    CommonUtils.toast(this@ShangXueMoneyActivity, it.message)
                })
    }

    /**
     * On success the loading indicator stays up, because getPartnerInfo shows it again and hides
     * it when the reload finishes or fails.
     */
    private fun upGrade() {
        showLoading()
        RetrofitHelper.getUserCenterApi().partnerUpgrade()
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<EmptyEntity> {
                    getPartnerInfo()
                }, Consumer<Throwable> {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }

    companion object {
        const val GRADE_NORMAL = "none"
        const val GRADE_GOLD = "gold"
        const val GRADE_PLATINUM = "platinum"
        const val GRADE_DIAMOND = "diamond"
        /**
         * Launches the screen through Anko's startActivity, with no extras.
         */
        fun start(context: Context) {
            context.startActivity<ShangXueMoneyActivity>()
        }
    }
}
