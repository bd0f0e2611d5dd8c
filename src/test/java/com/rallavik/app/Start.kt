package com.rallavik.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.community.R as CommunityR
import com.rallavik.app.main.R as MainR
import com.rallavik.app.train.R as TrainR
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.io.File
import kotlin.system.exitProcess

/**
 * The start: the backend stand-in on loopback, then the app in Robolectric from its launcher
 * (the login screen, a scripted login as the stand-in's user 13800000001, the main screen and its
 * four tabs); each screen it reaches is written as a PNG to the folder of the setting shot.dir.
 * Run: mvn -q test-compile exec:java
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // Port 0 lets the system pick a free port, and baseUrl() then carries the port actually
        // bound.
        val backend = BackendServer.start(0)
        // The setting is in place before JUnit runs the class, so every request the app builds
        // from it goes to this backend.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, backend.baseUrl())
        println("backend stand-in at ${backend.baseUrl()}")
        // JUnitCore runs the Robolectric class from a plain main, and failures are collected
        // instead of thrown.
        val result = JUnitCore.runClasses(StartScreens::class.java)
        result.failures.forEach { println(it.trace) }
        // The exit code is 0 only when every test passed. exitProcess ends the JVM even while the
        // backend's threads are still running.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
class StartScreens {
    /**
     * Without shot.dir set, the shots go to target/screens. mkdirs() does nothing when the folder
     * already exists.
     */
    private val dir = File(System.getProperty("shot.dir", "target/screens")).apply { mkdirs() }
    private val app = RuntimeEnvironment.getApplication()

    private fun shot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // createBitmap throws for a width or height of 0, which a decor view that has not been
        // laid out reports. The floor of 1 still gives a 1x1 image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument of 100 has no effect.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${File(dir, "$name.png")}")
    }

    /** Runs the app until [ready] holds (its data has come in), or says so after a while and goes on. */
    private fun settle(what: String, ready: () -> Boolean) {
        try {
            // An AssertionError from waitUntil is caught, so a slow tab is still shot and the run
            // goes on to the next tab.
            TestSupport.waitUntil(15_000, ready)
        } catch (late: AssertionError) {
            println("$what: no data after 15 s")
        }
    }

    /** Opens the screen of [intent], as the system does. */
    private fun open(intent: Intent): Activity {
        // The cast is unchecked. A component naming a class that is not an Activity fails later,
        // inside buildActivity.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the screen through create, start, resume and visible, as the system would
        // when it is shown.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the screen [host] has started, once [host] has closed. */
    private fun next(host: Activity): Activity {
        // The started intent is read only after the host finishes. If it is read earlier, the host
        // may not have started anything yet.
        TestSupport.waitUntil { host.isFinishing }
        return open(shadowOf(host).nextStartedActivity)
    }

    /** The view of the main screen's tab shown now. */
    private fun tab(main: Activity): View =
        (main as FragmentActivity).supportFragmentManager.fragments.last { it.isAdded && !it.isHidden && it.view != null }.view!!

    @Test
    fun start() {
        // the launcher: the package's launch intent
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("launched: ${splash.javaClass.simpleName}")
        // the user allows what it asks for
        val request = shadowOf(splash).lastRequestedPermission
        // lastRequestedPermission is null when the launcher asked for no permission; then this
        // step is skipped.
        if (request != null) {
            // Every requested permission is granted before the result is delivered, so the
            // checkSelfPermission values below are all granted.
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // The grant results come from checkSelfPermission, so they match what the app will
            // find when it checks for itself.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                request.requestedPermissions.map { splash.checkSelfPermission(it) }.toIntArray())
        }
        val login = next(splash)
        shot(login, "1-login")
        Thread.sleep(1100) // the phone field ignores what is typed in its first second
        login.findViewById<EditText>(R.id.etPhone).setText("13800000001")
        login.findViewById<EditText>(R.id.etPwd).setText("123456")
        shot(login, "2-login-filled")
        login.findViewById<View>(R.id.btnLogin).performClick()
        val main = next(login)
        // The IM user name is null when the IM login did not happen.
        println("signed in: token ${!SPUtils.getString(login, "token").isNullOrEmpty()}, " +
                "IM user ${cn.jpush.im.android.api.JMessageClient.getMyInfo()?.userName}")

        // Each tab is shot only once its list has rows, or after 15 s without them.
        settle("exam tab") { (tab(main).findViewById<RecyclerView>(MainR.id.rc_gaokao_grid)?.adapter?.itemCount ?: 0) > 0 }
        shot(main, "3-main-exam")
        main.findViewById<View>(MainR.id.rbTrain).performClick()
        // This tab waits for more than one row, not just for any row.
        settle("training tab") { (tab(main).findViewById<RecyclerView>(TrainR.id.rc_common)?.adapter?.itemCount ?: 0) > 1 }
        shot(main, "4-main-training")
        main.findViewById<View>(MainR.id.rbCommunity).performClick()
        settle("community tab") { (tab(main).findViewById<RecyclerView>(CommunityR.id.rvRecommendCommunity)?.adapter?.itemCount ?: 0) > 0 }
        shot(main, "5-main-community")
        main.findViewById<View>(MainR.id.rbMine).performClick()
        // The mine tab has no list; its user name being filled shows that its data has come in.
        settle("mine tab") { tab(main).findViewById<TextView>(R.id.mine_tv_name)?.text?.isNotEmpty() == true }
        shot(main, "6-main-mine")
    }
}
