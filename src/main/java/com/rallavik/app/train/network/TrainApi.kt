/*
 * Declares the training endpoints as a Retrofit interface whose methods all return RxJava
 * Observables. Ids are placed into the path and single values are sent as query parameters. Map
 * arguments expand into one query parameter per entry. Both order submit methods post to the same
 * path and send their fields in the query string, not in a request body.
 */
package com.rallavik.app.train.network

import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.CourseDetailListBean
import com.rallavik.app.common.entity.CourseEvaluateBean
import com.rallavik.app.common.entity.CourseListEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.OrganizationDetailEntity
import com.rallavik.app.common.entity.OrganizationListEntity
import com.rallavik.app.common.entity.PayData

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/*
 * 文件：TrainApi.kt
 * 描述：培训接口API
 */
interface TrainApi {
    /**
     * Course categories, which the home page loads as its icons.
     */
    @GET(value = "api/course-type")
    fun getCourseIcon(): Observable<IconEntity>

    /*机构*/
    @GET(value = "api/merchant")
    fun getOrganizationList(@QueryMap paramsMap: Map<String, String>): Observable<OrganizationListEntity>


    @GET("api/merchant/{id}")
    fun getOrganizationDetail(@Path("id") id: Int): Observable<OrganizationDetailEntity>

    @GET("api/merchant-courses/{id}")
    fun getOrganizationCourse(@Path("id") id: Int): Observable<CourseListEntity<CourseDetailListBean>>

    /**
     * Claiming a coupon is a POST whose only input is coupon_id, sent in the query string.
     */
    @POST(value = "api/user/coupon")
    fun getCoupon(@Query("coupon_id") coupon_id: String): Observable<EmptyEntity>


    /*课程*/
    @GET(value = "api/course")
    fun getCourseList(@QueryMap paramsMap: Map<String, String>): Observable<CommonListEntity<CourseBean>>

    @GET("api/course/{id}")
    fun getCourseDetail(@Path("id") id: Int): Observable<CommonEntity<CourseBean>>

    @POST(value = "api/user/order-app")
    fun commitCourseOrder(@QueryMap paramsMap: Map<String,String>): Observable<CommonEntity<PayData>>

    @POST(value = "api/user/order-app")
    fun commitCourseOrderV2(@QueryMap paramsMap: Map<String,String>): Observable<CommonEntity<PayData>>

    /**
     * The course id goes in the path and the page number in the query, so each call returns one
     * page of comments.
     */
    @GET("api/course-comments/{id}")
    fun getCourseEvaluateList(@Path("id") id: Int, @Query("page")page: Int): Observable<CommonListEntity<CourseEvaluateBean>>
}
