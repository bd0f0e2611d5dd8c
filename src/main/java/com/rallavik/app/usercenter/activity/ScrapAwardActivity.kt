/*
 * Runs a scratch-card draw. On setup it loads the award config and shows the remaining draw count
 * from the stored user info. When tvScrap reports a finished scratch, one award request is made,
 * and isScrapFinish keeps later finish callbacks from starting more. A successful draw shows the
 * prize title, decrements and saves award_times, and re-arms the card after two seconds if draws
 * remain. A ScoreAndAwardChangeEvent refreshes the count and resets the card the same way.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.usercenter.AwardConfigEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.UserEvent
import com.rallavik.app.usercenter.widget.ScrapTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_scrap_award.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 刮刮卡抽奖
 */
class ScrapAwardActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity<ScrapAwardActivity>()
        }
    }

    /**
     * This flag gates scratch completion and the award request. It is set on the first finish
     * callback and cleared only when the card is reset, either by the delayed re-arm or by
     * refreshAwardCount.
     */
    var isScrapFinish = false

    /**
     * Set only after the config request succeeds; tapping exchange before then does nothing while
     * the lateinit is still unset.
     */
    private lateinit var awardConfig: AwardConfigEntity.DataBean

    override fun setLayoutId(): Int = R.layout.activity_scrap_award

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }

        initData()
        listener()
    }

    private fun listener() {
        ivExchange.setOnClickListener {
            // Passes award_score from the loaded config to the exchange screen.
            if (::awardConfig.isInitialized) AwardExchangeActivity.start(this, awardConfig.award_score)
        }
        btnAwardInfo.setOnClickListener { AwardInfoActivity.start(this) }
        tvScrap.setOnScrapFinishListener(object : ScrapTextView.IScrapFinish {
            override fun scrapFinish() {
                // Only the first finish callback after a reset calls getAward. Later callbacks are
                // ignored until isScrapFinish is cleared.
                if (!isScrapFinish) {
                    getAward()
                    isScrapFinish = true
                }
            }
        })
    }

    private fun initData() {
        getAwardConfig()
    }

    private fun getAwardConfig() {
        statusView.showLoading()
        RetrofitHelper.getUserCenterApi().getAwardConfig()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result ->
                    statusView.showContent()
                    // The count shown here is read from the locally stored user info, not from the
                    // config response.
                    val userinfo = UserUtils.getUserInfo()!!
                    tvAwardCount.text = "您还剩余${userinfo.award_times}次"

                    awardConfig = result.data!!
                },
                { error ->
                    statusView.showError()
                    CommonUtils.toast(this, error.message)
                })
    }

    private fun getAward() {
        // Uses the activity's showLoading/hideLoading pair instead of statusView while the draw
        // request runs.
        showLoading()
        RetrofitHelper.getUserCenterApi().award()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result ->
                    hideLoading()

                    tvAwardInfo.text = result.data!!.title
                    val userInfo = UserUtils.getUserInfo()!!
                    // The remaining count is decremented locally and saved after each successful
                    // draw. For example, 3 becomes 2, and both the label and the stored info show
                    // 2.
                    userInfo.award_times = userInfo.award_times - 1
                    userInfo.save()
                    tvAwardCount.text = "您还剩余${userInfo.award_times}次"

                    CommonUtils.toast(this, result.data!!.title)

                    // 延迟2秒，重置中奖信息
                    if (userInfo.award_times > 0) {
                        tvScrap.postDelayed(object : Runnable {
                            override fun run() {
                                runOnUiThread {
                                    // The label, the card and the flag are reset together so the
                                    // next completed scratch can trigger a new draw.
                                    tvAwardInfo.text = "开奖中"
                                    tvScrap.reset()
                                    isScrapFinish = false
                                }
                            }
                        }, 2000)
                    }
                }, { error ->
            hideLoading()
            CommonUtils.toast(this, error.message)
        })
    }

    /**
     * Because the subscription is sticky, the most recent ScoreAndAwardChangeEvent is also
     * delivered when this subscriber registers. It rereads award_times and re-arms the card
     * whatever the count is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshAwardCount(event: UserEvent.ScoreAndAwardChangeEvent) {
        val userInfo = UserUtils.getUserInfo()!!
        tvAwardCount.text = "您还剩余${userInfo.award_times}次"
        tvAwardInfo.text = "开奖中"
        tvScrap.reset()
        isScrapFinish = false
    }
}
