package com.rallavik.app.common.api

import com.rallavik.app.common.entity.CollegeEntity
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CourseEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.InviteCodeEntity
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.TokenEntity
import com.rallavik.app.common.entity.UserInfoEntity
import com.rallavik.app.common.entity.community.CommunityListEntity
import com.rallavik.app.common.entity.usercenter.AboutUsEntity
import com.rallavik.app.common.entity.usercenter.AwardConfigEntity
import com.rallavik.app.common.entity.usercenter.AwardEntity
import com.rallavik.app.common.entity.usercenter.AwardListEntity
import com.rallavik.app.common.entity.usercenter.CheckInEntity
import com.rallavik.app.common.entity.usercenter.CheckInSuccessEntity
import com.rallavik.app.common.entity.usercenter.CouponEntity
import com.rallavik.app.common.entity.usercenter.CouponListEntity
import com.rallavik.app.common.entity.usercenter.InviteFriendEntity
import com.rallavik.app.common.entity.usercenter.JChatEntity
import com.rallavik.app.common.entity.usercenter.OrderEntity
import com.rallavik.app.common.entity.usercenter.PartnerApplyEntity
import com.rallavik.app.common.entity.usercenter.PartnerEntity
import com.rallavik.app.common.entity.usercenter.RuleConfigEntity
import com.rallavik.app.common.entity.usercenter.ScoreEntity
import com.rallavik.app.common.entity.usercenter.ShangXueMoneyDetailListEntity
import com.rallavik.app.common.entity.usercenter.UploadUserAvatarEntity
import com.rallavik.app.common.entity.usercenter.WithdrawEntity

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 用户中心相关接口
 */
interface UserCenterApi {
    /******************************************用户相关*********************************************/

    /**
     * 获取用户信息
     */
    @GET("api/user/info")
    fun getUserInfo(): Observable<UserInfoEntity>

    /**
     * 更新用户属性
     */
    @POST("api/user/update")
    fun updateUserInfo(@QueryMap map: HashMap<String, String>): Observable<EmptyEntity>

    /**
     * 上传头像
     */
    @POST("api/upload")
    fun uploadUserAvatar(@Body body: RequestBody): Observable<UploadUserAvatarEntity>

    /**
     * 意见反馈
     */
    @POST("api/user/advice")
    fun feedback(@Body body: RequestBody): Observable<EmptyEntity>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("api/user/password-change")
    fun changePwd(@Field("old_password") old_password: String, @Field("new_password") new_password: String): Observable<EmptyEntity>


    /**
     * 绑定手机
     */
    @FormUrlEncoded
    @POST("api/user/mobile-bind")
    fun bindPhone(@Field("mobile") mobile: String, @Field("code") code: String): Observable<EmptyEntity>

    /**
     * 绑定第三方账号
     */
    @FormUrlEncoded
    @POST("api/user/social-bind")
    fun bindThirdAccount(@Field("access_token") access_token: String, @Field("open_id") open_id: String, @Field("type") type: String): Observable<EmptyEntity>

    /**
     * 解绑第三方账号
     */
    @POST("api/user/social-unbind")
    fun unBindThirdAccount(@Query("type") type: String): Observable<EmptyEntity>

    /**
     * 身份证验证
     */
    @FormUrlEncoded
    @POST("api/user/id-verify")
    fun idCardVerify(@Field("id_name") id_name: String, @Field("id_card") id_card: String): Observable<EmptyEntity>

    /**
     * 合伙人信息
     */
    @GET("api/partner-info")
    fun getPartnerInfo(): Observable<PartnerEntity>

    /**
     * 获取收藏的社区列表
     */
    @GET("api/user/favorite")
    fun getCommunityCollection(@Query("page") page: Int, @Query("item_type") item_type: String = "topic"): Observable<CommunityListEntity>

    /**
     * 获取收藏的培训课程列表
     */
    @GET("api/user/favorite")
    fun getTrainCollection(@Query("page") page: Int, @Query("item_type") item_type: String = "course"): Observable<CourseEntity>

    /**
     * 获取收藏的直播列表
     */
    @GET("api/user/favorite")
    fun getLiveCollection(@Query("page") page: Int, @Query("item_type") item_type: String = "live"): Observable<LiveEntity>

    /**
     * 获取收藏的专业列表
     */
    @GET("api/user/favorite")
    fun getSpecialtyCollection(@Query("page") page: Int, @Query("item_type") item_type: String = "specialty"): Observable<MajorEntity>

    /**
     * 获取收藏的学校列表
     */
    @GET("api/user/favorite")
    fun getSchoolCollection(@Query("page") page: Int, @Query("item_type") item_type: String = "college"): Observable<CollegeEntity>

    /**
     * 获取专家信息
     */
    @GET("api/specialist/{id}")
    fun getSpecialistDetail(@Path("id") id: String): Observable<CommonEntity<SpecialistBean>>

    /**
     * 咨询评价
     */
    @POST("api/user/specialist-consult-comment")
    fun access(@Query("specialist_id") specialist_id: String, @Query("content") content: String): Observable<EmptyEntity>

    /**
     * 结束咨询
     */
    @POST("api/user/specialist-consult-finished")
    fun chatFinish(@Query("specialist_id") specialist_id: String): Observable<EmptyEntity>

    /**
     * 获取对外信息
     */
    @GET("api/user/jmessage-info")
    fun getJChatAccount(): Observable<JChatEntity>

    /**
     * 通过用户ID获取极光账号
     */
    @GET("api/user/jmessage-user/{userId}")
    fun getJChatIdByUserId(@Path("userId") userId: String): Observable<JChatEntity>

