package com.rallavik.app.common.network

import com.rallavik.app.App
import com.rallavik.app.common.api.CommunityApi
import com.rallavik.app.common.api.UserCenterApi
import com.rallavik.app.common.utils.SPUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit APIs. Every request carries the stored token as a bearer token.
 */
object RetrofitHelper {

    private const val BASE_URL = "https://wx.example"

    /**
     * The setting (a system property) that points every base URL at another server, such as the
     * backend stand-in on this machine; unset, the APIs keep their own hosts.
     */
    const val BACKEND_URL_SETTING = "app.backend.url"

    /**
     * One shared client for every API. The token is read on each request, so a new login or a
     * logout applies at once.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = SPUtils.getString(App.instance, "token")
                // No Authorization header when the token is missing or empty.
                val request = if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()
    }

    /**
     * Each call builds a new Retrofit; the backend URL setting is read at that moment, so later
     * changes only affect APIs created afterwards.
     */
    fun <T> createApi(clazz: Class<T>, baseUrl: String): T {
        return Retrofit.Builder()
            .baseUrl(System.getProperty(BACKEND_URL_SETTING).takeUnless { it.isNullOrEmpty() } ?: baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(clazz)
    }

    fun getUserCenterApi(): UserCenterApi = createApi(UserCenterApi::class.java, BASE_URL)

    /**
     * Renames the Java getter, which would otherwise clash with getUserCenterApi(). Every read
     * builds a new API instance.
     */
    @get:JvmName("userCenterApi")
    val userCenterApi: UserCenterApi
        get() = getUserCenterApi()

    fun getCommunityApi(): CommunityApi = createApi(CommunityApi::class.java, BASE_URL)
}
