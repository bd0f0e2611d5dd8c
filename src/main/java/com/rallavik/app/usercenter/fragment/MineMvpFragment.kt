package com.rallavik.app.usercenter.fragment

import android.os.Bundle
import android.view.View
import com.rallavik.app.common.base.BaseMvpFragment
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.activity.AboutUsActivity
import com.rallavik.app.usercenter.activity.CollectionActivity
import com.rallavik.app.usercenter.activity.CouponActivity
import com.rallavik.app.usercenter.activity.InviteFriendActivity
import com.rallavik.app.usercenter.activity.OrderActivity
import com.rallavik.app.usercenter.activity.OrganizationPresenceActivity
import com.rallavik.app.usercenter.activity.ScoreActivity
import com.rallavik.app.usercenter.activity.ScrapAwardActivity
import com.rallavik.app.usercenter.activity.ShangXueMoneyActivity
import com.rallavik.app.usercenter.activity.UserInfoActivity
import com.rallavik.app.usercenter.contract.UserCenterContract
import com.rallavik.app.usercenter.event.UserEvent
import com.rallavik.app.usercenter.presenter.MinePresenter
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The mine tab: the signed-in user's summary (avatar, name, signature, points, lottery chances)
 * and a row for each screen of the user centre. The user is read through MinePresenter (the
 * stored user, else the server's) and read again whenever a screen reports a change.
 */
class MineMvpFragment : BaseMvpFragment<MinePresenter>(), UserCenterContract.IMineView {

    companion object {
        @JvmStatic
        fun newInstance(): MineMvpFragment {
            return MineMvpFragment().apply {
                // An empty Bundle, so arguments is never null for this fragment.
                arguments = Bundle()
            }
        }
    }

    /**
     * initPresenter hands this same instance to the base class, so the base and this fragment use
     * one presenter.
     */
    private val mPresenter: MinePresenter by lazy {
        MinePresenter()
    }

    /** The user shown; null until the first load succeeds. */
    private var userInfo: UserInfoBean? = null

    override fun setFragmentLayoutId(): Int = R.layout.fragment_mine

    override fun initPresenter(): MinePresenter = mPresenter

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A retry runs the full first load again, loading view included.
        mine_status_view.setOnRetryClickListener { loadUser() }
        listener()
        loadUser()
    }

    private fun loadUser() {
        showLoadingView()
        mPresenter.requestData()
    }

    private fun listener() {
        mine_ll_user.setOnClickListener { openUserInfo() }
        mine_item_user_info.setOnClickListener { openUserInfo() }
        mine_ll_score.setOnClickListener { ScoreActivity.start(requireContext()) }
        mine_item_score.setOnClickListener { ScoreActivity.start(requireContext()) }
        mine_ll_award_times.setOnClickListener { ScrapAwardActivity.start(requireContext()) }
        mine_item_scrap_award.setOnClickListener { ScrapAwardActivity.start(requireContext()) }
        mine_item_shang_xue_money.setOnClickListener { ShangXueMoneyActivity.start(requireContext()) }
        mine_item_invite_friend.setOnClickListener { InviteFriendActivity.start(requireContext()) }
        mine_item_collection.setOnClickListener { CollectionActivity.start(requireContext()) }
        mine_item_coupon.setOnClickListener { CouponActivity.start(requireContext()) }
        mine_item_order.setOnClickListener { OrderActivity.start(requireContext()) }
        mine_item_organization_presence.setOnClickListener { OrganizationPresenceActivity.start(requireContext()) }
        mine_item_about_us.setOnClickListener { AboutUsActivity.start(requireContext()) }
        mine_item_message.setOnClickListener { RouterService.chatRouter.startMyMessageActivity(requireContext()) }
        mine_item_community_message.setOnClickListener { RouterService.chatRouter.startCommunityMessageActivity(requireContext()) }
    }

    private fun openUserInfo() {
        // Does nothing until a user has loaded, since the info screen is started with the loaded
        // user.
        userInfo?.let { UserInfoActivity.start(requireContext(), it) }
    }

    /**
     * Back from another screen: read the stored user again, as some screens change it without
     * posting UserInfoChangeEvent (the scratch card's chances, a prize received).
     */
    override fun onResume() {
        super.onResume()
        // Only after a first successful load. Until then, the load from initView or the retry
        // button is the one request running.
        if (userInfo != null) mPresenter.requestData()
    }

    override fun setLoadData(data: UserInfoBean) {
        userInfo = data
        GlideUtil.loadCircleImage(activity, data.avatar, mine_iv_avatar, R.mipmap.app_logo)
        mine_tv_name.text = data.name
        // A fixed placeholder is shown when tags is null or empty.
        mine_tv_sign.text = if (data.tags.isNullOrEmpty()) "还没有个性签名" else data.tags
        mine_tv_score.text = data.score.toString()
        mine_tv_award_times.text = data.award_times.toString()
    }

    override fun showLoadingView() {
        mine_status_view.showLoading()
    }

    override fun hideLoadingView() {
        mine_status_view.showContent()
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        // Once a user is shown, a failed reload (from onResume or an event) keeps the old content.
        // The error view appears only when there is nothing to show.
        if (userInfo == null) mine_status_view.showError()
    }

    /**
     * Posted (some sticky) by the screens that change the stored user: read it again, and take
     * the sticky copy away so that it is handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onUserInfoChange(event: UserEvent.UserInfoChangeEvent) {
        // Removed before reloading. A sticky event stays with EventBus and is delivered again to
        // every later registration, which would repeat the reload.
        EventBus.getDefault().removeStickyEvent(event)
        mPresenter.requestData()
    }
}
