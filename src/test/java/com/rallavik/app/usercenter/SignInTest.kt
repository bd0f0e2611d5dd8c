package com.rallavik.app.usercenter

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import cn.jpush.im.android.api.JMessageClient
import com.rallavik.app.TestSupport
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.usercenter.activity.BindAccountActivity
import com.rallavik.app.usercenter.activity.BindHadAccountActivity
import com.rallavik.app.usercenter.activity.ForgetPwdActivity
import com.rallavik.app.usercenter.activity.RegActivity
import com.rallavik.app.usercenter.event.UserEvent
import com.rallavik.app.usercenter.login.LoginActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The sign-in screens against the backend stand-in: log in, register, reset the password, and
 * bind a platform account to a new or an existing user.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val backend = TestSupport.backend()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every test starts signed out: no stored token, no IM session and no QQ account. The
     * empty-token, null-IM-user and failed-authorization checks rely on this.
     */
    @Before
    fun clearSession() {
        SPUtils.clear(context)
        JMessageClient.logout()
        UMShareAPI.setPlatformAccount(SHARE_MEDIA.QQ, null)
    }

    /**
     * setup() takes the screen through create, start and resume, so its views can be found and
     * clicked.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    private fun Activity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    /** The phone fields ignore what is typed in their first second, as a user cannot type sooner. */
    private fun afterFirstSecond() = Thread.sleep(1100)

    /** imUser null: a new user, whose IM account the backend names "user_<id>" */
    private fun signedInAs(screen: Activity, mobile: String, imUser: String?) {
        // Sign-in completes off the test thread, so wait for the screen to finish before reading
        // what it started.
        TestSupport.waitUntil { screen.isFinishing }
        // nextStartedActivity takes the intent off the queue, so a second call would see the next
        // one or null.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(SPUtils.getString(context, "token").isNullOrEmpty())
        val myName = JMessageClient.getMyInfo().userName
        // The name is the failure message, so a mismatch shows which IM account was signed in.
        assertTrue(myName, if (imUser == null) myName.startsWith("user_") else myName == imUser)
        assertEquals(mobile, UserUtils.getUserInfo().mobile)
    }

    private fun sendCode(screen: Activity, mobile: String): String {
        screen.text(R.id.etPhone, mobile)
        screen.click(R.id.tvGetVerifyCode)
        // Waiting for the success toast as well as the code makes sure the app has handled the
        // reply, not only that the backend sent a code.
        TestSupport.waitUntil { backend.lastSmsCode(mobile) != null && ShadowToast.getTextOfLatestToast() == "发送成功" }
        return backend.lastSmsCode(mobile)
    }

    @Test
    fun logInWithPhoneAndPassword() {
        val login = open(LoginActivity::class.java)
        afterFirstSecond()
        login.text(R.id.etPhone, "13800000001")
        login.text(R.id.etPwd, "123456")
        assertTrue(login.findViewById<Button>(R.id.btnLogin).isEnabled)
        login.click(R.id.btnLogin)
        signedInAs(login, "13800000001", "user_1")
        assertTrue(login.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndKeepsNoToken() {
        val login = open(LoginActivity::class.java)
        afterFirstSecond()
        login.text(R.id.etPhone, "13800000001")
        login.text(R.id.etPwd, "wrong-pass")
        login.click(R.id.btnLogin)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertTrue(SPUtils.getString(context, "token").isNullOrEmpty())
        assertNull(JMessageClient.getMyInfo())
    }

    @Test
    fun loginNeedsAValidPhoneAndAPasswordOfSixToNineteen() {
        val login = open(LoginActivity::class.java)
        val button = login.findViewById<Button>(R.id.btnLogin)
        afterFirstSecond()
        login.text(R.id.etPhone, "")
        login.text(R.id.etPwd, "123456")
        // The button is read without clicking, so its state must follow each edit. An empty phone
        // keeps it off even with a valid password.
        assertFalse(button.isEnabled)
        // Ten digits starting with 2: both the length and the leading digit are wrong.
        login.text(R.id.etPhone, "2380000000")
        assertFalse(button.isEnabled)
        // Eleven digits starting with 1 enables it.
        login.text(R.id.etPhone, "13800000001")
        assertTrue(button.isEnabled)
        // Five characters is one short of six.
        login.text(R.id.etPwd, "12345")
        assertFalse(button.isEnabled)
        // Twenty characters is one past nineteen.
        login.text(R.id.etPwd, "12345678901234567890")
        assertFalse(button.isEnabled)
    }

    @Test
    fun registerWithAnSmsCodeSignsTheNewUserIn() {
        val reg = open(RegActivity::class.java)
        afterFirstSecond()
        reg.text(R.id.etNick, "新同学")
        reg.text(R.id.etPwd, "abcdef")
        // Each registering test uses a mobile of its own, since the backend refuses a number
        // already registered.
        val code = sendCode(reg, "13900000009")
        reg.text(R.id.etVerifyCode, code)
        reg.click(R.id.btnReg)
        // Null because the new user's id, and so its "user_<id>" IM name, is not known in advance.
        signedInAs(reg, "13900000009", null)
        assertEquals("新同学", JMessageClient.getMyInfo().nickname)
    }

    @Test
    fun registerWithAMismatchedCodeIsRefused() {
        val reg = open(RegActivity::class.java)
        afterFirstSecond()
        reg.text(R.id.etNick, "新同学")
        reg.text(R.id.etPwd, "abcdef")
        val code = sendCode(reg, "13900000008")
        // Any code other than the one sent will do. 111111 is used only when the sent code is
        // itself 000000.
        reg.text(R.id.etVerifyCode, if (code == "000000") "111111" else "000000")
        reg.click(R.id.btnReg)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(SPUtils.getString(context, "token").isNullOrEmpty())
    }

    @Test
    fun resetAForgottenPasswordThenLogInWithIt() {
        val reset = open(ForgetPwdActivity::class.java)
        afterFirstSecond()
        reset.text(R.id.etPwd, "newpass1")
        val code = sendCode(reset, "13800000003")
        reset.text(R.id.etVerifyCode, code)
        reset.click(R.id.btnSubmit)
        TestSupport.waitUntil { reset.isFinishing }
        val next = shadowOf(reset).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        // The intent the reset screen started is reused, so the login screen gets whatever extras
        // it carried.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        afterFirstSecond()
        login.text(R.id.etPhone, "13800000003")
        login.text(R.id.etPwd, "newpass1")
        login.click(R.id.btnLogin)
        // An exact IM name, not of the "user_<id>" form.
        signedInAs(login, "13800000003", "jmessage_specialist_1")
    }

    @Test
    fun socialSignInWithoutAPlatformAccountFails() {
        val login = open(LoginActivity::class.java)
        // Nothing is typed here, so there is no first second to wait out.
        login.click(R.id.ivQQLogin)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "授权失败" }
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun socialSignInOfABoundAccountLogsIn() {
        // This QQ uid is expected to be bound to the user with mobile 13800000002 and IM name
        // user_2.
        UMShareAPI.setPlatformAccount(SHARE_MEDIA.QQ, mapOf("access_token" to "t", "uid" to "qq_demo_openid_2"))
        val login = open(LoginActivity::class.java)
        login.click(R.id.ivQQLogin)
        signedInAs(login, "13800000002", "user_2")
    }

    @Test
    fun anUnknownPlatformAccountIsBoundToANewUser() {
        UMShareAPI.setPlatformAccount(SHARE_MEDIA.QQ, mapOf("access_token" to "t", "uid" to "qq_new_openid"))
        val login = open(LoginActivity::class.java)
        login.click(R.id.ivQQLogin)
        // peek leaves the intent queued, so the next line can still take it.
        TestSupport.waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(login).nextStartedActivity
        assertEquals(BindAccountActivity::class.java.name, next.component!!.className)

        val bind = Robolectric.buildActivity(BindAccountActivity::class.java, next).setup().get()
        afterFirstSecond()
        bind.text(R.id.etNick, "小林")
        bind.text(R.id.etPwd, "abcdef")
        val code = sendCode(bind, "13900000007")
        bind.text(R.id.etVerifyCode, code)
        bind.click(R.id.btnBind)
        signedInAs(bind, "13900000007", null)
        // Sticky events stay on the process-wide default EventBus until removed, so later tests
        // would otherwise receive them.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun aPlatformAccountIsBoundToAnExistingUser() {
        // The event is posted sticky before the screen opens, so it is still delivered when the
        // screen subscribes during setup.
        EventBus.getDefault().postSticky(UserEvent.ThirdLoginEvent(SHARE_MEDIA.WEIXIN, mapOf("access_token" to "t", "uid" to "wx_new_openid")))
        val bind = open(BindHadAccountActivity::class.java)
        afterFirstSecond()
        bind.text(R.id.etPhone, "13800000001")
        bind.text(R.id.etPwd, "123456")
        bind.click(R.id.btnBind)
        signedInAs(bind, "13800000001", "user_1")
        EventBus.getDefault().removeAllStickyEvents()
    }
}
