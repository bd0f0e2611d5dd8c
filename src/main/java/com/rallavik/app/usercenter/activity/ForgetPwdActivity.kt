/*
 * Runs the password-reset screen. Three text-change streams are merged with combineLatest, which
 * shows inline phone and password tips and enables the submit button. Tapping the code label
 * requests a verification code for a valid phone number, and submitting sends the phone, new
 * password and code to the reset call. The submit button can only turn on after a code request has
 * succeeded, because that success sets the flag the validator reads. A successful reset clears
 * stored user data, then opens LoginActivity and closes this screen.
 */
package com.rallavik.app.usercenter.activity

import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.login.LoginActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import org.litepal.LitePal

/**
 * 忘记密码
 */
class ForgetPwdActivity : BaseActivity() {
    /**
     * Set only by a successful code request. combineLatest reads this flag but does not emit when
     * it changes, so the submit button picks up the new value at the next edit of any field.
     */
    private var isSendVerifyCode = false;
    private lateinit var observablePhone: Observable<CharSequence>
    private lateinit var observableVerification: Observable<CharSequence>
    private lateinit var observablePassword: Observable<CharSequence>

    override fun setLayoutId(): Int {
        return R.layout.activity_forget_pwd
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
        // Text changes emitted during the first second after subscribing are dropped, including
        // the initial current-text emission. So combineLatest produces nothing until the phone is
        // edited after that window.
        observablePhone = RxTextView.textChanges(etPhone).skip(1, TimeUnit.SECONDS)
        observableVerification = RxTextView.textChanges(etVerifyCode)
        observablePassword = RxTextView.textChanges(etPwd)
        Observable.combineLatest(observablePhone, observableVerification, observablePassword,
                Function3<CharSequence, CharSequence, CharSequence, Boolean> { phone, code, pwd ->
                    val isPhone = CommonUtils.isPhone(phone.toString())
                    // An empty phone field hides the tip, so the tip flags only a wrong number and
                    // not a missing one.
                    if (!isPhone && phone.isNotEmpty()) { //手机号码验证
                        tv_phone_tip.visibility = View.VISIBLE
                    } else {
                        tv_phone_tip.visibility = View.INVISIBLE
                    }

                    if (pwd.isNotEmpty()) { //密码验证，
                        // The tip shows for 1–5 characters or more than 20, so length 5 or 21
                        // shows it and length 6 or 20 hides it.
                        if (6 > pwd.length || 20 < pwd.length) {
                            tv_pwd_tip.visibility = View.VISIBLE
                        } else {
                            tv_pwd_tip.visibility = View.INVISIBLE
                        }
                    } else {
                        tv_pwd_tip.visibility = View.INVISIBLE
                    }

                    // Gives true only when the password has 6 to 20 characters, the phone passes
                    // CommonUtils.isPhone, the code is non-empty and a code was sent. For example,
                    // a valid phone with an 8-character password and an empty code gives false.
                    6 <= pwd.length && 20 >= pwd.length && isPhone && code.isNotEmpty() && isSendVerifyCode

                }).subscribe { btnSubmit.isEnabled = it }

        tvGetVerifyCode.setOnClickListener {
            val phone = etPhone.textEx
            val isPhone = CommonUtils.isPhone(phone)
            // An empty phone clears the error and sends nothing. Only an invalid non-empty number
            // gets the error, whose icon needs bounds set before setError can draw it.
            if (!isPhone && phone.isNotEmpty()) {
                val drawable = resources.getDrawable(R.mipmap.icon_delete)
                drawable.setBounds(0, 0, 20, 20)
                etPhone.setError("请输入正确的手机号", drawable)
            } else {
                etPhone.setError(null)
                if (isPhone) {
                    getVerifyCode(phone)
                }
            }
        }

        btnSubmit.setOnClickListener {
            val phone = etPhone.textEx
            val pwd = etPwd.textEx
            val verifyCode = etVerifyCode.textEx
            resetPwd(phone, pwd, verifyCode)
        }
    }

    private fun getVerifyCode(phone: String) {
        showLoading()
        RetrofitHelper.getUserCenterApi().sendVerificationCode(phone)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    CommonUtils.toast(this, "发送成功")
                    // The button is disabled here so that no second request can start while the
                    // countdown runs.
                    isSendVerifyCode = true
                    tvGetVerifyCode.isEnabled = false
                    // interval emits 0 to 59, one per second, and the map turns these into 60 down
                    // to 1 for the label. onComplete fires after the 60th tick, restores the label
                    // and re-enables the button.
                    Observable.interval(1, TimeUnit.SECONDS)
                            .take(60)
                            .map { 60 - it }
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                tvGetVerifyCode.text = "${it}后再次获取"
                            }, {}, {
                                tvGetVerifyCode.text = "获取验证码"
                                tvGetVerifyCode.isEnabled = true
                            })
                }, {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }

    private fun resetPwd(phone: String, pwd: String, code: String) {
        showLoading()
        RetrofitHelper.getUserCenterApi().forgetPwd(phone, pwd, code)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Clears the SPUtils preferences and every stored UserInfoBean row before
                    // LoginActivity opens and this screen finishes.
                    SPUtils.clear(this)
                    LitePal.deleteAll(UserInfoBean::class.java)
                    LoginActivity.start(this)
                    finish()
                }, {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }
}
