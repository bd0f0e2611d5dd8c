/*
 * Starts the app: on create it records itself as App.instance and runs four module Applications in
 * a fixed order. Each module is attached to this Application as its base context before its
 * onCreate. It then registers one implementation per router interface with AppJoint.
 */
package com.rallavik.app

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.rallavik.app.chat.ChatServiceImpl
import com.rallavik.app.common.router.ChatService
import com.rallavik.app.common.router.CommunityService
import com.rallavik.app.common.router.MainService
import com.rallavik.app.common.router.TrainService
import com.rallavik.app.common.router.UserCenterService
import com.rallavik.app.community.CommunityApplication
import com.rallavik.app.community.CommunityServiceImpl
import com.rallavik.app.main.MainModuleApplication
import com.rallavik.app.main.MainServiceImpl
import com.rallavik.app.train.TrainModuleApplication
import com.rallavik.app.train.TrainServiceImpl
import com.rallavik.app.usercenter.UserApplication
import com.rallavik.app.usercenter.UserCenterServiceImpl
import io.github.prototypez.appjoint.AppJoint

/**
 * The app's Application: starts each module's Application with this one as its base context,
 * and registers each module's router service with AppJoint, as the modules enter the build.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run from the module onCreate calls can already read it; reading it
        // before onCreate throws, because it is lateinit.
        instance = this
        listOf(MainModuleApplication(), UserApplication(), TrainModuleApplication(), CommunityApplication())
            .forEach { start(it) }
        AppJoint.register(MainService::class.java, MainServiceImpl())
        AppJoint.register(TrainService::class.java, TrainServiceImpl())
        AppJoint.register(CommunityService::class.java, CommunityServiceImpl())
        AppJoint.register(ChatService::class.java, ChatServiceImpl())
        AppJoint.register(UserCenterService::class.java, UserCenterServiceImpl())
    }

    private fun start(module: Application) {
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection;
        // without a base context, the module's Context methods would have nothing to delegate to.
        val attach = ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        attach.isAccessible = true
        attach.invoke(module, this)
        module.onCreate()
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
