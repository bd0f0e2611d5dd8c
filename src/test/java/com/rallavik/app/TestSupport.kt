package com.rallavik.app

import android.os.Looper
import android.support.v4.app.Fragment
import com.rallavik.app.common.network.RetrofitHelper
import io.github.prototypez.appjoint.AppJoint
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * Shared by the tests: the backend stand-in on loopback (one per class loader), the setting that
 * points the app at it, and routers for the modules that are not in the build yet (their tabs are
 * empty fragments).
 */
object TestSupport {
    private var server: BackendServer? = null

    /** the router calls made through the stand-in routers, as "Interface.method" */
    val routerCalls = mutableListOf<String>()

    fun backend(): BackendServer {
        val running = server ?: BackendServer.start(0).also { server = it }
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, running.baseUrl())
        listOf(
            com.rallavik.app.common.router.MainService::class.java,
            com.rallavik.app.common.router.TrainService::class.java,
            com.rallavik.app.common.router.CommunityService::class.java,
            com.rallavik.app.common.router.UserCenterService::class.java,
            com.rallavik.app.common.router.ChatService::class.java
        ).forEach { register(it) }
        return running
    }

    private fun <T> register(type: Class<T>) {
        if (AppJoint.service(type) != null) return
        val proxy = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            routerCalls.add(type.simpleName + "." + method.name)
            if (method.returnType == Fragment::class.java) Fragment() else null
        }
        AppJoint.register(type, type.cast(proxy))
    }

    /**
     * Runs the main looper until the condition holds (requests run on other threads); its clock
     * goes on with the real one.
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
