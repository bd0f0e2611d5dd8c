/*
 * Shows the signed-in user's profile and lets each field be edited. initView reads the cached user
 * from UserUtils and setUserData fills the views, masking the ID card and phone. Text fields open
 * ModifyUserInfoActivity. An updateUserInfoEvent arriving over EventBus is forwarded to
 * updateUserInfo. An avatar goes from the picker through onActivityResult and uploadAvatar into
 * updateUserInfo. After the server accepts a change, updateUserInfo updates the views, the local
 * cache and, for nickname and gender, the JMessage profile. It then saves and posts
 * UserInfoChangeEvent, whose handler here re-renders everything from the cache.
 */
package com.rallavik.app.usercenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.dialogs.CancelOrOkDialog
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.PictureSelectorConfig
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.UserEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_user_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity:BaseActivity(){

    companion object {
        const val USER_INFO = "user_info"
        /**
         * Puts the bean into the extras as a Serializable under USER_INFO, so UserInfoBean must
         * implement Serializable.
         */
        fun start(context: Context,userInfo: UserInfoBean){
            var intent= Intent(context,UserInfoActivity::class.java)
            var bundle= Bundle()
            bundle.putSerializable(USER_INFO,userInfo)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned once in initView from the cache; the sex dialog reads its sex to choose the
     * preselected item.
     */
    private lateinit var  userInfo: UserInfoBean

    override fun setLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        userInfo = UserUtils.getUserInfo()
        setUserData(userInfo)
        listener()
    }

    private fun setUserData(userInfo: UserInfoBean){
        GlideUtil.loadCircleImage(this,userInfo.avatar,ivAvatar)
        tvNick.text=userInfo.name
        // Only a sex value of 1 shows male; 0 or any other value shows female.
        tvSex.text=if (userInfo.sex==1) "男" else "女"
        tvSchool.text=userInfo.highschool
        tvSign.text=userInfo.tags
        // Keeps the first and last characters and replaces every character between them with '*',
        // so "123456" becomes "1****6"; a null or empty ID shows nothing.
        var idNumber = if (userInfo.id_card.isNullOrEmpty()){
            ""
        }else{
            var temp=""
            temp+=userInfo.id_card!![0]
            userInfo.id_card?.forEachIndexed { index, _ ->
                if (index in 1..(userInfo.id_card!!.length-2)){
                    temp+= "*"
                }
            }
            temp+= userInfo.id_card?.get(userInfo.id_card!!.length-1)
            temp
        }
        tvIDCard.text=idNumber

        // Masking happens only for an 11-character mobile, where indices 3 to 6 become '*':
        // "13812345678" shows "138****5678". Any other length leaves the text empty.
        var phoneNumber=""
        if (!userInfo.mobile.isNullOrEmpty() && userInfo.mobile!!.length==11){
            userInfo.mobile!!.forEachIndexed { i, c ->
                phoneNumber += if (i in 3..6) "*" else c
            }
        }
        // The masked number appears only when mobile_bind is 1; otherwise the row shows a prompt
        // to bind a phone.
        if (userInfo.mobile_bind==1){
            tvPhone.text=phoneNumber
        }else{
            tvPhone.text="绑定手机号"
        }
        tvEmail.text=if (userInfo.email.isNullOrEmpty()) "未绑定" else userInfo.email
    }

    private fun listener() {
        toolbar.ivBack.setOnClickListener {
            finish()
        }

        //选择头像
        clUserAvatar.setOnClickListener {
            // The chosen picture comes back through onActivityResult under
            // PictureConfig.CHOOSE_REQUEST.
            PictureSelectorConfig.initSingleConfig(this@UserInfoActivity)
        }

        //修改名字
        clNick.setOnClickListener {
            // Each row opens the same editor and tells it which field to edit with a type string.
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_NICK")
        }

        //修改学校
        clSchool.setOnClickListener {
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_SCHOOL")
        }

        //修改标签
        clSign.setOnClickListener {
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_SIGN")
        }

        //修改身份证
        clIDCard.setOnClickListener {
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_ID_CARD")
        }

        //修改手机号
        clPhone.setOnClickListener {
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_PHONE")
        }

        //修改密码
        clPwd.setOnClickListener {
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_PWD")
        }

        //修改邮箱
        clEmail.setOnClickListener {
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_EMAIL")
        }

        //绑定第三方账号
        clThirdAccount.setOnClickListener {
            ModifyUserInfoActivity.start(this@UserInfoActivity,"TYPE_THIRD_ACCOUNT")
        }

        //退出登录
        btnExit.setOnClickListener {
            // logout runs only when the user confirms with OK.
            CancelOrOkDialog(this@UserInfoActivity,"是否退出").setOnOKClickListener(object :CancelOrOkDialog.IClickListener{
                override fun onOkClickListener() {
                    logout()
                }
            }).show()
        }

        //设置性别
        clSex.setOnClickListener {
            // The list index is sent directly as the sex value, which works because sexArray puts
            // female at 0 and male at 1. Picking "男" at index 1 sends "1".
            MaterialDialog.Builder(this@UserInfoActivity)
                    .title("选择性别").items(sexArray)
                    .itemsCallbackSingleChoice(if (userInfo.sex==1) 1 else 0) { _, _, index, _ ->
                        updateUserInfo(UpdateUserState.SEX,index.toString())
                        true
                    }
                    .positiveText("确定").show()
        }
    }

    /**
     * Order must stay female then male so that indices match the sex codes used by setUserData and
     * the dialog preselection.
     */
    val sexArray = listOf("女","男")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picker results are ignored.
        if (resultCode== Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {//上传头像
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first selected item is used, and only when it was compressed; its
                    // compressPath is what gets uploaded.
                    if (selectList.size > 0) {
                        if (selectList[0].isCompressed){
                            uploadAvatar(selectList[0].compressPath)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the image as a multipart form part named "img" on the io scheduler, tied to the
     * activity lifecycle and passed through the global error handler. On success, the server's
     * path is sent as the new avatar value and its url is used for display. On failure, loading is
     * hidden and the error message is toasted.
     */
    private fun uploadAvatar(avatarUrl:String){
        showLoading()
        val file = File(avatarUrl)
        val builder= MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("img",file.name,
                RequestBody.create(MediaType.parse("image/*"),file))
        val requestBody = builder.build()

        RetrofitHelper.getUserCenterApi().uploadUserAvatar(requestBody)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe ({
                    //修改用户头像
                    updateUserInfo(UpdateUserState.AVATAR,it.result.path,it.result.url)
                    // The JMessage avatar is updated from the same local file alongside the server
                    // update, and its result is ignored.
                    JMessageClient.updateUserAvatar(file, object : BasicCallback(){
                        override fun gotResult(responseCode: Int, responseDesc: String?) {
                        }

                    })
                },{
                    hideLoading()
                    CommonUtils.toast(this,it.message)
                })

    }

    //修改用户信息
    private fun updateUserInfo(state:UpdateUserState,content:String,imgUrl:String=""){
        // The map holds exactly one entry, keyed by the server field that matches the state.
        val userInfoMap = HashMap<String,String>().apply {
            when(state){
                UpdateUserState.AVATAR->{
                    put("avatar",content)
                }
                UpdateUserState.NICK->{
                    put("name",content)
                }
                UpdateUserState.SEX->{
                    put("sex",content)
                }
                UpdateUserState.SCHOOL->{
                    put("highschool",content)
                }
                UpdateUserState.TAGS->{
                    put("tags",content)
                }
                UpdateUserState.EMAIL->{
                    put("email",content)
                }
                else->{ }
            }
        }
        // The local cache and views change only in the success branch, so a failed request leaves
        // them as they were.
        showLoading()
        RetrofitHelper.getUserCenterApi().updateUserInfo(userInfoMap)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe ({
                    hideLoading()
                    //修改本地用户信息
                    val localUserInfo = UserUtils.getUserInfo()
                    // Only nickname and gender are pushed to the JMessage profile; school, tags
                    // and email stay on the server and in the local cache.
                    val userInfo = JMessageClient.getMyInfo()
                    when(state){
                        UpdateUserState.AVATAR->{
                            GlideUtil.loadCircleImage(this,imgUrl,ivAvatar)
                            // The cache stores the display URL, not the path that was sent to the
                            // server.
                            localUserInfo.avatar=imgUrl
                        }
                        UpdateUserState.NICK->{
                            tvNick.text=content
                            localUserInfo.name=content
                            userInfo.nickname = content
                            JMessageClient.updateMyInfo(UserInfo.Field.nickname,userInfo,object :BasicCallback(){
                                override fun gotResult(responseCode: Int, responseDesc: String?) {
                                }
                            })
                        }
                        UpdateUserState.SEX->{
                            // content must parse as an integer here; the dialog always sends "0"
                            // or "1".
                            tvSex.text=if (content.toInt()==1) "男" else "女"
                            localUserInfo.sex = content.toInt()
                            if (content.toInt()==1){
                                userInfo.gender = UserInfo.Gender.male
                            }else{
                                userInfo.gender = UserInfo.Gender.female
                            }
                            JMessageClient.updateMyInfo(UserInfo.Field.gender,userInfo,object :BasicCallback(){
                                override fun gotResult(responseCode: Int, responseDesc: String?) {
                                }
                            })
                        }
                        UpdateUserState.SCHOOL->{
                            tvSchool.text=content
                            localUserInfo.highschool=content
                        }
                        UpdateUserState.TAGS->{
                            tvSign.text=content
                            localUserInfo.tags=content
                        }
                        UpdateUserState.EMAIL->{
                            tvEmail.text=content
                            localUserInfo.email=content
                        }
                    }
                    // Saving comes before the event is posted, so handlers that reread UserUtils
                    // see the new value.
                    localUserInfo.save()
                    //刷新UI
                    EventBus.getDefault().post(UserEvent.UserInfoChangeEvent())
                },{
                    hideLoading()
                    CommonUtils.toast(this,it.message)
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getModifyUserContent(event:UserEvent.updateUserInfoEvent){
        updateUserInfo(event.state,event.content)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfo(@Suppress("UNUSED_PARAMETER") event:UserEvent.UserInfoChangeEvent){
        setUserData(UserUtils.getUserInfo())
    }

    /**
     * Each value maps to one server field key in updateUserInfo and one view in its success
     * branch.
     */
    enum class UpdateUserState{
        AVATAR,NICK,SEX,SCHOOL,TAGS,EMAIL
    }
}
