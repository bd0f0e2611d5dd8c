/*
 * Runs a single screen that edits one profile setting, chosen by the TYPE extra passed to start.
 * initView stores that type, initData loads the stored user record and shapes the layout for it,
 * and only then does listener wire the clicks, because the handlers read both type and userInfo.
 * Nickname, signature, school and email are checked locally, sent back through an EventBus
 * UserEvent, and the screen closes. ID card, phone, password and QQ or WeChat binding instead call
 * the user-center API, with a loading indicator shown until the result arrives. Successful calls
 * update the stored user record and save it, and isSendVerifyCode, set once a code is sent, gates
 * the phone button.
 */
package com.rallavik.app.usercenter.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.dialogs.CancelOrOkDialog
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.UserEvent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_modify_user_info.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class ModifyUserInfoActivity : BaseActivity() {
    companion object {
        const val TYPE = "TYPE"
        const val TYPE_NICK = "TYPE_NICK"
        const val TYPE_SIGN = "TYPE_SIGN"
        const val TYPE_ID_CARD = "TYPE_ID_CARD"
        const val TYPE_THIRD_ACCOUNT = "TYPE_THIRD_ACCOUNT"
        const val TYPE_SCHOOL = "TYPE_SCHOOL"
        const val TYPE_EMAIL = "TYPE_EMAIL"
        const val TYPE_PHONE = "TYPE_PHONE"
        const val TYPE_PWD = "TYPE_PWD"

        /**
         * Opens the screen with the given mode under the TYPE extra. The mode should be one of the
         * TYPE_ constants above, since initData and the confirm button only react to those values.
         */
        fun start(context: Context, type: String) {
            context.startActivity<ModifyUserInfoActivity>(TYPE to type)
        }
    }

    /**
     * Set from the intent in initView before anything else reads it. A mode that matches no when
     * branch leaves the default layout and a confirm button that does nothing.
     */
    private lateinit var type: String
    /**
     * Loaded in initData. The bind, unbind and phone handlers change this same object and call
     * save on it, so the screen's labels and the stored record stay in step.
     */
    private lateinit var userInfo: UserInfoBean
    /**
     * These four are assigned only in the TYPE_PHONE or TYPE_PWD branch of initData, so reading
     * them under any other mode throws an uninitialized-property exception.
     */
    private lateinit var observableOriginalPwd: Observable<CharSequence>
    private lateinit var observableNewPwd: Observable<CharSequence>
    private lateinit var observablePhone: Observable<CharSequence>
    private lateinit var observableVerifyCode: Observable<CharSequence>
    /**
     * Becomes true once getVerifyCode succeeds and is never reset here. The phone form's enable
     * check reads it when it evaluates, so the change takes effect on the next text edit rather
     * than at once.
     */
    var isSendVerifyCode = false

    override fun setLayoutId() = R.layout.activity_modify_user_info

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before initData and listener, because both branch on type.
        type = intent.getStringExtra(TYPE)
        initData()
        listener()
    }

    private fun listener() {
        toolbar.ivBack.setOnClickListener { finish() }
        // One confirm button serves every mode that uses the shared edit field, plus the ID-card
        // form. Phone and password have their own buttons, wired below.
        btnConfirm.setOnClickListener {
            when (type) {
                TYPE_NICK -> {
                    //昵称
                    val name = editText.textEx.trim().toString()
                    if (name.length < 1 || name.length > 10) {
                        CommonUtils.toast(this, "内容为1-10个字")
                    } else {
                        // Nothing is sent to the server here. The new value travels as an update
                        // event with the NICK state, and whoever receives that event must persist
                        // it.
                        EventBus.getDefault().post(
                                UserEvent.updateUserInfoEvent(
                                        UserInfoActivity.UpdateUserState.NICK,
                                        editText.textEx.trim().toString()
                                )
                        )
                        finish()
                    }
                }
                // Both modes share the same 4 to 25 character rule after trimming. Only the state
                // in the posted event differs: SCHOOL for the school mode and TAGS for the
                // signature.
                TYPE_SIGN, TYPE_SCHOOL -> {
                    //个性签名或学校名称
                    val description = editText.textEx.trim().toString()
                    if (description.length < 4 || description.length > 25) {
                        CommonUtils.toast(this, "内容为4-25个字")
                    } else {
                        EventBus.getDefault().post(
                                UserEvent.updateUserInfoEvent(
                                        if (type == TYPE_SCHOOL) {
                                            UserInfoActivity.UpdateUserState.SCHOOL
                                        } else {
                                            UserInfoActivity.UpdateUserState.TAGS
                                        }, editText.textEx.trim().toString()
                                )
                        )
                        finish()
                    }
                }
                TYPE_EMAIL -> {
                    //邮箱
                    val emailStr = editText.textEx
                    if (emailStr.trim().toString().length >= 6) {
                        EventBus.getDefault().post(
                                UserEvent.updateUserInfoEvent(
                                        UserInfoActivity.UpdateUserState.EMAIL,
                                        editText.textEx.trim().toString()
                                )
                        )
                        finish()
                    } else {
                        CommonUtils.toast(this, "请输入正确的邮箱")
                    }
                }
                TYPE_ID_CARD -> {
                    //身份证
                    val name = etName.text.trim().toString()
                    val idCard = etIDCard.text.trim().toString()
                    // Requires a non-empty name and an ID number whose trimmed length is in 15..18
                    // inclusive, so 15, 16, 17 and 18 characters all reach bindIDCard.
                    if (name.isNotEmpty() && (idCard.length in 15..18)) {
                        bindIDCard(name, idCard)
                    } else {
                        CommonUtils.toast(this, "请输入信息")
                    }
                }
            }
        }

        //绑定qq
        clQQ.setOnClickListener {
            // A non-empty stored QQ openid means the account is bound, so a click offers to unbind
            // after confirmation. An empty or null openid starts the platform login, whose result
            // arrives in umAuthListener.
            if (userInfo.qq_openid != null && userInfo.qq_openid.isNotEmpty()) {
                CancelOrOkDialog(this@ModifyUserInfoActivity, "确认解绑")
                        .setOnOKClickListener(object : CancelOrOkDialog.IClickListener {
                            override fun onOkClickListener() {
                                unBindThirdAccount("qq")
                            }
                        })
                        .show()
            } else {
                // getPlatformInfo runs the platform login, and every outcome (start, complete,
                // error, cancel) is reported to umAuthListener.
                UMShareAPI.get(this@ModifyUserInfoActivity)
                        .getPlatformInfo(
                                this@ModifyUserInfoActivity,
                                SHARE_MEDIA.QQ,
                                umAuthListener
                        )
            }
        }
        //绑定微信
        clWeChat.setOnClickListener {
            // Same decision as for QQ. The unbind call here passes "wechat", and
            // unBindThirdAccount treats any value other than "qq" as WeChat.
            if (userInfo.weixin_openid != null && userInfo.weixin_openid.isNotEmpty()) {
                CancelOrOkDialog(this@ModifyUserInfoActivity, "确认解绑")
                        .setOnOKClickListener(object : CancelOrOkDialog.IClickListener {
                            override fun onOkClickListener() {
                                unBindThirdAccount("wechat")
                            }
                        })
                        .show()
            } else {
                UMShareAPI.get(this@ModifyUserInfoActivity)
                        .getPlatformInfo(
                                this@ModifyUserInfoActivity,
                                SHARE_MEDIA.WEIXIN,
                                umAuthListener
                        )
            }
        }

        //获取验证码
        tvGetVerifyCode.setOnClickListener {
            // Only the raw length is checked here, so any 11-character input sends the request.
            // CommonUtils.isPhone is applied only in the enable check for the bind button.
            if (etPhone.textEx.length == 11) {
                getVerifyCode(etPhone.textEx)
            } else {
                CommonUtils.toast(this, "请输入手机号码")
            }
        }

        //绑定手机号
        btnChangePhone.setOnClickListener {
            bindPhone()
        }

        //修改密码
        btnPwdChange.setOnClickListener {
            changePwd()
        }
    }

    /**
     * Reads the stored user record first, because the third-party and phone branches choose their
     * labels from it.
     */
    private fun initData() {
        userInfo = UserUtils.getUserInfo()
        when (type) {
            TYPE_NICK -> {
                toolbar.tvTitle.text = "修改昵称"
                editText.hint = "请输入昵称"
                tvDescription.text = "昵称1-10字"
            }
            TYPE_SIGN -> {
                toolbar.tvTitle.text = "个性签名"
                editText.hint = "我的签名..."
                tvDescription.text = "个性签名4-25字"
            }
            TYPE_ID_CARD -> {
                toolbar.tvTitle.text = "身份证"
                // INVISIBLE rather than GONE keeps the shared field's space in the layout while
                // the name and ID-card rows are shown.
                editText.visibility = View.INVISIBLE
                tvDescription.visibility = View.INVISIBLE
                clName.visibility = View.VISIBLE
                clIDCard.visibility = View.VISIBLE
            }
            TYPE_THIRD_ACCOUNT -> {
                toolbar.tvTitle.text = "第三方账号"
                // Hides the shared edit area; the QQ and WeChat rows take its place. Each row is
                // labelled bound or unbound according to whether its stored openid is non-empty.
                clNormal.visibility = View.GONE
                if (userInfo.qq_openid != null && userInfo.qq_openid.isNotEmpty()) {
                    tvQQIsBind.text = "已绑定"
                    tvQQIsBind.setTextColor(resources.getColor(R.color.color_333333))
                    ivQQIsBind.visibility = View.VISIBLE
                } else {
                    tvQQIsBind.text = "未绑定"
                    tvQQIsBind.setTextColor(resources.getColor(R.color.color_888888))
                    ivQQIsBind.visibility = View.GONE
                }
                if (userInfo.weixin_openid != null && userInfo.weixin_openid.isNotEmpty()) {
                    tvWeChatIsBind.text = "已绑定"
                    tvWeChatIsBind.setTextColor(resources.getColor(R.color.color_333333))
                    ivWeChatIsBind.visibility = View.VISIBLE
                } else {
                    tvWeChatIsBind.text = "未绑定"
                    tvWeChatIsBind.setTextColor(resources.getColor(R.color.color_888888))
                    ivWeChatIsBind.visibility = View.GONE
                }
                clQQ.visibility = View.VISIBLE
                clWeChat.visibility = View.VISIBLE
            }
            TYPE_SCHOOL -> {
                toolbar.tvTitle.text = "学校名称"
                editText.hint = "请输入学校名称"
                tvDescription.text = "学校名称4-25字"
            }
            TYPE_EMAIL -> {
                toolbar.tvTitle.text = "邮箱"
                editText.hint = "请输入邮箱"
                tvDescription.visibility = View.INVISIBLE
            }
            TYPE_PHONE -> {
                // mobile_bind equal to 1 means a phone is already bound, so the same form is
                // titled as a change rather than a first binding.
                if (userInfo.mobile_bind == 1) {
                    toolbar.tvTitle.text = "更换手机号"
                    btnChangePhone.text = "更换手机号"
                } else {
                    toolbar.tvTitle.text = "绑定手机号"
                    btnChangePhone.text = "绑定手机号"
                }
                clNormal.visibility = View.GONE
                clPhone.visibility = View.VISIBLE
                // textChanges emits the current text on subscription. Skipping by a time span
                // drops every emission in the first second, so combineLatest produces nothing
                // until the phone field changes after that second.
                observablePhone =
                        RxTextView.textChanges(etPhone)
                                .skip(1, TimeUnit.SECONDS)
                observableVerifyCode = RxTextView.textChanges(etVerifyCode)

                // Emits only after both sources have emitted, then on every change of either. For
                // example, if isPhone accepts "13800000000", code "123456" with a code already
                // sent gives true, while the same input before sending gives false.
                val combineLatest: Observable<Boolean> =
                        Observable.combineLatest(
                                observablePhone,
                                observableVerifyCode,
                                BiFunction { phone: CharSequence, verifyCode: CharSequence ->
                                    val isPhone = CommonUtils.isPhone(phone.toString())
                                    return@BiFunction verifyCode.isNotBlank() && isPhone && isSendVerifyCode
                                })
                // Each emitted Boolean is written straight to the button's enabled flag. Until the
                // first emission, the button keeps whatever enabled state the layout gave it.
                combineLatest.subscribe { aBoolean -> btnChangePhone.isEnabled = aBoolean }
            }
            TYPE_PWD -> {
                toolbar.tvTitle.text = "修改密码"
                clNormal.visibility = View.GONE
                clPwd.visibility = View.VISIBLE
                // Uses the same one-second skip as the phone field, so the password button changes
                // state only after the original-password field is edited past that first second.
                observableOriginalPwd =
                        RxTextView.textChanges(etOriginalPwd)
                                .skip(
                                        1,
                                        TimeUnit.SECONDS
                                )
                observableNewPwd = RxTextView.textChanges(etNewPwd)

                val combineLatest: Observable<Boolean> =
                        Observable.combineLatest(
                                observableOriginalPwd,
                                observableNewPwd,
                                BiFunction { originalPwd: CharSequence, newPwd: CharSequence ->
                                    return@BiFunction originalPwd.isNotBlank() && newPwd.isNotBlank()
                                }
                        )

                // The button is enabled only while both fields contain a non-blank character. No
                // length or match rule is applied before changePwd sends them.
                combineLatest.subscribe { aBoolean ->
                    btnPwdChange.isEnabled = aBoolean
                }
            }
        }
    }

    /**
     * Receives the QQ or WeChat login result started by the row clicks. The loading indicator
     * shown in onStart is hidden here on error or cancel; on success, bindThirdAccount takes over
     * and hides it when the server responds.
     */
    private val umAuthListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {
            showLoading()
        }

        override fun onComplete(
                platform: SHARE_MEDIA,
                action: Int,
                data: Map<String, String>
        ) {
            // data is the platform's user-info map, and bindThirdAccount reads its access_token
            // and uid entries.
            bindThirdAccount(platform, data)
        }

        override fun onError(
                platform: SHARE_MEDIA,
                action: Int,
                t: Throwable
        ) {
            hideLoading()
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            hideLoading()
            Toast.makeText(UMSLEnvelopeBuild.mContext, "取消了", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * On success, the name and ID number are written into a freshly loaded copy of the user
     * record, not the userInfo field, and saved. A UserInfoChangeEvent is then posted before the
     * screen closes. On failure, the error message is shown and the screen stays open.
     */
    private fun bindIDCard(name: String, idCard: String) {
        showLoading()
        RetrofitHelper.getUserCenterApi()
                .idCardVerify(name, idCard)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { entity ->
                            hideLoading()
                            CommonUtils.toast(this, "绑定成功")
                            val userInfo = UserUtils.getUserInfo()
                            userInfo.id_name = name
                            userInfo.id_card = idCard
                            userInfo.save()
                            EventBus.getDefault().post(UserEvent.UserInfoChangeEvent())
                            finish()
                        },
                        { e ->
                            hideLoading()
                            CommonUtils.toast(this, e.message)
                        })
    }

    /**
     * The auth map must hold access_token and uid, because the !! operators throw a
     * NullPointerException when either is missing. The platform is sent as "qq" for QQ and
     * "weixin" for anything else.
     */
    @SuppressLint("CheckResult")
    fun bindThirdAccount(
            platform: SHARE_MEDIA,
            data: Map<String, String>
    ) {
        showLoading()
        RetrofitHelper.getUserCenterApi()
                .bindThirdAccount(
                        data["access_token"]!!,
                        data["uid"]!!,
                        if (platform == SHARE_MEDIA.QQ) "qq" else "weixin"
                )
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { entity ->
                            hideLoading()
                            CommonUtils.toast(this, "绑定成功")
                            if (platform == SHARE_MEDIA.QQ) {
                                tvQQIsBind.text = "已绑定"
                                tvQQIsBind.setTextColor(resources.getColor(R.color.color_333333))
                                ivQQIsBind.visibility = View.VISIBLE
                                // Storing the uid as the openid is what flips the click handler's
                                // check, so the next tap on this row opens the unbind dialog
                                // instead of a login.
                                userInfo.qq_openid = data["uid"]
                            } else {
                                tvWeChatIsBind.text = "已绑定"
                                tvWeChatIsBind.setTextColor(resources.getColor(R.color.color_333333))
                                ivWeChatIsBind.visibility = View.VISIBLE
                                userInfo.weixin_openid = data["uid"]
                            }
                            userInfo.save()
                        },
                        { e ->
                            hideLoading()
                            CommonUtils.toast(this, e.message)
                        })
    }

    /**
     * Requests a verification code for the given number. On success it disables the request button
     * and runs a countdown on it until another request is allowed.
     */
    private fun getVerifyCode(phoneStr: String) {
        showLoading()
        RetrofitHelper.getUserCenterApi()
                .sendVerificationCode(phoneStr)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { entity ->
                            hideLoading()
                            CommonUtils.toast(this, "发送成功")
                            // Set only after the server accepts the request, so a failed send
                            // leaves the bind button's enable check false.
                            isSendVerifyCode = true
                            // interval ticks from 0 once per second, and take(60) stops after 60
                            // ticks. The map therefore shows 60 after the first second, 59 after
                            // the second and 1 after the sixtieth. On completion the label is
                            // restored and the button re-enabled; the error callback does nothing.
                            tvGetVerifyCode.isEnabled = false
                            // 60-second countdown before a new code can be requested
                            Observable.interval(
                                    1, TimeUnit.SECONDS
                            ).take(60)
                                    .map { seconds -> 60 - seconds }
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            { aLong ->
                                                tvGetVerifyCode.text = "${aLong}后再次获取"
                                            },
                                            {
                                            },
                                            {
                                                tvGetVerifyCode.text = "获取验证码"
                                                tvGetVerifyCode.isEnabled = true
                                            }
                                    )

                        },
                        { e ->
                            hideLoading()
                            CommonUtils.toast(this, e.message)
                        })
    }

    /**
     * Sends the field texts as they are, without trimming. On success it caches the number and
     * sets mobile_bind to 1, so the next visit shows the change wording, then saves and posts
     * UserInfoChangeEvent before finishing.
     */
    @SuppressLint("CheckResult")
    private fun bindPhone() {
        val phone = etPhone.textEx
        val code = etVerifyCode.textEx

        showLoading()
        RetrofitHelper.getUserCenterApi()
                .bindPhone(phone, code)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { entity ->
                            hideLoading()
                            CommonUtils.toast(this, "绑定成功")
                            userInfo.mobile = phone
                            userInfo.mobile_bind = 1
                            userInfo.save()
                            EventBus.getDefault().post(UserEvent.UserInfoChangeEvent())
                            finish()
                        },
                        { e ->
                            hideLoading()
                            CommonUtils.toast(this, e.message)
                        })
    }

    /**
     * Nothing about the password is stored locally. Success only shows a toast and closes the
     * screen, while a failure keeps it open and shows the error message.
     */
    @SuppressLint("CheckResult")
    private fun changePwd() {
        val originalPwd = etOriginalPwd.textEx
        val newPwd = etNewPwd.textEx
        showLoading()
        RetrofitHelper.getUserCenterApi()
                .changePwd(originalPwd, newPwd)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { entity ->
                            hideLoading()
                            CommonUtils.toast(this, "密码更改成功")
                            finish()
                        },
                        { e ->
                            hideLoading()
                            CommonUtils.toast(this, e.message)
                        })
    }

    /**
     * The type parameter shadows the screen-mode field. "qq" clears the QQ openid and any other
     * value clears the WeChat openid. Clearing it to an empty string makes that row's click
     * handler treat the account as unbound and start a fresh login next time.
     */
    @SuppressLint("CheckResult")
    fun unBindThirdAccount(type: String) {
        showLoading()
        RetrofitHelper.getUserCenterApi()
                .unBindThirdAccount(type)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { entity ->
                            hideLoading()
                            CommonUtils.toast(this, "解绑成功")
                            if (type == "qq") {
                                userInfo.qq_openid = ""
                                tvQQIsBind.text = "未绑定"
                                tvQQIsBind.setTextColor(resources.getColor(R.color.color_888888))
                                ivQQIsBind.visibility = View.GONE
                            } else {
                                userInfo.weixin_openid = ""
                                tvWeChatIsBind.text = "未绑定"
                                tvWeChatIsBind.setTextColor(resources.getColor(R.color.color_888888))
                                ivWeChatIsBind.visibility = View.GONE
                            }
                            userInfo.save()
                        },
                        { e ->
                            hideLoading()
                            CommonUtils.toast(this, e.message)
                        })
    }

}
