/*
 * Drives the sign-in screen: phone and password input streams are combined to enable the login
 * button, and either a password login or a QQ/WeChat authorization through the Umeng SDK leads to
 * a server call. Both successful paths store the access and refresh tokens, log into the chat
 * service, fetch the user profile, then open the main screen and finish. An unknown third-party
 * account is instead handed to the bind-account screen through a sticky EventBus event.
 */
package com.rallavik.app.usercenter.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.jakewharton.rxbinding2.widget.RxTextView
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.activity.BindAccountActivity
import com.rallavik.app.usercenter.activity.ForgetPwdActivity
import com.rallavik.app.usercenter.activity.RegActivity
import com.rallavik.app.usercenter.event.FinishLoginEvent
import com.rallavik.app.usercenter.event.UserEvent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {
    private val TAG = "LoginActivity"
    private lateinit var observablePhone: Observable<CharSequence>
    private lateinit var observablePassword: Observable<CharSequence>
    companion object {
        fun start(context: Context){
            // The new-task and clear-task flags let this start from a non-Activity context and
            // discard the existing task, so login becomes the only screen on the back stack.
            context.startActivity(Intent(context, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        initData()
    }

    private fun initData() {
        // drop phone text changes emitted during the first second
        observablePhone = RxTextView.textChanges(etPhone).skip(1, TimeUnit.SECONDS)
        // textChanges emits the current text on subscription, but the phone stream skips its early
        // emissions, so combineLatest produces no button state until the phone field changes after
        // the first second.
        observablePassword = RxTextView.textChanges(etPwd)
        Observable.combineLatest(observablePhone, observablePassword,
                BiFunction<CharSequence, CharSequence, Boolean>{phone, pwd ->
                    var isPhone = CommonUtils.isPhone(phone.toString())
                    // The phone field's error is only cleared here, once the text is a valid phone
                    // number or empty; nothing in this method sets it.
                    if(isPhone || phone.isEmpty()){
                        etPhone.error = null
                    }
                    // Enables login only for a valid phone and a password of 6 to 19 characters;
                    // for example, 6 characters passes and 20 fails.
                    return@BiFunction pwd.length in 6..19 && isPhone
                }).subscribe { btnLogin.isEnabled = it }
        tvReg.setOnClickListener { startActivity<RegActivity>() }
        btnLogin.setOnClickListener {
            login(etPhone.text.toString(), etPwd.text.toString())
        }
        tvForgetPwd.setOnClickListener { startActivity<ForgetPwdActivity>() }
        ivQQLogin.setOnClickListener { qqLogin() }
        ivWeChatLogin.setOnClickListener { weChatLogin() }
    }

    private fun login(phone: String, pwd: String) {
        // The loading indicator is hidden at every end of the chain below: network error, chat
        // login failure, profile failure or success.
        showLoading()
        RetrofitHelper.getUserCenterApi().login(phone, pwd)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Tokens are written before the chat login and profile fetch; if either later
                    // step fails, SPUtils.clear wipes all stored preferences, not just these two
                    // keys.
                    SPUtils.putString(this, "token", it.data.access_token)
                    SPUtils.putString(this, "refresh_token", it.data.refresh_token)
                    UserUtils.loginJChat(this,
                            success = {
                                UserUtils.getUserInfoFromServer(
                                        success = {
                                            hideLoading()
                                            RouterService.mainRouter.startMainActivity(this)
                                            finish()
                                        },
                                        fail = {
                                            hideLoading()
                                            SPUtils.clear(this)
                                            CommonUtils.toast(this, it)
                                        }
                                )
                            },
                            fail = {
                                hideLoading()
                                SPUtils.clear(this)
                                CommonUtils.toast(this, it)
                            }
                    )


                }, {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }

    private fun qqLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener)
    }

    private fun weChatLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets the Umeng SDK finish the QQ or WeChat authorization and call
        // umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shared by both third-party buttons: onStart shows loading, cancel and error hide it and show
     * the same toast, and onComplete passes the platform data to thirdLogin.
     */
    private val umAuthListener = object : UMAuthListener {
        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            hideLoading()
            CommonUtils.toast(this@LoginActivity, "授权失败")
        }

        override fun onStart(platform: SHARE_MEDIA) {
            showLoading()
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            thirdLogin(platform, data)
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            hideLoading()
            CommonUtils.toast(this@LoginActivity, "授权失败")
        }
    }
    private fun thirdLogin(platform: SHARE_MEDIA, data: Map<String, String>){
        showLoading()
        var map = HashMap<String, String>()
        // The !! operators throw NullPointerException if the platform data lacks access_token or
        // uid; the uid is sent to the server as open_id.
        map.put("access_token", data["access_token"]!!)
        map.put("open_id", data["uid"]!!)
        // QQ maps to "qq"; every other platform, including WeChat, is sent as "weixin".
        RetrofitHelper.getUserCenterApi().thirdLogin(if(platform == SHARE_MEDIA.QQ) "qq" else "weixin", map)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    Log.e("dev", "status=" + it.status)
                    // A true status follows the same token, chat-login and profile sequence as
                    // login.
                    if(it.status){
                        SPUtils.putString(this, "token",it.data.access_token)
                        SPUtils.putString(this, "refresh_token", it.data.refresh_token)
                        UserUtils.loginJChat(this,
                                success = {
                                    UserUtils.getUserInfoFromServer(
                                            success = {
                                                hideLoading()
                                                RouterService.mainRouter.startMainActivity(this)
                                                finish()
                                            },
                                            fail = {
                                                hideLoading()
                                                SPUtils.clear(this)
                                                CommonUtils.toast(this, it)
                                            }
                                    )
                                },
                                fail = {
                                    hideLoading()
                                    SPUtils.clear(this)
                                    CommonUtils.toast(this, it)
                                }
                        )
                    }else{
                        // Only a false status carrying this exact message leads to account
                        // binding; any other false status leaves the screen with loading hidden
                        // and no message shown.
                        if(!it.status && it.message == "用户不存在"){
                            // The event is posted sticky, so it stays available to subscribers
                            // that register after this post, which covers a screen started right
                            // afterwards.
                            EventBus.getDefault().postSticky(UserEvent.ThirdLoginEvent(platform, data))
                            BindAccountActivity.start(this)
                        }
                    }

                },{
                    hideLoading()
                    // The error path checks the throwable message against the same string, so a
                    // not-found user reported as an error also goes to binding; other errors are
                    // shown as a toast.
                    if(it.message == "用户不存在"){
                        EventBus.getDefault().postSticky(UserEvent.ThirdLoginEvent(platform, data))
                        BindAccountActivity.start(this)
                    }else{
                        CommonUtils.toast(this, it.message)
                    }

                })
    }
    /**
     * Closes this screen when a FinishLoginEvent is posted, with delivery on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishSlefActivity(event: FinishLoginEvent){
        finish()
    }

}
