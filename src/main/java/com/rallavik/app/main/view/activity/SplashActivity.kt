/*
 * Decides where the app goes at launch. A storage and location permission step runs first, and
 * then the code reads a saved token and the chat login state to open either the login screen or
 * the main screen. Control runs from onCreate to requestPermission and then to startHomeActivity.
 * That last step is reached whether permissions were already held, granted or denied. Every
 * outcome ends by finishing the splash so Back does not return to it. No layout is ever set
 * because the activity only routes.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils

class SplashActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen is applied before the permission dialog can appear, so the splash stays
        // without a status bar while it waits.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestPermission()
    }

    private fun requestPermission() {
        // When both groups are already held, the request dialog is skipped and routing starts at
        // once.
        if (XXPermissions.isHasPermission(
                this, Permission.Group.STORAGE,
                Permission.Group.LOCATION
            )
        ) {
            startHomeActivity()

        } else {
            XXPermissions.with(this)
                // 申请多个权限
                .permission(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
                )
                .request(object : OnPermission {

                    // A denial does not block startup; it takes the same route as a grant.
                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        startHomeActivity()
                    }

                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                        startHomeActivity()

                    }
                })
        }
    }

    private fun startHomeActivity() {
        val context: Context = this
        val token = SPUtils.getString(context, "token")
        // A null or empty token sends the user straight to login, without any chat check.
        if (token.isNullOrEmpty()) {
            RouterService.mineRouter.startLoginActivity(context)
            this.finish()
        } else {
            //设置jmessage
            if (JMessageClient.getMyInfo() == null) {
                //jChat数据库里没有用户信息，获取jChat的密码和用户名
                val jChatUserName = SPUtils.getString(context, "JCHAT_USERNAME")
                if (jChatUserName.isNullOrEmpty()) {
                    //jchat的用户信息也没有，需要获取密码和用户名
                    UserUtils.loginJChat(context, {
                        //登录jChat成功
                        RouterService.mainRouter.startMainActivity(this)
                        this.finish()

                    }, {
                        //登录jChat失败,先到登陆页
                        CommonUtils.toast(this, it)
                        RouterService.mineRouter.startLoginActivity(this)
                        this.finish()
                    })
                } else {
                    //jchat的信息有，但是数据库里没有用户信息,直接进行登录
                    JMessageClient.login(
                        jChatUserName,
                        jChatUserName,
                        object : BasicCallback() {
                            // This result arrives later, inside the anonymous callback, so the
                            // activity must be named with this@SplashActivity rather than plain
                            // `this`.
                            override fun gotResult(responseCode: Int, responseMessage: String) {
                                //登录回调，成功则进入主页
                                Log.e("JMessage", "responseCode:$responseCode")
                                // Only code 0 counts as success. Any other code shows the returned
                                // message and falls back to the login screen.
                                if (responseCode == 0) {
                                    SPUtils.putString(
                                        this@SplashActivity,
                                        "JCHAT_USERNAME",
                                        jChatUserName
                                    )
                                    RouterService.mainRouter.startMainActivity(this@SplashActivity)
                                    this@SplashActivity.finish()
                                } else {
                                    //登录jChat失败,先到登陆页
                                    CommonUtils.toast(this@SplashActivity, responseMessage)
                                    RouterService.mineRouter.startLoginActivity(this@SplashActivity)
                                    this@SplashActivity.finish()
                                }
                            }
                        })
                }
            } else {
                //jChat数据库里有用户信息，直接进入主页
                RouterService.mainRouter.startMainActivity(context)
                this.finish()
            }
        }
    }
}
