/*
 * Binds a third-party login to an existing phone-and-password account. A sticky ThirdLoginEvent
 * supplies the third-party token, uid and platform. initView enables the bind button only for a
 * valid phone and a password of suitable length. bindAccout sends both sets of credentials to
 * thirdLogin, stores the returned tokens, then logs into chat and loads the profile before opening
 * the main screen; the event must arrive before the button is pressed, since both fields it fills
 * are lateinit.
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
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_bind_had_account.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class BindHadAccountActivity:BaseActivity(){
    override fun setLayoutId(): Int =R.layout.activity_bind_had_account
    private lateinit var observablePhone:Observable<CharSequence>
    private lateinit var observablePassword:Observable<CharSequence>
    private lateinit var thirdData:Map<String,String>
    private lateinit var platform: SHARE_MEDIA
    companion object {
        fun start(context: Context) {
            context.startActivity<BindHadAccountActivity>()
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        //toolbar
        toolbar.ivBack.setOnClickListener({
            finish()
        })


        // skip(1, SECONDS) drops the phone field's emissions during the first second, including
        // its initial text, so combineLatest stays silent and the button keeps its layout state
        // until the phone changes after that.
        observablePhone=RxTextView.textChanges(etPhone).skip(1, TimeUnit.SECONDS)
        observablePassword=RxTextView.textChanges(etPwd)
        Observable.combineLatest(observablePhone,observablePassword, BiFunction<CharSequence, CharSequence, Boolean> {
            t1, t2 ->
            val isPhoneNumber=CommonUtils.isPhone(t1.toString())
            if (isPhoneNumber||t1.isEmpty()){
                etPhone.error=null
            }
            // Password length must be 6 to 19 inclusive: with a valid phone, "12345" keeps the
            // button disabled and "123456" enables it. The phone error is only cleared here, never
            // set.
            isPhoneNumber&&t2.length in 6..19
        }).subscribe {
            btnBind.isEnabled=it
        }
        btnBind.setOnClickListener { bindAccout() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun getThirdAccountInfo(event:UserEvent.ThirdLoginEvent){
        thirdData=event.data
        platform=event.share_media
    }

    private fun bindAccout(){
        showLoading()
        val map= hashMapOf<String,String>()
        // The !! calls need the event map to hold "access_token" and "uid"; a missing key throws
        // before any request is sent, with loading already shown.
        map["access_token"]=thirdData["access_token"]!!
        map["open_id"]=thirdData["uid"]!!
        map["type"]="bind"
        map["mobile"]=etPhone.textEx
        map["password"]=etPwd.textEx

        // QQ maps to "qq" and any other platform to "weixin".
        RetrofitHelper.getUserCenterApi().thirdLogin(if (platform== SHARE_MEDIA.QQ)"qq" else "weixin",map)
            .subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                //保存token
                SPUtils.putString(this, "token", it.data.access_token)
                SPUtils.putString(this, "refresh_token", it.data.refresh_token)
                // Tokens are saved before the chat login and profile fetch, so if either later
                // step fails, SPUtils.clear wipes the stored preferences.
                UserUtils.loginJChat(this,success = {
                    UserUtils.getUserInfoFromServer(success = {
                        hideLoading()
                        RouterService.mainRouter.startMainActivity(this)
                        this@BindHadAccountActivity.finish()
                    },fail = {
                        hideLoading()
                        SPUtils.clear(this)
                        CommonUtils.toast(this,it)
                    })
                },fail = {
                    hideLoading()
                    SPUtils.clear(this)
                    CommonUtils.toast(this,it)
                })
            },{
                hideLoading()
                CommonUtils.toast(this,it.message)

            })
    }
}
