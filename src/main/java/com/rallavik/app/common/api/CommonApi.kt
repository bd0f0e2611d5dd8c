/*
 * Declares the Retrofit endpoints shared across features: icons and user info, a config value
 * looked up by name, banners by type, the coupon list, favorites, official notices, and creating a
 * specialist consult order. Each method returns an RxJava Observable, and its request runs when
 * that Observable is subscribed to. The coupon and order calls take a free-form map, so every key
 * and value becomes a query parameter as given. The favorite calls send item_type and item_id as
 * query parameters on a POST, while CommunityApi calls the same paths with form fields.
 */
package com.rallavik.app.common.api

import com.rallavik.app.common.entity.BannerEntity
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.ConfigBean
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.NoticeBean
import com.rallavik.app.common.entity.OfficailNoticeEntity
import com.rallavik.app.common.entity.PayData
import com.rallavik.app.common.entity.UserInfoEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * <pre>
 *     desc   : 公共业务的 api
 * </pre>
 */
interface CommonApi {

    /**
     * Relative paths like this one resolve against the base URL that CommonApiHelper passes to
     * RetrofitHelper.createApi.
     */
    @GET("api/icons")
    fun getIcon(): Observable<IconEntity>

    /**
     * Returns UserInfoEntity directly rather than through the CommonEntity wrapper that the
     * config, notice-detail and order calls use.
     */
    @GET("api/user/info")
    fun getUserInfo(): Observable<UserInfoEntity>

    /**
     * 获取积分兑换率
     */
    @GET("api/get-config")
    fun getScoreDiscountRate(
        @Query("name") name: String
    ): Observable<CommonEntity<ConfigBean>>

    /**
     * 获取轮播图
     *
     * @param type 类型
     */
    @GET("api/banner")
    fun getBanner(
        @Query("type") type: String
    ): Observable<BannerEntity>

    // -------------- 优惠券部分 --------------

    /**
     * 获取优惠券列表
     */
    @GET("api/user/coupon")
    fun getUserCouponList(
        @QueryMap map: Map<String, String>
    ): Observable<CommonListEntity<CouponsBean>>

    // -------------- 收藏部分 --------------

    /**
     * 添加收藏
     */
    @POST("api/user/favorite")
    fun addCollect(
        @Query("item_type") itemType: String,
        @Query("item_id") itemId: String
    ): Observable<EmptyEntity>

    /**
     * 取消收藏
     */
    @POST("api/user/favorite/delete")
    fun cancelCollect(
        @Query("item_type") itemType: String,
        @Query("item_id") itemId: String
    ): Observable<EmptyEntity>

    // --------------首页部分------------------
    /**
     * 获取官方公告详情
     */
    @GET("api/officials/{id}")
    fun getOfficaialsDetail(@Path("id") id: Int): Observable<CommonEntity<NoticeBean>>

    //--------------我的消息部分---------------------

    /**
     * 获取官方公告
     */
    @GET("api/officials")
    fun getOfficials(
        @Query("tab") tab: String,
        @Query("page") page: Int
    ): Observable<OfficailNoticeEntity>

    //--------------购买服务 --------------------------------

    /**
     * 创建订单
     */
    @POST("api/user/specialist-consult-app")
    fun commitSpecialistConsultOrder(@QueryMap map: Map<String, String>)
            : Observable<CommonEntity<PayData>>
}
