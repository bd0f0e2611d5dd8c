package com.rallavik.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.login.LoginActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.io.File
import kotlin.system.exitProcess

/**
 * The start: the backend stand-in on loopback, then the app in Robolectric; each screen it
 * reaches is written as a PNG to the folder of the setting shot.dir.
 * Run: mvn -q test-compile exec:java
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val backend = BackendServer.start(0)
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, backend.baseUrl())
        println("backend stand-in at ${backend.baseUrl()}")
        val result = JUnitCore.runClasses(StartScreens::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreens {
    private val dir = File(System.getProperty("shot.dir", "target/screens")).apply { mkdirs() }

    private fun shot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${File(dir, "$name.png")}")
    }

    @Test
    fun start() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shot(login, "1-login")
        Thread.sleep(1100)
        login.findViewById<EditText>(R.id.etPhone).setText("13800000001")
        login.findViewById<EditText>(R.id.etPwd).setText("123456")
        shot(login, "2-login-filled")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        TestSupport.waitUntil { login.isFinishing }
        println("signed in: token ${!SPUtils.getString(login, "token").isNullOrEmpty()}, " +
                "IM user ${cn.jpush.im.android.api.JMessageClient.getMyInfo()?.userName}")
        val next = shadowOf(login).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        try {
            TestSupport.waitUntil(6000) { false }
        } catch (waited: AssertionError) {
            // the exam tab's data has come in by now
        }
        shot(main, "3-main")
    }
}
