/*
 * Lets the user pick how many draws to redeem with points, where one draw costs the point amount
 * passed in at launch. The plus and minus buttons change the count in tvNum and recompute the
 * total cost, and the plus button refuses any count the user's locally stored score cannot cover.
 * On commit the total is checked again, scoreToAward is called with the count, and on success the
 * locally saved user info is updated. Two sticky EventBus events are then posted and the screen
 * closes.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.UserEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_award_exchange.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class AwardExchangeActivity : BaseActivity() {
    companion object {
        private const val SCORE_CONSUME = "SCORE_CONSUME"
        fun start(context: Context, scoreConsume: Int) {
            AnkoInternals.internalStartActivity(context, AwardExchangeActivity::class.java, arrayOf(SCORE_CONSUME to scoreConsume))
        }
    }
    private var scoreConsume: Int = 0                   //抽奖消耗兑换的积分数目
    private var myScore:Int = 0                         //我的积分
    private var oneScoreConsume:Int = 0                //一次抽奖所需积分数目

    override fun setLayoutId(): Int = R.layout.activity_award_exchange
    override fun initView(savedInstanceState: Bundle?) {
        toolbar.apply { ivBack.setOnClickListener { finish() } }
        // A missing extra gives 0, so every count would cost 0 points.
        scoreConsume = intent.getIntExtra(SCORE_CONSUME,0)
        // The launch value is the price of one draw; from here on scoreConsume holds the total for
        // the current count.
        oneScoreConsume = scoreConsume
        // The score is read once here, so later changes to the stored user info are not seen by
        // this screen.
        myScore = UserUtils.getUserInfo().score
        tvScoreConsume.text = "消耗${scoreConsume}积分"
        ivAdd.setOnClickListener {
            // Checks the cost of one more than the current count. For example, with a price of
            // 100, tvNum at 2 and a score of 250, the cost is 100 * 3 = 300 > 250, so the toast
            // shows and the count stays 2. tvNum's text must parse as an integer.
            if (myScore < oneScoreConsume * (tvNum.text.toString().toInt() + 1)){
                CommonUtils.toast(this@AwardExchangeActivity,"您没有足够的积分来兑换")
            }else{
                tvNum.text = (tvNum.text.toString().toInt() + 1).toString()
                scoreConsume = oneScoreConsume * tvNum.text.toString().toInt()
                tvScoreConsume.text = "消耗${scoreConsume}积分"
            }
        }
        ivMinus.setOnClickListener {
            // The count never goes below 1.
            if (tvNum.text.toString().toInt() > 1){
                tvNum.text = (tvNum.text.toString().toInt() - 1).toString()
                scoreConsume = oneScoreConsume * tvNum.text.toString().toInt()
                tvScoreConsume.text = "消耗${scoreConsume}积分"
            }
        }
        btnCommit.setOnClickListener { exchange() }
    }

    private fun exchange(){
        // scoreConsume is the total for the chosen count.
        if (scoreConsume <= myScore){
            showLoading()
            RetrofitHelper.getUserCenterApi().scoreToAward(tvNum.text.toString().toInt())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .compose(RxGlobalErrorUtils.handleGlobalError(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        hideLoading()
                        val userInfo = UserUtils.getUserInfo()
                        // Mirrors the deduction locally: count times price is subtracted from
                        // score and the count is added to award_times, then the result is
                        // persisted.
                        userInfo.award_times += tvNum.text.toString().toInt()
                        userInfo.score = userInfo.score - tvNum.text.toString().toInt() * oneScoreConsume
                        userInfo.save()
                        // Posted sticky, so a subscriber that registers later still receives the
                        // latest event.
                        EventBus.getDefault().postSticky(UserEvent.ScoreAndAwardChangeEvent(tvNum.text.toString().toInt()))
                        EventBus.getDefault().postSticky(UserEvent.UserInfoChangeEvent())
                        finish()
                    },{
                        hideLoading()
                        CommonUtils.toast(this@AwardExchangeActivity,it.message)
                    })
        }else{
            CommonUtils.toast(this,"您没有足够的积分来兑换")
        }
    }
}