    /******************************************邀请好友*********************************************/

    /**
     * 获取邀请好友列表
     */
    @GET("api/subordinate")
    fun getInviteFriendList(@Query("page") page: Int): Observable<InviteFriendEntity>

    /**
     * 生成邀请码
     */
    @GET("api/user/invite-code")
    fun getInviteCode(): Observable<InviteCodeEntity>

    /******************************************签到&积分*********************************************/

    /**
     *  获取签到状态
     */
    @GET("api/user/checkin-status")
    fun getCheckInStatus(): Observable<CheckInEntity>

    /**
     *  签到
     */
    @POST("api/user/checkin")
    fun checkIn(): Observable<CheckInSuccessEntity>

    /**
     * 积分转现
     */
    @FormUrlEncoded
    @POST("api/user/score-award")
    fun scoreToAward(@Field("count") count: Int): Observable<EmptyEntity>

    /**
     * 积分记录
     */
    @GET("api/user/score")
    fun getCheckInList(@QueryMap map: HashMap<String, String>): Observable<ScoreEntity>

    /******************************************奖品&兑换*********************************************/

    /**
     * 发起抽奖
     */
    @POST("api/user/award")
    fun award(): Observable<AwardEntity>

    /**
     * 兑换-商城
     */
    @FormUrlEncoded
    @POST("api/user/exchange")
    fun exchange(@Field("award_id") award_id: String): Observable<EmptyEntity>

    /**
     * 兑换-实物
     */
    @FormUrlEncoded
    @POST("api/user/exchange")
    fun exchange(@Field("award_id") award_id: String, @Field("name") name: String, @Field("phone") phone: String, @Field("address") address: String): Observable<EmptyEntity>

    /**
     * 领取记录
     */
    @GET("api/user/award")
    fun getAwardList(@Query("page") page: Int): Observable<AwardListEntity>

    /**
     * 获取抽奖设置列表
     */
    @GET("api/award")
    fun getAwardConfig(): Observable<AwardConfigEntity>

    /******************************************优惠券*********************************************/

    /**
     * 获取规则配置说明
     */
    @GET("api/get-config")
    fun getConfig(@Query("name") name: String): Observable<RuleConfigEntity>

    /**
     * 我的优惠券
     */
    @GET("api/user/coupon")
    fun getCouponList(@Query("page") page: Int, @Query("filter") filter: String): Observable<CouponListEntity>

    /**
     * 获取优惠券详情
     */
    @GET("api/user/coupon/{couponId}")
    fun getCouponDetail(@Path("couponId") couponId: String): Observable<CouponEntity>

    /******************************************商学币*********************************************/

    /**
     * 商学币明细
     */
    @GET("api/coins-list")
    fun getCoinsList(@Query("page") page: Int): Observable<ShangXueMoneyDetailListEntity>

    /**
     *  商学币提现说明
     */
    @GET("api/coins-info")
    fun getWithdrawInfo(): Observable<WithdrawEntity>

    /**
     * 商学币提现
     */
    @POST("api/coins-apply")
    fun withdraw(@QueryMap map: HashMap<String, String>): Observable<EmptyEntity>

    /******************************************订单*********************************************/

    /**
     * 我的订单
     */
    @GET("api/user/order")
    fun getOrderList(@Query("page") page: Int): Observable<OrderEntity>

    /******************************************合伙人*********************************************/

    /*
    申请合伙人
     */
    @POST("api/partner-apply")
    fun partnerApply(@Body body: RequestBody): Observable<EmptyEntity>

    /*
    合伙人申请列表
     */
    @GET("api/partner-apply")
    fun getPartnerApplyList(@Query("page") page: Int): Observable<PartnerApplyEntity>

    /******************************************商家入驻*********************************************/

    /*
    申请商家入驻
     */
    @POST("api/merchant-apply")
    fun merchantApply(@Body body: RequestBody): Observable<EmptyEntity>

    /******************************************账号相关*********************************************/

    /**
     * 获取关于我们信息
     */
    @GET("api/app-info")
    fun getAboutUsInfo(@Query("type") type: String): Observable<AboutUsEntity>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("api/register")
    fun reg(@Field("name") name: String, @Field("mobile") phone: String, @Field("password") pwd: String, @Field("code") code: String): Observable<EmptyEntity>

    /**
     * 验证码
     */
    @GET("api/sms")
    fun sendVerificationCode(@Query("mobile") mobile: String): Observable<EmptyEntity>

    /**
     * 手机登陆
     */
    @FormUrlEncoded
    @POST("api/login")
    fun login(@Field("mobile") phone: String, @Field("password") pwd: String): Observable<TokenEntity>

    /**
     * 第三方登录
     */
    @POST("api/socials/{platform}/authorizations")
    fun thirdLogin(@Path("platform") platform: String, @QueryMap map: HashMap<String, String>): Observable<TokenEntity>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("api/password-reset")
    fun forgetPwd(@Field("mobile") phone: String, @Field("password") pwd: String, @Field("code") code: String): Observable<EmptyEntity>

    /******************************************合伙人升级*********************************************/
    /*
    发起升级申请，直接升级
     */
    @PUT("api/partner-upgrade")
    fun partnerUpgrade(): Observable<EmptyEntity>

    /******************************************课程&直播*********************************************/
    /**
     * 发表课程评价
     */
    @POST("api/course-comments")
    fun commitOrderEvaluate(@QueryMap paramsMap: Map<String, String>): Observable<EmptyEntity>
}
