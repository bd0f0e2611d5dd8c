/*
 * Declares the HTTP endpoints for the gaokao features as a Retrofit interface: score lines and
 * their filters, college and major browsing, news, specialists and their reviews, favorites, live
 * courses, personality tests, smart school matching and application submission. Every method
 * returns an RxJava Observable of a response entity. Arguments reach the server as a single @Query
 * value, as a caller-built @QueryMap whose keys become query parameter names, as a @Path value
 * placed into the URL template, or as a raw @Body. Several paths are declared more than once with
 * different result types, so the method the caller picks decides how the same endpoint's response
 * is decoded.
 */
package com.rallavik.app.main.network

import com.rallavik.app.common.entity.CollegeEntity
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.main.entity.CollegScoreLineEntity
import com.rallavik.app.main.entity.CollegeDetailBanner
import com.rallavik.app.main.entity.CollegeDetailEntity
import com.rallavik.app.main.entity.CollegeFilterEntity
import com.rallavik.app.main.entity.CollegeHeatBean
import com.rallavik.app.main.entity.CollegeScoreLineFilter
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.EvaluateBean
import com.rallavik.app.main.entity.HollandTestResultBean
import com.rallavik.app.main.entity.MBTITestResultBean
import com.rallavik.app.main.entity.MajorDetailEntity
import com.rallavik.app.main.entity.MajorFilterEntity
import com.rallavik.app.main.entity.MajorNewsBean
import com.rallavik.app.main.entity.MajorNewsEntity
import com.rallavik.app.main.entity.MajorPaymentBean
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.entity.ProvinceEntity
import com.rallavik.app.main.entity.ScoreLineEntity
import com.rallavik.app.main.entity.TestTopicEntity
import com.rallavik.app.main.entity.VolunteerPathBean
import com.rallavik.app.main.entity.VolunteerResultBean
import com.rallavik.app.main.entity.v2.AdBean
import com.rallavik.app.main.entity.v2.BatchBean
import com.rallavik.app.main.entity.v2.CollegeScoreLine
import com.rallavik.app.main.entity.v2.EnrollmentBean
import com.rallavik.app.main.entity.v2.SmartMatchCollegeBean
import com.rallavik.app.main.entity.v2.SubjectTypeBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface GaoKaoApi {
    /**
     * 高考历年分数线
     */
    @GET("api/score-line")
    fun getScoreLine(@Query("type_id") typeId: String,
                     @Query("province_id") provinceId: String): Observable<ScoreLineEntity>

    @Deprecated("版本更迭、旧的api")
    @GET("api/score-line-filters")
    fun getScoreLineFilters(): Observable<ProvinceEntity>

    /**
     * Uses the same path as the deprecated method above, but sends province_id and decodes the
     * reply into a CommonListEntity of SubjectTypeBean instead of a ProvinceEntity.
     */
    @GET("api/score-line-filters")
    fun getScoreLineFiltersV2(@Query("province_id") provinceId: String): Observable<CommonListEntity<SubjectTypeBean>>

    /**
     * 志愿填报网址信息
     */
    @GET("api/intention-url")
    fun realVolunteerPath(): Observable<CommonListEntity<VolunteerPathBean>>

    /**
     * 模拟填报志愿
     */
    @POST("api/intention-apply")
    fun mockWriteVolunteer(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<VolunteerResultBean>>

    /**
     * 大学列表
     */
    @GET("api/college")
    fun getCollegeList(@QueryMap paramsMap: Map<String, String>): Observable<CollegeEntity>

    /**
     * 大学详情
     */
    @GET("api/college/{id}")
    fun getCollegeDetail(@Path("id") id: Int): Observable<CollegeDetailEntity>

    /**
     * 查询院校视频
     */
    @GET("api/college-video")
    fun getCollegeVideoList(@Query("college_id") collegeId: Int)
            : Observable<CollegeDetailBanner>

    /**
     * 大学专业列表(全量)
     */
    @GET("api/college-specialty")
    fun getCollegeMajorList(@QueryMap paramsMap: Map<String, String>): Observable<MajorEntity>

    /**
     * 大学专业简析列表
     */
    @GET("api/specialty")
    fun getMajorDetailList(@QueryMap paramsMap: Map<String, String>): Observable<MajorEntity>

    /**
     * 大学发展方向
     */
    @GET("api/area")
    fun getArea(@Query("parent_id") parentId: Int = 0): Observable<CommonListEntity<DirBean>>

    /**
     * 大学热度数组
     */
    @GET("api/college-applicants")
    fun getCollegeHeat(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<CollegeHeatBean>>

    /**
     * 大学历年录取分数线
     */
    @GET("api/college-score-line")
    fun getCollegeScoreLine(@QueryMap paramsMap: Map<String, String>)
            : Observable<CollegScoreLineEntity>

    /**
     * 院校筛选项: provinces, types and attrs of the college library's filters
     */
    @GET("api/college-filters")
    fun getCollegeFilters(): Observable<CollegeFilterEntity>

    /**
     * 院校录取分数线筛选项
     */
    @GET("api/college-score-line-filters")
    fun getCollegeScoreLineFilters()
            : Observable<CollegeScoreLineFilter>

    /**
     * Uses the same path as getCollegeScoreLineFilters, but passes the caller's query map and
     * decodes the reply as a generic DirBean list instead of a CollegeScoreLineFilter.
     */
    @GET("api/college-score-line-filters")
    fun getCollegeScoreLineFiltersV2(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<DirBean>>

    /**
     * 院校录取分数线
     */
    @GET("api/college-score-line")
    fun getCollegeScoreLineV2(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<CollegeScoreLine>>

    /**
     * 专业录取人数 招生计划
     */
    @GET("api/college-specialty-enrollment")
    fun getCollegeSpecialtyEnrollmentV2(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<EnrollmentBean>>

    /**
     * 大学录取分数线筛选项-省份
     */
    @GET("api/college-score-line-filters-p")
    fun getCollegeScoreLineFilterProvince(@Query("college_id") collegeId: Int)
            : Observable<CommonListEntity<DirBean>>

    /**
     * 大学录取分数线筛选项-招生类型
     */
    @GET("api/college-score-line-filters-l-t")
    fun getCollegeScoreLineFilterType(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<DirBean>>

    /**
     * 大学录取分数线筛选项-批次
     */
    @GET("api/college-score-line-filters-p-l")
    fun getCollegeScoreLineFilterBatch(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<DirBean>>

    /**
     * 专业筛选项
     */
    @GET("api/specialty-filter")
    fun getMajorFilter(@Query("attr") attr: Int): Observable<MajorFilterEntity>

    /**
     * Uses the same path as getMajorFilter, but sends no attr parameter and decodes the reply as a
     * DirBean list instead of a MajorFilterEntity.
     */
    @GET("api/specialty-filter")
    fun getMajorFilterV2(): Observable<CommonListEntity<DirBean>>

    /**
     * 专业建议
     */
    @GET("api/specialty-news")
    fun getMajorNews(@QueryMap paramsMap: Map<String, String>)
            : Observable<MajorNewsEntity>

    /**
     * majorId fills the {majorId} segment. The single news item comes back wrapped in
     * CommonEntity, unlike the MajorNewsEntity returned by the list call above.
     */
    @GET("api/specialty-news/{majorId}")
    fun getMajorNewsDetail(@Path("majorId") majorId: Int): Observable<CommonEntity<MajorNewsBean>>

    /**
     * 专业薪资排行
     */
    @GET("api/specialty-income")
    fun getMajorPaymentList(@QueryMap paramsMap: Map<String, String>)
            : Observable<CommonListEntity<MajorPaymentBean>>

    /**
     * 专业详情
     */
    @GET("api/specialty/{majorId}")
    fun getMajorDetail(@Path("majorId") majorId: Int)
            : Observable<MajorDetailEntity>

    /**
     * 高考动态
     */
    @GET("api/news")
    fun getCollegeNewsList(@Query("college_id") collegeId: Int,
                           @Query("page") page: Int)
            : Observable<CommonListEntity<NewsBean>>

    @GET("api/news/{id}")
    fun getCollegeNewsDetail(@Path("id") newsId: Int): Observable<CommonEntity<NewsBean>>


    /**
     * Filters and paging for the specialist list come entirely from the caller's map. Nothing is
     * added here, so an empty map sends a bare request.
     */
    @GET("api/specialist")
    fun getSpecialist(@QueryMap paramsMap: Map<String, String>): Observable<CommonListEntity<SpecialistBean>>

    /**
     * Fetches one specialist by id. The reply uses the same SpecialistBean type as the list
     * entries, wrapped in CommonEntity.
     */
    @GET("api/specialist/{id}")
    fun getSpecialistDetail(@Path("id") id: Int): Observable<CommonEntity<SpecialistBean>>

    /**
     * The EmptyEntity reply carries no payload, so the caller learns only whether the favorite was
     * recorded or the request failed.
     */
    @POST("api/user/favorite")
    fun clickPraise(@QueryMap paramsMap: Map<String, String>): Observable<EmptyEntity>

    /**
     * Removes a favorite through a separate POST path rather than an HTTP DELETE. The parameters
     * again travel in the query string.
     */
    @POST("api/user/favorite/delete")
    fun clickCancelPraise(@QueryMap paramsMap: Map<String, String>): Observable<EmptyEntity>

    /**
     * Returns a list of EvaluateBean for the specialist consultation comments. Which specialist
     * and which page are fetched depends on the keys the caller puts in the map.
     */
    @GET("api/user/specialist-consult-comments")
    fun getSpecialistEvaluateList(@QueryMap paramsMap: Map<String, String>): Observable<CommonListEntity<EvaluateBean>>

    /**
     * 课程列表
     */
    @GET("api/live")
    fun getLiveList(@Query("status") status: Int, @Query("page") page: Int): Observable<LiveEntity>

    /**
     * 批次列表接口
     */
    @GET("api/score-batches")
    fun getScoreBatchsV2(@QueryMap paramsMap: Map<String, String>): Observable<CommonListEntity<DirBean>>

    /**
     * 科目类型列表
     */
    @GET("api/score-types")
    fun getScoreTypesV2(@QueryMap paramsMap: Map<String, String>): Observable<CommonListEntity<DirBean>>

    /**
     * 获取首页广告列表
     */
    @GET("api/ad")
    fun getAdV2(): Observable<CommonEntity<AdBean>>

    /**
     * 获取分数线列表
     */
    @GET("api/score-line")
    fun getScoreLineV2(@Query("type_ids")typeIds:String): Observable<CommonListEntity<BatchBean>>

    /**
     * 获取高考试题
     */
    @GET("api/tests/{category}")
    fun getTestTopic(@Path("category") category: String): Observable<TestTopicEntity>

    /**
     * 提交霍兰德测试题答案
     */
    @POST("api/tests/holland/submit")
    fun submitHollandTestTopic(@Body requestBody: RequestBody): Observable<CommonEntity<HollandTestResultBean>>

    /**
     * 提交MBTI测试题答案
     */
    @POST("api/tests/mbti/submit")
    fun submitMBTITestTopic(@Body requestBody: RequestBody): Observable<CommonEntity<MBTITestResultBean>>

    /**
     * 智能选校
     */
    @GET("api/auto-choose-school")
    fun getSmartChooseSchool(@QueryMap paramsMap: Map<String, String>): Observable<CommonEntity<SmartMatchCollegeBean>>

    /**
     * 提交院校申请信息
     */
    @POST("api/college-apply")
    fun commitCollegeApply(@Body requestBody: RequestBody): Observable<EmptyEntity>


}
