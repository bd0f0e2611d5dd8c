/*
 * Registers a new account linked to a third-party login. The user enters a nickname, phone, SMS
 * code and password, and the bind button is enabled only when all four fields are valid and a code
 * has been sent. The third-party data comes from a sticky EventBus subscriber that fills thirdData
 * and platform, and bindNewAccount reads both fields, so that event must arrive before the button
 * is pressed. A successful bind saves the tokens, logs in to JChat, updates the nickname and
 * fetches user info before the main screen opens; failures in the later steps clear the stored
 * preferences.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.UserEvent
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import kotlinx.android.synthetic.main.activity_bind_account.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class BindAccountActivity:BaseActivity() {
    private lateinit var platform: SHARE_MEDIA
    private lateinit var thirdData: Map<String, String>
    private lateinit var observablePhone: Observable<CharSequence>
    private lateinit var observableVerification: Observable<CharSequence>
    private lateinit var observablePassword: Observable<CharSequence>
    private lateinit var observableNick: Observable<CharSequence>
    /**
     * Set only by a successful getVerifyCode. The combineLatest function reads this flag only when
     * one of the text streams emits, so setting it does not on its own re-evaluate the button.
     */
    var isSendVerifyCode=false
    override fun setLayoutId(): Int = R.layout.activity_bind_account

    override fun initView(savedInstanceState: Bundle?) {
            // skip(1, SECONDS) drops everything emitted in the first second, including the current
            // value that textChanges emits on subscribe. combineLatest emits nothing until every
            // source has emitted once, so the button state is first computed only after phone,
            // password and nick each change after that second.
            observablePhone  = RxTextView.textChanges(etPhone).skip(1, TimeUnit.SECONDS)
            observableVerification  = RxTextView.textChanges(etVerifyCode)
            observablePassword  = RxTextView.textChanges(etPwd).skip(1, TimeUnit.SECONDS)
            observableNick  = RxTextView.textChanges(etNick).skip(1, TimeUnit.SECONDS)
            // The argument order is nick, phone, code, pwd. The function shows or clears the
            // inline errors as a side effect and returns whether bind is allowed.
            val observable = Observable.combineLatest(observableNick, observablePhone, observableVerification, observablePassword,  Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean> { nick, phone, code, pwd ->
                val phoneIsEnable = CommonUtils.isPhone(phone.toString())
                if(nick.isNotEmpty()){
                    // Only a non-empty nick longer than 10 characters gets an error. An empty nick
                    // shows none but still keeps the button disabled.
                    if(nick.length !in 1..10){
                        val drawable = resources.getDrawable(R.mipmap.icon_delete)
                        drawable.setBounds(0, 0, 20, 20)
                        etNick.setError("昵称为1-10位",drawable)
                    }else{
                        etNick.error=null
                    }
                }else{
                    etNick.error=null
                }
                // An empty phone shows no error, but phoneIsEnable is false, so the button stays
                // off.
                if (!phoneIsEnable&&phone.isNotEmpty()) {
                    val drawable = resources.getDrawable(R.mipmap.icon_delete)
                    drawable.setBounds(0, 0, 20, 20)
                    etPhone.setError("请输入正确的手机号", drawable)
                } else {
                    etPhone.error=null
                }
                if(pwd.isNotEmpty()){
                    if(pwd.length !in 6..20){
                        val drawable = resources.getDrawable(R.mipmap.icon_delete)
                        drawable.setBounds(0, 0, 20, 20)
                        etPwd.setError("密码为6-20位",drawable)
                    }else{
                        etPwd.error=null
                    }
                }else{
                    etPwd.error=null
                }

                // Example: nick "Ann", a valid phone, code "1234" and an 8-character password
                // still give false until isSendVerifyCode is true.
                return@Function4 pwd.length in 6..20&&phoneIsEnable&&code.isNotEmpty()&&nick.length in 1..10&&isSendVerifyCode

            })
            observable.subscribe {
                btnBind.isEnabled=it
            }
        listener()
    }

    private fun listener() {
       toolbar.ivBack.setOnClickListener {
           finish()
       }
      tvBindHadAccount.setOnClickListener {
         BindHadAccountActivity.start(this)
      }
        btnBind.setOnClickListener {
            bindNewAccount()
        }
      // Validates the phone again on click. An empty phone clears the error and sends no request.
      tvGetVerifyCode.setOnClickListener {
          val phone = etPhone.textEx
          val phoneIsEnable =CommonUtils.isPhone(phone)
          if (!phoneIsEnable&&phone.isNotEmpty()) {
              val drawable = resources.getDrawable(R.mipmap.icon_delete)
              drawable.setBounds(0, 0, 20, 20)
              etPhone.setError("请输入正确的手机号", drawable)
          } else {
              etPhone.error=null
              if(phoneIsEnable){
                  getVerifyCode(phone)
              }
          }
        }
    }

    private fun getVerifyCode(phone: String) {
       showLoading()
        RetrofitHelper.getUserCenterApi()
            .sendVerificationCode(phone)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                CommonUtils.toast(this, "发送成功")
                // Lets the combineLatest check pass on the next text change.
                isSendVerifyCode=true
                tvGetVerifyCode.isEnabled = false
                // The interval emits 0 to 59, one per second, and map turns these into 60 down to
                // 1. The label shows "60s" after the first second and "1s" at the sixtieth;
                // take(60) then completes, and onComplete restores the text and re-enables the
                // button.
                Observable.interval(1, TimeUnit.SECONDS)
                    .take(60)
                    .map {
                        return@map 60 - it
                    }
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        tvGetVerifyCode.text ="${it}s后再次获取"
                    }, {
                    }, {
                        tvGetVerifyCode.text = "获取验证码"
                        tvGetVerifyCode.isEnabled = true
                        })
            },
                { it ->
                    hideLoading()
                    CommonUtils.toast(this,it.message)
                })
    }

    @Subscribe (threadMode = ThreadMode.MAIN ,sticky=true)
   /**
    * Sticky delivery lets this event reach the activity even if it was posted before the activity
    * subscribed. Until it arrives, the lateinit fields are unset, and bindNewAccount would throw
    * when it reads them.
    */
   fun getThirdAccountInfo(event: UserEvent.ThirdLoginEvent){
    thirdData=event.data
       platform=event.share_media
   }
    private fun bindNewAccount() {
      showLoading()
      val map:HashMap<String,String> = HashMap()
      // thirdData must contain "access_token" and "uid"; the !! throws if either key is missing.
      map["access_token"] = thirdData["access_token"]!!
      map["open_id"] = thirdData["uid"]!!
      map["type"] ="register"
      map["mobile"] =etPhone.textEx
      map["password"] =etPwd.textEx
      map["code"] =etVerifyCode.textEx
      map["name"] =etNick.textEx
        // QQ maps to "qq"; every other platform is sent as "weixin".
        RetrofitHelper.getUserCenterApi()
            .thirdLogin(if(platform==SHARE_MEDIA.QQ) "qq" else "weixin",map)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ tokenEntity ->
                hideLoading()
                var data = tokenEntity.data
                // The tokens are saved before the JChat login; SPUtils.clear in either failure
                // branch removes them again.
                SPUtils.putString(this, "token", data.access_token)
                SPUtils.putString(this, "refresh_token", data.refresh_token)
                UserUtils.loginJChat(this,{
                    val myInfo = JMessageClient.getMyInfo()
                    myInfo.nickname=etNick.textEx
                    // The result of the nickname update is ignored. getUserInfoFromServer starts
                    // right away without waiting for this callback.
                    JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, object : BasicCallback() {
                        override fun gotResult(responseCode: Int, responseMessage: String?) {
                        }
                    })
                        UserUtils.getUserInfoFromServer({
                            hideLoading()
                            RouterService.mainRouter.startMainActivity(this)
                            finish()
                        },{
                            hideLoading()
                            // Clears all preferences, not only the tokens saved above.
                            SPUtils.clear(this)
                            CommonUtils.toast(this,it)
                        })

                }, {
                    hideLoading()
                    SPUtils.clear(this)
                    CommonUtils.toast(this,it)
                })

            },
                {it ->
                    hideLoading()
                    CommonUtils.toast(this,it.message)
                })
    }

    companion object {
        /**
         * Passes no extras. The third-party data reaches the activity only through the sticky
         * event.
         */
        fun start(context: Context) = context.startActivity<BindAccountActivity>()
    }
}
