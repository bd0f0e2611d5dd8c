package com.rallavik.app

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.main.view.activity.SplashActivity
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The program from its launcher: SplashActivity asks for its permissions, then routes by the saved
 * token and the IM session to the login screen or the main screen; a login that has expired (code
 * 400) signs out to the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Kotlin runs this before the property initializers below, so the backend is up before the
     * application is read.
     */
    init {
        TestSupport.backend()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<*>>()
    /**
     * The exact set SplashActivity must ask for. answerPermissionRequest checks it.
     */
    private val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")

    @Before
    fun signOut() {
        // Each test starts with no saved token and no IM session.
        SPUtils.clear(app)
        JMessageClient.logout()
    }

    /** Closes the screens: they listen on the shared EventBus. */
    @After
    fun close() {
        // Last opened is closed first. runCatching keeps one failing close from skipping the rest.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Starts the app as the launcher does: the package's launch intent, whose screen is SplashActivity. */
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return open(type, intent)
    }

    private fun <T : Activity> open(type: Class<T>, intent: android.content.Intent): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    /** Waits until [host] has closed and opens the screen it started, which must be a [type]. */
    private fun <T : Activity> next(host: Activity, type: Class<T>): T {
        // The started intent is read only once the host has finished, after its routing is done.
        TestSupport.waitUntil { host.isFinishing }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    /** The system's answer to the launcher's permission request, after the user chose. */
    private fun answerPermissionRequest(splash: Activity, grant: Boolean) {
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(permissions.toSet(), request.requestedPermissions.toSet())
        // When denied, nothing is granted. The results come from checkSelfPermission, so they
        // always match what was granted.
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { splash.checkSelfPermission(it) }.toIntArray())
    }

    private fun signIn(mobile: String, password: String) = TestSupport.signIn(mobile, password)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aNewUserGrantsThePermissionsLogsInAndReachesTheMainScreensMineTab() {
        val splash = launch()
        assertTrue(!splash.isFinishing)
        answerPermissionRequest(splash, grant = true)
        assertTrue(permissions.all { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED })

        val login = next(splash, LoginActivity::class.java)
        Thread.sleep(1100) // the phone field ignores what is typed in its first second
        login.findViewById<EditText>(R.id.etPhone).setText("13800000001")
        login.findViewById<EditText>(R.id.etPwd).setText("123456")
        login.findViewById<View>(R.id.btnLogin).performClick()
        val main = next(login, MainActivity::class.java)

        main.findViewById<View>(com.rallavik.app.main.R.id.rbMine).performClick()
        // The user arrives asynchronously, so the test waits for the name before reading the other
        // fields.
        TestSupport.waitUntil { main.text(R.id.mine_tv_name) == "张晓明" }
        // Signature, points and lottery chances of the backend's user with this phone number.
        assertEquals(listOf("努力备战高考", "120", "1"), listOf(R.id.mine_tv_sign, R.id.mine_tv_score, R.id.mine_tv_award_times).map { main.text(it) })
    }

    @Test
    fun deniedPermissionsStillLeadToTheLoginScreen() {
        val splash = launch()
        answerPermissionRequest(splash, grant = false)
        next(splash, LoginActivity::class.java)
    }

    @Test
    fun withATokenAndTheImUserTheLauncherOpensTheMainScreen() {
        signIn("13800000001", "123456")
        var im = false
        // An IM login failure fails the test at once.
        UserUtils.loginJChat(app, { im = true }, { throw AssertionError(it) })
        TestSupport.waitUntil { im }
        shadowOf(app).grantPermissions(*permissions)
        val splash = launch()
        // All permissions are already granted, so the splash asks for none.
        assertNull(shadowOf(splash).lastRequestedPermission)
        // straight on, with no IM login between
        assertTrue(splash.isFinishing)
        next(splash, MainActivity::class.java)
    }

    @Test
    fun withATokenButNoImUserTheLauncherLogsIntoImFirst() {
        signIn("13800000001", "123456")
        shadowOf(app).grantPermissions(*permissions)
        next(launch(), MainActivity::class.java)
        // The IM user name is both signed in and saved under JCHAT_USERNAME.
        assertEquals("user_1", JMessageClient.getMyInfo().userName)
        assertEquals("user_1", SPUtils.getString(app, "JCHAT_USERNAME"))
    }

    @Test
    fun aFailedImLoginGoesBackToTheLoginScreenWithItsMessage() {
        // the IM account of user 2 has another password than the one the app logs in with
        JMessageClient.login("user_2", "another-password", null)
        JMessageClient.logout()
        signIn("13800000002", "654321")
        shadowOf(app).grantPermissions(*permissions)
        next(launch(), LoginActivity::class.java)
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast())
        assertNull(JMessageClient.getMyInfo())
    }

    @Test
    fun anExpiredLoginSignsOutToTheLoginScreen() {
        // A token the backend answers with code 400.
        SPUtils.putString(app, "token", "expired-token")
        JMessageClient.login("user_1", "user_1", null)
        shadowOf(app).grantPermissions(*permissions)
        val main = next(launch(), MainActivity::class.java)
        // the mine tab asks the backend for the user, who is not stored yet: code 400
        main.findViewById<View>(com.rallavik.app.main.R.id.rbMine).performClick()
        next(main, LoginActivity::class.java)
        // Signing out clears the saved token and ends the IM session.
        assertTrue(SPUtils.getString(app, "token").isNullOrEmpty())
        assertNull(JMessageClient.getMyInfo())
    }
}
