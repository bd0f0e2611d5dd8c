/*
 * Declares the Retrofit endpoints for communities (topics), posts, comments, favorites and
 * community messages, each returning an RxJava Observable. Several methods share a path and differ
 * only in query parameters: api/topic serves both the recommended list and title search, and
 * api/post serves the filtered topic list, keyword search and a user's posts. Paged calls take a
 * page number, which CommunityNotificationFragment supplies from its own counter. Kotlin callers
 * fill in default arguments such as recommend = "1" and item_type = "topic" before Retrofit sees
 * the call, so Java callers must pass them explicitly.
 */
package com.rallavik.app.common.api

import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.community.CommentEntity
import com.rallavik.app.common.entity.community.CommunityDetailEntity
import com.rallavik.app.common.entity.community.CommunityListEntity
import com.rallavik.app.common.entity.community.CommunityMessageEntity
import com.rallavik.app.common.entity.community.CommunityNotificationEntity
import com.rallavik.app.common.entity.community.CommunityPrivateMessageEntity
import com.rallavik.app.common.entity.community.CommunityUnReadMessageCountEntity
import com.rallavik.app.common.entity.community.PostDetailEntity
import com.rallavik.app.common.entity.community.PostListEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * <pre>
 *     desc   : 论坛相关 Api
 * </pre>
 */
interface CommunityApi {

    /**
     * 获取推荐圈子列表
     *
     * @param recommend 默认为 1
     */
    @GET("api/topic")
    fun getRecommendCommunity(@Query("recommend") recommend: String = "1")
            : Observable<CommunityListEntity>

    /**
     * 搜索圈子
     */
    @GET("api/topic")
    fun getSearchCommunity(
        @Query("title") title: String,
        @Query("page") page: Int
    ): Observable<CommunityListEntity>

    /**
     * 获取圈子详情
     */
    @GET("api/topic/{communityId}")
    fun getCommunityDetail(@Path("communityId") communityId: String)
            : Observable<CommunityDetailEntity>

    /**
     * 添加圈子收藏
     */
    @FormUrlEncoded
    @POST("api/user/favorite")
    fun addCommunityCollection(
        @Field("item_id") itemId: String,
        @Field("item_type") itemType: String = "topic"
    ): Observable<EmptyEntity>

    /**
     * 删除圈子收藏
     */
    @FormUrlEncoded
    @POST("api/user/favorite/delete")
    fun delCommunityCollection(
        @Field("item_id") itemId: String,
        @Field("item_type") itemType: String = "topic"
    ): Observable<EmptyEntity>

    /**
     * 获取所有用户通知
     */
    @GET("api/topic-notifications")
    fun getCommunityNotifications(@Query("page") page: Int)
            : Observable<CommunityNotificationEntity>

    /**
     * 获取圈子未处理的消息数量
     */
    @GET("api/user/msg-count")
    fun getCommunityUnReadMessageCount()
            : Observable<CommunityUnReadMessageCountEntity>

    /**
     * 获取所有用户消息
     */
    @GET("api/user/comment")
    fun getCommunityMessage(@Query("page") page: Int): Observable<CommunityMessageEntity>

    /**
     * 设置用户消息已读
     */
    @PUT("api/user/comment/{communityMessageId}")
    fun setCommunityMessageAsReaded(@Path("communityMessageId") communityMessageId: String)
            : Observable<EmptyEntity>

    /**
     * 获取私信列表
     */
    @GET("api/private-message")
    fun getPrivateMessageList(@Query("page") page: Int)
            : Observable<CommunityPrivateMessageEntity>

    /**
     * 获取指定主题下的帖子列表
     *
     * @param topicId 圈子 Id
     * @param page 页码
     * @param category 分类
     * @param filter 筛选
     * @param orderBy 排序
     * @param keyword 关键字
     */
    @GET("api/post")
    fun getPostList(
        @Query("topic_id") topicId: String,
        @Query("page") page: Int,
        @Query("category") category: String,
        @Query("filter") filter: String,
        @Query("order_by") orderBy: String,
        @Query("keyword") keyword: String
    ): Observable<PostListEntity>

    /**
     * 根据关键字搜索帖子
     */
    @GET("api/post")
    fun searchPostList(
        @Query("topic_id") topicId: String,
        @Query("keyword") keyword: String,
        @Query("page") page: Int
    ): Observable<PostListEntity>

    /**
     * 删除帖子
     */
    @DELETE("api/user/post/{postId}")
    fun delPost(@Path("postId") postId: String): Observable<EmptyEntity>

    /**
     * 获取指定用户的帖子列表
     *
     * @param userId 用户 Id
     * @param page 页码
     */
    @GET("api/post")
    fun getUserPostList(
        @Query("user_id") userId: String,
        @Query("page") page: Int
    ): Observable<PostListEntity>

    /**
     * 获取帖子详情
     */
    @GET("api/post/{postId}")
    fun getPostDetail(@Path("postId") postId: String): Observable<PostDetailEntity>

    /**
     * 获取帖子评论列表
     *
     * @param postId 帖子 Id
     * @param page 页码
     */
    @GET("api/comment")
    fun getPostCommentList(
        @Query("post_id") postId: String,
        @Query("page") page: Int
    ): Observable<CommentEntity>

    /**
     * 删除评论
     */
    @DELETE("api/user/comment/{commentId}")
    fun delComment(@Path("commentId") commentId: String): Observable<EmptyEntity>

    @FormUrlEncoded
    @POST("api/user/comment")
    fun comment(
        @Field("topic_id") topicId: String,
        @Field("topic_post_id") postId: String,
        @Field("content") content: String,
        @Field("to_user_id") toUserId: String,
        @Field("top_id") topId: Int,
        @Field("parent_id") parentId: Int
    ): Observable<EmptyEntity>

    /**
     * Unlike comment, this sends a prebuilt RequestBody as the whole request body, so the caller
     * chooses the content type and encodes every field; neither form encoding nor multipart
     * handling is declared here.
     */
    @POST("api/user/post")
    fun post(@Body requestBody: RequestBody): Observable<EmptyEntity>
}
