/*
 * Drives a registration screen. Four text-change streams are combined to show per-field hints and
 * to enable the register button, and a separate button requests a verification code and starts a
 * 60-second countdown. The register button calls the reg API, and success leads straight into a
 * login with the same phone and password. Login stores the returned tokens, runs
 * UserUtils.loginJChat and UserUtils.getUserInfoFromServer, sets the JMessage nickname, then opens
 * the main screen. The loading indicator shown when reg starts stays up across that whole chain
 * and is hidden by whichever branch ends it.
 */
package com.rallavik.app.usercenter.activity

import android.os.Bundle
import android.view.View
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.FinishLoginEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_reg.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class RegActivity : BaseActivity() {
    /**
     * Text-change streams of the four inputs, assigned in initView before they are combined there.
     */
    private lateinit var observablePhone: Observable<CharSequence>
    private lateinit var observableVerification: Observable<CharSequence>
    private lateinit var observablePassword: Observable<CharSequence>
    private lateinit var observableNick: Observable<CharSequence>
    /**
     * Set to true only after a code request succeeds and never set back to false. It is a plain
     * field rather than a stream, so the button state picks up the change only on the next edit in
     * any field.
     */
    var isSendVerifyCode=false
    override fun setLayoutId(): Int {
        return R.layout.activity_reg
    }
    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener {
            finish()
        }

        // skip(1, SECONDS) drops every phone emission in the first second, including the initial
        // current-text value. As a result, combineLatest below emits nothing until the phone field
        // is edited after that second.
        observablePhone = RxTextView.textChanges(etPhone).skip(1, TimeUnit.SECONDS)
        observableVerification = RxTextView.textChanges(etVerifyCode)
        observablePassword = RxTextView.textChanges(etPwd)
        observableNick = RxTextView.textChanges(etNick)

        // combineLatest emits once each of the four streams has produced a value, then on every
        // later change. The function returns true only when the password has 6 to 20 chars, the
        // phone passes isPhone, a code is typed, the nick has 1 to 10 chars and a code was sent.
        // For example, a 5-char password gives false even if everything else holds.
        Observable.combineLatest(
                observableNick,
                observablePhone,
                observableVerification,
                observablePassword,
                Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean> { nick, phone, verify, pwd ->
                    val isMobile = CommonUtils.isPhone(phone.toString())
                    // An empty nick hides its hint, so the hint appears only for a nick longer
                    // than 10 chars. INVISIBLE keeps the hint's layout space, while the other
                    // hints use GONE.
                    if (nick.isNotEmpty()){
                        if (!(1..10).contains(nick.length)){
                            tv_nick_tip.visibility= View.VISIBLE
                        }else{
                            tv_nick_tip.visibility= View.INVISIBLE
                        }
                    }else{
                        tv_nick_tip.visibility= View.INVISIBLE
                    }
                    // The phone hint shows only for non-empty text that fails isPhone.
                    if (!isMobile&&phone.isNotEmpty()){
                        tv_phone_tip.visibility= View.VISIBLE
                    }else{
                        tv_phone_tip.visibility= View.GONE
                    }
                    // The password hint shows for 1 to 5 chars or more than 20. For example, 21
                    // chars shows it and an empty field hides it.
                    if (pwd.isNotEmpty()){
                        if (!(6..20).contains(pwd.length)){
                            tv_pwd_tip.visibility= View.VISIBLE
                        }else{
                            tv_pwd_tip.visibility= View.GONE
                        }
                    }else{
                        tv_pwd_tip.visibility= View.GONE
                    }
                    (6..20).contains(pwd.length)&&isMobile&&verify.isNotEmpty()&&(1..10).contains(nick.length)&&isSendVerifyCode
                }).subscribe { aBoolean -> btnReg.isEnabled=aBoolean!! }

        // Uses the same phone rule as the hint. An invalid non-empty number puts an error with an
        // icon on the field, while empty input only clears the error and sends nothing.
        tvGetVerifyCode.setOnClickListener {
            val phone=etPhone.textEx
            val isPhone=CommonUtils.isPhone(phone)
            if (!isPhone&&phone.isNotEmpty()){
                val drawable = resources.getDrawable(R.mipmap.icon_delete)
                drawable.setBounds(0, 0, 20, 20)
                etPhone.setError("请输入正确的手机号", drawable)
            }else{
                etPhone.error=null
                if (isPhone){
                    getVerifyCode(phone)
                }
            }


        }
        btnReg.setOnClickListener {
            reg(etNick.textEx,etPhone.textEx,etPwd.textEx,etVerifyCode.textEx)
        }
    }

    /**
     * Requests the code on the io scheduler and handles the result on the main thread. Success
     * marks the code as sent and disables the button for the countdown.
     */
    private fun getVerifyCode(phone:String){
        showLoading()
        RetrofitHelper.userCenterApi.sendVerificationCode(phone)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    CommonUtils.toast(this, "发送成功")
                    isSendVerifyCode=true
                    tvGetVerifyCode.isEnabled=false
                    // interval emits 0 to 59 once a second, and map turns these into 60 down to 1.
                    // After the 60th tick, the completion handler restores the label and
                    // re-enables the button.
                    Observable.interval(1,TimeUnit.SECONDS).take(60)
                            .map{
                            60-it
                        }
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                tvGetVerifyCode.text = it.toString() + "后再次获取"
                            }, {}, {
                                tvGetVerifyCode.text = "获取验证码"
                                tvGetVerifyCode.isEnabled=true
                            })
                }, {
                    hideLoading()
                    CommonUtils.toast(this, it.message)

                })
    }
    /**
     * Loading is not hidden on success, because login continues the flow and hides it. Only the
     * error branch hides it here.
     */
    private fun reg(name:String,phone:String,pwd:String,code:String){
        showLoading()
        RetrofitHelper.userCenterApi.reg(name,phone,pwd,code)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Logs in with the phone as the user name and the password just registered.
                    login(phone,pwd)

                }, {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }

    /**
     * Stores both tokens, then chains loginJChat and getUserInfoFromServer, each with a success
     * and a failure callback. The nickname update runs only when both succeed.
     */
    private fun login(uName: String, pwd: String) {
        RetrofitHelper.userCenterApi.login(uName, pwd)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    //本地缓存信息
                    SPUtils.putString(this@RegActivity, "token", t.data.access_token)
                    SPUtils.putString(this@RegActivity, "refresh_token", t.data.refresh_token)
                    UserUtils.loginJChat(this,{
                        UserUtils.getUserInfoFromServer({
                            val myInfo = JMessageClient.getMyInfo()
                            // The nickname is read from the nick field at this moment, not taken
                            // from the name sent to reg.
                            myInfo.nickname=etNick.textEx
                            JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, object :BasicCallback(){
                                // Runs for any result code p0: it hides loading, posts
                                // FinishLoginEvent, opens the main screen and finishes this
                                // activity.
                                override fun gotResult(p0: Int, p1: String?) {
                                    hideLoading()
                                    EventBus.getDefault().post(FinishLoginEvent())
                                    RouterService.mainRouter.startMainActivity(this@RegActivity)
                                    finish()
                                }

                            })
                        }, {
                            // Both failure branches hide loading, call SPUtils.clear and toast the
                            // message passed to the callback.
                            hideLoading()
                            SPUtils.clear(this)
                            CommonUtils.toast(this, it)
                        })
                    },{
                        hideLoading()
                        SPUtils.clear(this)
                        CommonUtils.toast(this, it)
                    })
                }, { t ->
                    hideLoading()
                    CommonUtils.toast(this@RegActivity, t.message)
                })
    }
}
