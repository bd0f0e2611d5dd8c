/*
 * Drives the user-centre screens under Robolectric against a shared in-process backend, and checks
 * three things on the backend's tables, the locally stored user and the views: the mine tab, the
 * profile editors, the points page with its check-in streak, and the scratch-card lottery. Each
 * test first signs in through the real login API and IM login. It then opens screens through
 * `launch`, and `next` or `started`, which read the intent the previous screen queued. Before each
 * test, `signOut` snapshots the mutable backend tables, and `restore` tears down every launched
 * controller and writes the snapshot back, so tests never see each other's writes.
 */
package com.rallavik.app.usercenter

import com.rallavik.app.rows
import com.rallavik.app.row
import com.rallavik.app.toast
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.borax12.materialdaterangepicker.date.DatePickerDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.rallavik.app.TestSupport
import com.rallavik.app.chat.activity.CommunityMessageActivity
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.entity.usercenter.AwardBean
import com.rallavik.app.common.entity.usercenter.ScoreEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.usercenter.activity.AboutUsActivity
import com.rallavik.app.usercenter.activity.AwardExchangeActivity
import com.rallavik.app.usercenter.activity.AwardInfoActivity
import com.rallavik.app.usercenter.activity.CollectionActivity
import com.rallavik.app.usercenter.activity.CouponActivity
import com.rallavik.app.usercenter.activity.InviteFriendActivity
import com.rallavik.app.usercenter.activity.ModifyUserInfoActivity
import com.rallavik.app.usercenter.activity.OrderActivity
import com.rallavik.app.usercenter.activity.OrganizationPresenceActivity
import com.rallavik.app.usercenter.activity.ReceivePrizeActivity
import com.rallavik.app.usercenter.activity.ScoreActivity
import com.rallavik.app.usercenter.activity.ScoreRuleActivity
import com.rallavik.app.usercenter.activity.ScrapAwardActivity
import com.rallavik.app.usercenter.activity.ShangXueMoneyActivity
import com.rallavik.app.usercenter.activity.UserInfoActivity
import com.rallavik.app.usercenter.dialogs.SignSuccessDialog
import com.rallavik.app.usercenter.login.LoginActivity
import com.rallavik.app.usercenter.widget.ScrapTextView
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.util.Date

/**
 * The user centre's mine tab, profile, points and scratch-card lottery against the backend
 * stand-in. Native graphics: the scratch card is a real bitmap that a finger's strokes clear.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilePointsTest {
    /**
     * The backend is shared across tests and possibly touched from request threads, so every
     * direct read or write of its tables below is wrapped in `synchronized(backend)`.
     */
    private val backend = TestSupport.backend()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller `launch` creates, in launch order, so that `restore` can destroy them
     * newest first.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    /**
     * The tables the tests write to. Only these are snapshotted and restored; any other table,
     * such as `configs`, is only read.
     */
    private val tables = listOf("users", "checkins", "score_records", "user_awards", "prizes", "uploads", "user_coupons")
    /**
     * Deep copies taken in `signOut`, so later writes to the live tables cannot reach them.
     */
    private lateinit var saved: Map<String, JsonArray>

    /**
     * Resets client-side state before each test: preferences (including the token), the IM
     * session, the QQ and WeChat accounts the share API will hand out, and sticky events. It then
     * snapshots the tables while holding the backend's lock.
     */
    @Before
    fun signOut() {
        SPUtils.clear(app)
        JMessageClient.logout()
        UMShareAPI.setPlatformAccount(SHARE_MEDIA.QQ, null)
        UMShareAPI.setPlatformAccount(SHARE_MEDIA.WEIXIN, null)
        EventBus.getDefault().removeAllStickyEvents()
        saved = synchronized(backend) { tables.associateWith { backend.table(it).deepCopy() } }
    }

    /** Closes the screens (they listen on the shared EventBus) and puts the tables back. */
    @After
    fun restore() {
        // Destroys screens in reverse launch order. `runCatching` lets teardown continue when a
        // controller that the test already finished or stopped throws on pause or stop.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        EventBus.getDefault().removeAllStickyEvents()
        synchronized(backend) {
            saved.forEach { (name, rows) ->
                val table = backend.table(name)
                // Empties the live array in place instead of replacing it, so whatever holds a
                // reference to this array sees the restored rows. Refilling reuses the snapshot
                // objects, which is fine because the next `signOut` deep-copies again.
                while (table.size() > 0) table.remove(0)
                table.addAll(rows)
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in as the login screen does: the token, the user stored (unless [store] is false), the IM login. */
    private fun signIn(mobile: String = "13800000001", password: String = "123456", store: Boolean = true) {
        // Blocks on the first emission of the login call, so the token is saved before any screen
        // starts a request.
        val token = RetrofitHelper.getUserCenterApi().login(mobile, password).blockingFirst().data.access_token
        SPUtils.putString(app, "token", token)
        // Counts finished callbacks toward 2. Starting at 1 when `store` is false means only the
        // IM login has to finish, leaving the user unstored for screens to fetch themselves.
        var done = if (store) 0 else 1
        // An error callback throws `AssertionError` with the failure it receives.
        if (store) UserUtils.getUserInfoFromServer({ done++ }, { throw AssertionError(it) })
        UserUtils.loginJChat(app, { done++ }, { throw AssertionError(it) })
        TestSupport.waitUntil { done == 2 }
    }

    /**
     * Registers the controller before `setup()` runs create, start and resume, so teardown also
     * covers a screen whose setup throws.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent?): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup()

    /** The screen [host] has just started, which must be a [type], opened. */
    private fun <T : Activity> next(host: Activity, type: Class<T>): T = launch(type, started(host, type)).get()

    /**
     * Pops the next started intent off the host's shadow queue, so each call consumes one intent.
     * `!!` fails on an intent without a component, and the assertion fails if a different screen
     * was started.
     */
    private fun started(host: Activity, type: Class<*>): Intent {
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /** The main screen on its mine tab. */
    private fun openMine(): ActivityController<MainActivity> {
        // Launches the main screen without an intent and taps the mine tab. `idle()` runs the tab
        // switch before the caller reads its views.
        val main = launch(MainActivity::class.java, null)
        main.get().click(R.id.rbMine)
        idle()
        return main
    }

    private fun openProfile(): UserInfoActivity {
        // Waits for the name to load, so the profile opens only once the mine tab's user request
        // has finished.
        val main = openMine().get()
        TestSupport.waitUntil { main.text(R.id.mine_tv_name).isNotEmpty() }
        main.click(R.id.mine_item_user_info)
        return next(main, UserInfoActivity::class.java)
    }

    /** The profile's edit screen opened from [row]. */
    private fun UserInfoActivity.edit(row: Int): ModifyUserInfoActivity {
        // Each profile row opens the same edit screen; which field it edits comes from the intent
        // that `next` passes on.
        click(row)
        return next(this, ModifyUserInfoActivity::class.java)
    }

    /**
     * With no `main`, a bare Activity hosts the static starter; otherwise the mine tab's entry is
     * tapped. Either way, the page is only handed back once both the streak text and the history
     * list have loaded.
     */
    private fun openScore(main: Activity? = null): ScoreActivity {
        val host = main ?: launch(Activity::class.java, null).get()
        if (main == null) ScoreActivity.start(host) else host.click(R.id.mine_item_score)
        val score = next(host, ScoreActivity::class.java)
        TestSupport.waitUntil { score.text(R.id.tvCheckInDay).isNotEmpty() && score.history().isNotEmpty() }
        return score
    }

    private fun openScratch(): ScrapAwardActivity {
        // Opens the lottery from a bare host and waits for the remaining-chances text, which
        // appears only after the user's counts load.
        val scratch = next(launch(Activity::class.java, null).get().also { ScrapAwardActivity.start(it) }, ScrapAwardActivity::class.java)
        TestSupport.waitUntil { scratch.text(R.id.tvAwardCount).isNotEmpty() }
        return scratch
    }

    /**
     * Advances the paused main looper by 50 ms, running any posted UI work due by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Lets a request that should not come have its time. */
    private fun settle() {
        // Real time passes here so that a background request, if one was wrongly sent, reaches the
        // backend before the test reads its tables.
        Thread.sleep(300)
        idle()
    }

    /** The phone and password fields ignore what is typed in their first second. */
    private fun afterFirstSecond() = Thread.sleep(1100)

    /**
     * Runs the view's click listener directly; `findViewById` must find the id, or this throws a
     * null pointer error.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /**
     * Returns a copy, so assertions cannot change the live row and later backend writes do not
     * change the returned value.
     */
    private fun user(id: Int): JsonObject = synchronized(backend) { backend.byId("users", id).deepCopy() }

    /**
     * Filters a live snapshot under the lock; the returned objects are the table's own rows, not
     * copies.
     */
    private fun rowsOf(table: String, match: (JsonObject) -> Boolean): List<JsonObject> = synchronized(backend) {
        backend.table(table).map { it.asJsonObject }.filter(match)
    }

    /**
     * Reads the user the app keeps locally, which the tests compare against the backend's row.
     */
    private fun stored(): UserInfoBean = UserUtils.getUserInfo()

    /** The check-in's success dialog, while it shows. */
    private fun signDialog() = ShadowDialog.getShownDialogs().filterIsInstance<SignSuccessDialog>().lastOrNull { it.isShowing }

    /** Taps OK on the confirmation dialog just shown. */
    private fun confirm() {
        // Taps the OK button of whichever dialog was shown last, so this must run right after the
        // click that shows the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancelOrOkOk).performClick()
    }

    /**
     * Maps each adapter row to its description and points change, in adapter order, which is
     * newest first.
     */
    private fun ScoreActivity.history() = findViewById<RecyclerView>(R.id.rvScore).rows<ScoreEntity.DataBean>().map { it.desc to it.score_change }

    /** Which of the five day marks show the checked-in image. */
    private fun ScoreActivity.daysMarked(): List<Boolean> {
        // Drawables loaded from the same resource share a constant state, so an identity
        // comparison tells which of the five marks show the checked-in image.
        val checked = ContextCompat.getDrawable(this, R.mipmap.check_in)!!.constantState
        return listOf(R.id.ivCheckIn1, R.id.ivCheckIn2, R.id.ivCheckIn3, R.id.ivCheckIn4, R.id.ivCheckIn5)
            .map { findViewById<ImageView>(it).drawable.constantState === checked }
    }

    /**
     * Inserts one check-in row per entry, dated that many days before today in ISO form. For
     * example, 3 gives today minus three days. Ids come from the backend's counter.
     */
    private fun addCheckins(userId: Int, daysAgo: List<Int>) = synchronized(backend) {
        for (d in daysAgo) {
            val row = JsonObject()
            row.addProperty("id", backend.nextId("checkins"))
            row.addProperty("user_id", userId)
            row.addProperty("date", LocalDate.now().minusDays(d.toLong()).toString())
            backend.table("checkins").add(row)
        }
    }

    /**
     * Counts every check-in the user has, whatever its date.
     */
    private fun checkinsOf(userId: Int) = rowsOf("checkins") { it["user_id"].asInt == userId }.size

    /** Picks the range in the points history's date dialog (months from 1). */
    private fun ScoreActivity.pickRange(from: Triple<Int, Int, Int>, to: Triple<Int, Int, Int>) {
        // The picker is a platform dialog fragment; executing pending transactions adds it now, so
        // that it can be found by tag below.
        click(R.id.clSelect)
        @Suppress("DEPRECATION")
        fragmentManager.executePendingTransactions()
        idle()
        @Suppress("DEPRECATION")
        val dialog = (fragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog).dialog as AlertDialog
        val pickers = ArrayList<DatePicker>()
        // Depth-first search of the dialog's view tree; the first DatePicker found is taken as the
        // start of the range and the second as its end.
        fun find(v: View) {
            if (v is DatePicker) pickers.add(v) else if (v is ViewGroup) (0 until v.childCount).forEach { find(v.getChildAt(it)) }
        }
        find(dialog.window!!.decorView)
        // The helper takes months from 1, but DatePicker counts from 0. So Triple(2026, 6, 1)
        // becomes updateDate(2026, 5, 1), which is 1 June.
        pickers[0].updateDate(from.first, from.second - 1, from.third)
        pickers[1].updateDate(to.first, to.second - 1, to.third)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Draws the card, strokes over it from side to side as a finger does, and draws it again. */
    private fun ScrapAwardActivity.scratch() {
        val card = findViewById<ScrapTextView>(R.id.tvScrap)
        // The card has no width until layout has run, and the bitmap below needs a positive size.
        TestSupport.waitUntil { card.width > 0 }
        // The first draw gives the card a real ARGB bitmap to paint its cover on. The second draw,
        // after the strokes, renders the cleared area, which lets the card decide how much has
        // been scratched.
        val canvas = Canvas(Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888))
        card.draw(canvas)
        val t = SystemClock.uptimeMillis()
        // All events share one down time, as a single gesture does.
        fun touch(action: Int, x: Float, y: Float) = card.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        var y = 0f
        // Zigzags downward: across to the right edge at y, back to the left edge at y+10, then
        // moves down 20. For a card 100 high this makes strokes at 0, 10 and so on up to 90 before
        // lifting at 100, so the whole surface is crossed.
        while (y < card.height) {
            touch(MotionEvent.ACTION_MOVE, card.width.toFloat(), y)
            touch(MotionEvent.ACTION_MOVE, 0f, y + 10)
            y += 20
        }
        touch(MotionEvent.ACTION_UP, 0f, y)
        card.draw(canvas)
    }

    private fun AwardInfoActivity.awards() = findViewById<RecyclerView>(R.id.rvAward)

    /**
     * Pairs each prize title with its status label, using an empty string when the label is
     * hidden, as it is for a prize with nothing to claim.
     */
    private fun AwardInfoActivity.statuses(): List<Pair<String, String>> {
        val list = awards()
        return list.rows<AwardBean>().indices.map { i ->
            val row = list.row(i)
            val status = row.findViewById<TextView>(R.id.tvAwardStatus)
            // Reads the bound row's views directly, so every row must be laid out; the tests check
            // lists of five rows.
            row.findViewById<TextView>(R.id.tvAwardInfo).text.toString() to (if (status.visibility == View.VISIBLE) status.text.toString() else "")
        }
    }

    private fun AwardInfoActivity.receive(title: String) {
        val list = awards()
        // Clicks the status label of the first row with that title; the title must be present in
        // the list.
        list.row(list.rows<AwardBean>().indexOfFirst { it.title == title }).findViewById<View>(R.id.tvAwardStatus).performClick()
    }

    private fun imageFile(name: String): File {
        val file = File(app.cacheDir, name)
        // Writes an 8×8 PNG into the cache directory for the avatar picker to return as a file
        // URI.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    // ------------------------------------------------------------------ the mine tab

    @Test
    fun theMineTabShowsTheUserFromTheStandInAndThenFromTheStore() {
        // `store = false` leaves the local user empty, so the mine tab has to fetch the user from
        // the backend and store it itself.
        signIn(store = false)
        val main = openMine().get()
        TestSupport.waitUntil { main.text(R.id.mine_tv_name) == "张晓明" }
        assertEquals(listOf("努力备战高考", "120", "1"),
            listOf(R.id.mine_tv_sign, R.id.mine_tv_score, R.id.mine_tv_award_times).map { main.text(it) })
        // After that fetch, exactly one user row is stored locally.
        assertEquals("张晓明", LitePal.findAll(UserInfoBean::class.java).single().name)

        // a tab opened later shows the stored user, not asking the stand-in again
        synchronized(backend) { backend.byId("users", 1).addProperty("name", "张小明") }
        // The backend now holds a different name, so the old name showing proves this second tab
        // read the local store instead of requesting the user again.
        val again = openMine().get()
        assertEquals("张晓明", again.text(R.id.mine_tv_name))
    }

    /**
     * Each entry should start exactly one screen; `started` pops its intent, and the final
     * `assertNull` shows no click started a second one.
     */
    @Test
    fun eachEntryOfTheMineTabOpensItsScreen() {
        signIn()
        val main = openMine().get()
        TestSupport.waitUntil { main.text(R.id.mine_tv_name).isNotEmpty() }
        val entries = listOf(
            R.id.mine_ll_user to UserInfoActivity::class.java,
            R.id.mine_item_user_info to UserInfoActivity::class.java,
            R.id.mine_ll_score to ScoreActivity::class.java,
            R.id.mine_item_score to ScoreActivity::class.java,
            R.id.mine_ll_award_times to ScrapAwardActivity::class.java,
            R.id.mine_item_scrap_award to ScrapAwardActivity::class.java,
            R.id.mine_item_shang_xue_money to ShangXueMoneyActivity::class.java,
            R.id.mine_item_invite_friend to InviteFriendActivity::class.java,
            R.id.mine_item_collection to CollectionActivity::class.java,
            R.id.mine_item_coupon to CouponActivity::class.java,
            R.id.mine_item_order to OrderActivity::class.java,
            R.id.mine_item_organization_presence to OrganizationPresenceActivity::class.java,
            R.id.mine_item_about_us to AboutUsActivity::class.java,
            R.id.mine_item_message to CommunityMessageActivity::class.java)
        for ((entry, screen) in entries) {
            main.click(entry)
            started(main, screen)
        }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    // ------------------------------------------------------------------ the profile

    @Test
    fun theProfileShowsTheStoredUserWithIdCardAndPhoneMasked() {
        // An 18-character id card; shown masked it keeps its first and last character with sixteen
        // asterisks between. The phone keeps its first three and last four digits.
        synchronized(backend) { backend.byId("users", 1).addProperty("id_card", "420106200001011237") }
        signIn()
        val profile = openProfile()
        assertEquals(listOf("张晓明", "男", "北京市第四中学", "努力备战高考", "4****************7", "138****0001", "xiaoming@example.com"),
            listOf(R.id.tvNick, R.id.tvSex, R.id.tvSchool, R.id.tvSign, R.id.tvIDCard, R.id.tvPhone, R.id.tvEmail).map { profile.text(it) })
    }

    @Test
    fun nickSignSchoolAndEmailEditedReachTheStandInTheProfileAndTheMineTab() {
        signIn()
        val main = openMine().get()
        TestSupport.waitUntil { main.text(R.id.mine_tv_name) == "张晓明" }
        main.click(R.id.mine_item_user_info)
        val profile = next(main, UserInfoActivity::class.java)
        // Each triple is the row to tap, the value to type, and the profile view expected to show
        // that value.
        val edits = listOf(
            Triple(R.id.clNick, "晓明同学", R.id.tvNick),
            Triple(R.id.clSign, "一定要考上武大", R.id.tvSign),
            Triple(R.id.clSchool, "武汉市第二中学", R.id.tvSchool),
            Triple(R.id.clEmail, "xm2026@example.com", R.id.tvEmail))
        for ((row, value, shown) in edits) {
            val form = profile.edit(row)
            // The spaces around the value are typed on purpose: the saved and displayed values are
            // asserted without them.
            form.type(R.id.editText, " $value ")
            form.click(R.id.btnConfirm)
            // A valid entry closes the form at once, while the profile updates only when the
            // request returns, hence the wait.
            assertTrue(form.isFinishing)
            TestSupport.waitUntil { profile.text(shown) == value }
        }
        val u = user(1)
        // Backend columns in the same order as the edits: nick to name, sign to tags, school to
        // highschool, email to email.
        assertEquals(edits.map { it.second }, listOf("name", "tags", "highschool", "email").map { u[it].asString })
        assertEquals(edits.map { it.second }, stored().let { listOf(it.name, it.tags, it.highschool, it.email) })
        // The nick is also pushed to the IM profile.
        assertEquals("晓明同学", JMessageClient.getMyInfo().nickname)
        // The mine tab, still alive underneath, shows the new nick and sign without being
        // reopened.
        assertEquals(listOf("晓明同学", "一定要考上武大"), listOf(main.text(R.id.mine_tv_name), main.text(R.id.mine_tv_sign)))
    }

    @Test
    fun aPickedAvatarIsUploadedAndBecomesTheUsersAvatar() {
        signIn()
        val profile = openProfile()
        profile.click(R.id.clUserAvatar)
        // The avatar row asks for content with GET_CONTENT; the test answers that request itself
        // with a file URI.
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(imageFile("me.png"))))
        // Waits for both the backend's avatar and the stored copy to equal the same non-empty URL.
        TestSupport.waitUntil { user(1)["avatar"].asString.isNotEmpty() && stored().avatar == user(1)["avatar"].asString }
        val url = user(1)["avatar"].asString
        val name = url.substringAfterLast('/')
        // The URL is served from the backend's files path, and the file name starts with
        // `avatar-1-` for user 1. The upload row records JPEG even though the picked file was a
        // PNG.
        assertTrue(url, url == backend.baseUrl() + "files/" + name && name.startsWith("avatar-1-"))
        assertEquals("image/jpeg", rowsOf("uploads") { it["name"].asString == name }.single()["content_type"].asString)
    }

    @Test
    fun anIdCardIsVerifiedAndShownMasked() {
        signIn()
        val profile = openProfile()
        val form = profile.edit(R.id.clIDCard)
        form.type(R.id.etName, "张晓明")
        // A lowercase check character is typed. The backend stores it as uppercase, while the
        // profile's masked text ends in the lowercase one.
        form.type(R.id.etIDCard, "11010519491231002x")
        form.click(R.id.btnConfirm)
        TestSupport.waitUntil { form.isFinishing }
        assertEquals("绑定成功", toast())
        assertEquals(listOf("张晓明", "11010519491231002X"), listOf("id_name", "id_card").map { user(1)[it].asString })
        assertEquals("1****************x", profile.text(R.id.tvIDCard))
    }

    @Test
    fun aNewPhoneIsBoundWithTheSmsCode() {
        signIn()
        val profile = openProfile()
        val form = profile.edit(R.id.clPhone)
        assertEquals("更换手机号", form.text(R.id.btnChangePhone))
        // The phone field drops input typed during its first second, so typing must wait.
        afterFirstSecond()
        form.type(R.id.etPhone, "13900000021")
        form.click(R.id.tvGetVerifyCode)
        // Waits for both the backend to have recorded a code for the new number and the success
        // toast to show.
        TestSupport.waitUntil { backend.lastSmsCode("13900000021") != null && toast() == "发送成功" }
        // Types the code the backend generated, which enables the bind button.
        form.type(R.id.etVerifyCode, backend.lastSmsCode("13900000021"))
        assertTrue(form.findViewById<View>(R.id.btnChangePhone).isEnabled)
        form.click(R.id.btnChangePhone)
        TestSupport.waitUntil { form.isFinishing }
        assertEquals("13900000021", user(1)["mobile"].asString)
        assertEquals("139****0021", profile.text(R.id.tvPhone))
    }

    @Test
    fun thePasswordIsChangedWithTheOldOne() {
        signIn()
        val form = openProfile().edit(R.id.clPwd)
        afterFirstSecond()
        // Both fields are typed after the first-second delay; with both filled, the change button
        // is enabled.
        form.type(R.id.etOriginalPwd, "123456")
        form.type(R.id.etNewPwd, "newpass1")
        assertTrue(form.findViewById<View>(R.id.btnPwdChange).isEnabled)
        form.click(R.id.btnPwdChange)
        TestSupport.waitUntil { form.isFinishing }
        assertEquals("密码更改成功", toast())
        assertEquals("newpass1", user(1)["password"].asString)
    }

    @Test
    fun qqAndWeChatAreBoundAndThenUnbound() {
        signIn()
        // These accounts are what the share API returns when the screen authorises QQ and WeChat;
        // their uids become the stored openids.
        UMShareAPI.setPlatformAccount(SHARE_MEDIA.QQ, mapOf("access_token" to "t", "uid" to "qq_openid_1"))
        UMShareAPI.setPlatformAccount(SHARE_MEDIA.WEIXIN, mapOf("access_token" to "t", "uid" to "wx_openid_1"))
        val form = openProfile().edit(R.id.clThirdAccount)
        val shown = { listOf(form.text(R.id.tvQQIsBind), form.text(R.id.tvWeChatIsBind)) }
        val onStandIn = { listOf("qq_openid", "weixin_openid").map { user(1)[it].asString } }
        assertEquals(listOf("未绑定", "未绑定"), shown())
        form.click(R.id.clQQ)
        TestSupport.waitUntil { shown() == listOf("已绑定", "未绑定") }
        form.click(R.id.clWeChat)
        TestSupport.waitUntil { shown() == listOf("已绑定", "已绑定") }
        assertEquals(listOf("qq_openid_1", "wx_openid_1"), onStandIn())

        // Tapping a bound account asks for confirmation before unbinding, so each tap is followed
        // by `confirm()`.
        form.click(R.id.clQQ)
        confirm()
        TestSupport.waitUntil { shown() == listOf("未绑定", "已绑定") }
        form.click(R.id.clWeChat)
        confirm()
        TestSupport.waitUntil { shown() == listOf("未绑定", "未绑定") }
        assertEquals("解绑成功", toast())
        // Unbinding writes empty strings, not nulls, to both the backend and the stored user.
        assertEquals(listOf("", ""), onStandIn())
        assertEquals(listOf("", ""), stored().let { listOf(it.qq_openid, it.weixin_openid) })
    }

    @Test
    fun loggingOutClearsTheSessionAndGoesBackToLogin() {
        signIn()
        val profile = openProfile()
        // Logging out also goes through the confirmation dialog.
        profile.click(R.id.btnExit)
        confirm()
        assertTrue(profile.isFinishing)
        // The login screen is started with CLEAR_TASK, so screens below it in the task are
        // removed, and the profile itself finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, started(profile, LoginActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertTrue(SPUtils.getString(app, "token").isNullOrEmpty())
        assertTrue(LitePal.findAll(UserInfoBean::class.java).isEmpty())
        assertNull(JMessageClient.getMyInfo())
    }

    // ------------------------------------------------------------------ points

    @Test
    fun thePointsPageShowsTheStreakOverFiveDays() {
        signIn()
        val score = openScore(openMine().get())
        // The seeded user has 120 points and a two-day streak that does not include today, so the
        // button still offers check-in. The month text is today's date in the pattern M月d日.
        assertEquals(listOf("120", "连续签到2天", "签到", SimpleDateFormat("M月d日").format(Date())),
            listOf(R.id.tvScore, R.id.tvCheckInDay, R.id.tvSign, R.id.tvCheckInMonth).map { score.text(it) })
        // Marks fill from the left, one per streak day, up to five.
        assertEquals(listOf(true, true, false, false, false), score.daysMarked())
    }

    @Test
    fun checkingInShowsTheSuccessDialogAndAddsTheDaysPoints() {
        signIn()
        val score = openScore()
        // Checking in on the third streak day earns 15 points, so 120 becomes 135, and the streak
        // becomes 3.
        score.click(R.id.tvSign)
        TestSupport.waitUntil { signDialog() != null }
        val dialog = signDialog()!!
        assertEquals("签到成功，恭喜您获得15积分", dialog.findViewById<TextView>(R.id.tvSign).text.toString())
        assertEquals(listOf("135", "连续签到3天", "已签到"), listOf(R.id.tvScore, R.id.tvCheckInDay, R.id.tvSign).map { score.text(it) })
        assertEquals(listOf(true, true, true, false, false), score.daysMarked())
        assertEquals(135, user(1)["score"].asInt)
        assertEquals(135, stored().score)
        // The history reloads separately, so the wait is for the new row at its top.
        TestSupport.waitUntil { score.history().first() == ("每日签到" to 15) }
        dialog.findViewById<View>(R.id.ivDismiss).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theHistoryNarrowsToTheDateRangePicked() {
        signIn()
        val score = openScore()
        // Before a range is picked, all seven seeded history rows are listed.
        assertEquals(7, score.history().size)
        score.pickRange(Triple(2026, 6, 1), Triple(2026, 6, 5))
        // The range text shows both dates without zero padding, joined by hyphens.
        assertEquals("2026-6-1-2026-6-5", score.text(R.id.tvDate))
        TestSupport.waitUntil { score.history().size == 4 }
        // Four of the seven seeded rows fall between 1 and 5 June, listed newest first.
        assertEquals(listOf("兑换抽奖次数×1" to -50, "每日签到" to 5, "完善个人资料" to 20, "注册奖励" to 100), score.history())
    }

    @Test
    fun theRulesPageShowsTheStandInsRules() {
        signIn()
        val score = openScore()
        score.click(R.id.tv_rule)
        val rules = next(score, ScoreRuleActivity::class.java)
        TestSupport.waitUntil { rules.text(R.id.tvRule).isNotEmpty() }
        // The rules page shows the `score_rule` config value unchanged.
        val seed = rowsOf("configs") { it["name"].asString == "score_rule" }.single()["value"].asString
        assertEquals(seed, rules.text(R.id.tvRule))
    }

    // ------------------------------------------------------------------ the scratch-card lottery

    @Test
    fun scratchingTheCardDrawsAPrizeThatTheMineTabCounts() {
        signIn()
        val main = openMine()
        // The seeded user has one chance.
        TestSupport.waitUntil { main.get().text(R.id.mine_tv_award_times) == "1" }
        main.get().click(R.id.mine_item_scrap_award)
        val scratch = next(main.get(), ScrapAwardActivity::class.java)
        // The mine tab is paused and stopped while the lottery is in front, as it would be on a
        // device; restarting it below is what refreshes its count.
        main.pause().stop()
        TestSupport.waitUntil { scratch.text(R.id.tvAwardCount) == "您还剩余1次" }
        scratch.scratch()
        TestSupport.waitUntil { scratch.text(R.id.tvAwardCount) == "您还剩余0次" }
        // The prize won is the user's newest award row, taken by highest id. The card shows its
        // title and the toast repeats it.
        val won = rowsOf("user_awards") { it["user_id"].asInt == 1 }.maxByOrNull { it["id"].asInt }!!["title"].asString
        assertEquals(won, scratch.text(R.id.tvAwardInfo))
        assertEquals(won, toast())
        assertEquals(0, user(1)["award_times"].asInt)

        scratch.findViewById<MyToolBar>(R.id.toolbar).ivBack.performClick()
        assertTrue(scratch.isFinishing)
        // The count reads 0 only after restart and resume, which shows the mine tab reloads on
        // return.
        main.restart().resume()
        idle()
        assertEquals("0", main.get().text(R.id.mine_tv_award_times))
    }

    @Test
    fun pointsAreExchangedForChancesAsFarAsTheyGo() {
        signIn()
        val scratch = openScratch()
        scratch.click(R.id.ivExchange)
        val exchange = next(scratch, AwardExchangeActivity::class.java)
        // One chance costs 50 points. With 120 points, 2 chances cost 100, but a third would need
        // 150.
        assertEquals("消耗50积分", exchange.text(R.id.tvScoreConsume))
        exchange.click(R.id.ivAdd)
        assertEquals(listOf("2", "消耗100积分"), listOf(exchange.text(R.id.tvNum), exchange.text(R.id.tvScoreConsume)))
        exchange.click(R.id.ivAdd)
        // The refused increase leaves the count at 2.
        assertEquals("您没有足够的积分来兑换", toast())
        assertEquals("2", exchange.text(R.id.tvNum))
        exchange.click(R.id.btnCommit)
        TestSupport.waitUntil { exchange.isFinishing }
        // 120 − 100 leaves 20 points, and 1 + 2 gives 3 chances. The lottery underneath shows the
        // new count, and the stored user matches.
        assertEquals(listOf(20, 3), listOf("score", "award_times").map { user(1)[it].asInt })
        assertEquals("您还剩余3次", scratch.text(R.id.tvAwardCount))
        assertEquals(listOf(20, 3), stored().let { listOf(it.score, it.award_times) })
    }

    @Test
    fun thePrizeRecordsListEachPrizeAndAPointsPrizeIsReceivedAtOnce() {
        signIn()
        val scratch = openScratch()
        scratch.click(R.id.btnAwardInfo)
        val records = next(scratch, AwardInfoActivity::class.java)
        TestSupport.waitUntil { records.awards().rows<AwardBean>().size == 5 }
        // Five seeded awards. A hidden label gives an empty status, as for the fourth row, while
        // the others show claim, pending or received.
        assertEquals(listOf("蓝牙耳机" to "领取", "10积分" to "领取", "定制笔记本" to "领奖中", "谢谢参与" to "", "抽奖机会×1" to "已领取"),
            records.statuses())
        records.receive("10积分")
        TestSupport.waitUntil { toast() == "兑换成功" }
        TestSupport.waitUntil { records.statuses()[1] == ("10积分" to "已领取") }
        // Receiving the 10-point prize adds its points straight away: 120 becomes 130, on the
        // backend and in the store.
        assertEquals(130, user(1)["score"].asInt)
        assertEquals(130, stored().score)
    }

    @Test
    fun aPhysicalPrizeIsReceivedWithTheAddressToPostItTo() {
        signIn()
        // The records screen is opened from a bare host with its static starter.
        val records = next(launch(Activity::class.java, null).get().also { AwardInfoActivity.start(it) }, AwardInfoActivity::class.java)
        TestSupport.waitUntil { records.awards().rows<AwardBean>().size == 5 }
        records.receive("蓝牙耳机")
        val form = next(records, ReceivePrizeActivity::class.java)
        form.type(R.id.etName, "张晓明")
        form.type(R.id.etPhone, "13800000001")
        form.type(R.id.etAddress, "湖北省武汉市洪山区珞喻路1037号")
        form.click(R.id.btnCommit)
        TestSupport.waitUntil { form.isFinishing }
        TestSupport.waitUntil { records.statuses()[0] == ("蓝牙耳机" to "领奖中") }
        // The earphones are award row 5; after the form, its status becomes `apply` and the
        // address fields are saved on it.
        val award = rowsOf("user_awards") { it["id"].asInt == 5 }.single()
        assertEquals(listOf("apply", "张晓明", "13800000001", "湖北省武汉市洪山区珞喻路1037号"),
            listOf("status", "name", "phone", "address").map { award[it].asString })
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    fun aStreakOfFiveDaysOrMoreMarksAllFiveAndEarnsTheFifthDaysPoints() {
        // The seed already covers days 1 and 2 before today, so adding 3 to 6 gives six unbroken
        // days. All five marks show, and checking in today makes seven.
        addCheckins(1, listOf(3, 4, 5, 6))
        signIn()
        val score = openScore()
        assertEquals("连续签到6天", score.text(R.id.tvCheckInDay))
        assertEquals(List(5) { true }, score.daysMarked())
        score.click(R.id.tvSign)
        TestSupport.waitUntil { score.text(R.id.tvSign) == "已签到" }
        assertEquals("连续签到7天", score.text(R.id.tvCheckInDay))
        // On day five and beyond, a check-in earns the fifth day's points: 120 becomes 145, a gain
        // of 25.
        assertEquals(145, user(1)["score"].asInt)
    }

    @Test
    fun aMissedDayStartsTheStreakOverAtDayOne() {
        // User 2 has no current streak, so the count reads 0 and no marks show.
        signIn("13800000002", "654321")
        val score = openScore()
        assertEquals("连续签到0天", score.text(R.id.tvCheckInDay))
        assertEquals(List(5) { false }, score.daysMarked())
        score.click(R.id.tvSign)
        TestSupport.waitUntil { score.text(R.id.tvSign) == "已签到" }
        assertEquals("连续签到1天", score.text(R.id.tvCheckInDay))
        assertEquals(listOf(true, false, false, false, false), score.daysMarked())
        // After the first day's check-in, user 2's score is 50.
        assertEquals(50, user(2)["score"].asInt)
    }

    @Test
    fun theSignThatChecksInAtOnceDoesSoOnceADay() {
        signIn()
        val host = launch(Activity::class.java, null).get()
        // Opening the points page through this router checks in as soon as it opens, adding one
        // row to the two seeded ones.
        RouterService.mineRouter.startScoreActivity(host)
        val first = next(host, ScoreActivity::class.java)
        TestSupport.waitUntil { first.text(R.id.tvSign) == "已签到" && signDialog() != null }
        assertEquals(3, checkinsOf(1))

        RouterService.mineRouter.startScoreActivity(host)
        val again = next(host, ScoreActivity::class.java)
        TestSupport.waitUntil { again.text(R.id.tvSign) == "已签到" }
        // On the second open, today's check-in already exists; the tap sends nothing, and `settle`
        // gives any stray request time to arrive.
        again.click(R.id.tvSign)
        settle()
        assertEquals(3, checkinsOf(1))
        // The score is unchanged from the one check-in.
        assertEquals(135, user(1)["score"].asInt)
    }

    @Test
    fun anEmptyDateRangeShowsTheEmptyViewAndTheNextRangeItsRows() {
        signIn()
        val score = openScore()
        val status = score.findViewById<MultipleStatusView>(R.id.statusView)
        // No rows fall in 1 to 2 August, so the list is empty and the status view switches to its
        // empty state.
        score.pickRange(Triple(2026, 8, 1), Triple(2026, 8, 2))
        TestSupport.waitUntil { score.history().isEmpty() }
        assertEquals(MultipleStatusView.STATUS_EMPTY, status.viewStatus)
        score.pickRange(Triple(2026, 7, 1), Triple(2026, 7, 31))
        // The next range must switch the view back to content with its single July row, showing
        // the empty state does not stick.
        TestSupport.waitUntil { score.history() == listOf("邀请好友注册" to 30) }
        assertEquals(MultipleStatusView.STATUS_CONTENT, status.viewStatus)
        assertTrue(score.findViewById<View>(R.id.rvScore).isShown)
    }

    @Test
    fun theProfileFormsSendNothingOutsideTheirLimits() {
        signIn()
        val profile = openProfile()
        // Each case is a value the form refuses locally, with the toast it shows: eleven
        // characters or only blanks for the nick, three characters for the school, and a malformed
        // email.
        val refused = listOf(
            Triple(R.id.clNick, "一二三四五六七八九十一", "内容为1-10个字"),
            Triple(R.id.clNick, "   ", "内容为1-10个字"),
            Triple(R.id.clSchool, "第二中", "内容为4-25个字"),
            Triple(R.id.clEmail, "a@b.c", "请输入正确的邮箱"))
        for ((row, value, message) in refused) {
            val form = profile.edit(row)
            form.type(R.id.editText, value)
            form.click(R.id.btnConfirm)
            assertEquals(message, toast())
            assertFalse(form.isFinishing)
        }
        val id = profile.edit(R.id.clIDCard)
        id.type(R.id.etName, "张晓明")
        // A thirteen-digit id card is too short for the form to accept.
        id.type(R.id.etIDCard, "4201062000010")
        id.click(R.id.btnConfirm)
        assertEquals("请输入信息", toast())
        settle()
        // After time for any stray request, user 1's row must equal its snapshot exactly, so none
        // of the refused forms reached the backend.
        assertEquals(user(1).toString(), saved.getValue("users").map { it.asJsonObject }.single { it["id"].asInt == 1 }.toString())
    }

    @Test
    fun aWrongOldPasswordKeepsThePassword() {
        signIn()
        val form = openProfile().edit(R.id.clPwd)
        afterFirstSecond()
        // A wrong old password; the backend refuses it, the form stays open, and the password
        // stays 123456.
        form.type(R.id.etOriginalPwd, "654321")
        form.type(R.id.etNewPwd, "newpass1")
        form.click(R.id.btnPwdChange)
        TestSupport.waitUntil { toast() == "原密码错误" }
        assertFalse(form.isFinishing)
        assertEquals("123456", user(1)["password"].asString)
    }

    @Test
    fun theBindButtonWaitsForACodeToBeSent() {
        signIn()
        val form = openProfile().edit(R.id.clPhone)
        afterFirstSecond()
        form.type(R.id.etPhone, "13900000022")
        form.type(R.id.etVerifyCode, "123456")
        // Six digits typed without a code having been sent still leave the bind button disabled.
        assertFalse(form.findViewById<View>(R.id.btnChangePhone).isEnabled)
    }

    @Test
    fun aPrizesFormNeedsEveryFieldAndAMobileNumber() {
        signIn()
        // Opens the prize form for award id 5 directly.
        val form = next(launch(Activity::class.java, null).get().also { ReceivePrizeActivity.start(it, "5") }, ReceivePrizeActivity::class.java)
        form.type(R.id.etName, "张晓明")
        form.type(R.id.etPhone, "13800000001")
        // An address of only blanks counts as missing.
        form.type(R.id.etAddress, "  ")
        form.click(R.id.btnCommit)
        assertEquals("请输入完整信息", toast())
        form.type(R.id.etAddress, "湖北省武汉市")
        // A non-mobile number is refused; the wait allows the check to finish off the main thread.
        form.type(R.id.etPhone, "027-8765")
        form.click(R.id.btnCommit)
        TestSupport.waitUntil { toast() == "手机号格式不正确" }
        assertFalse(form.isFinishing)
        // Neither refused submission changed the award row.
        assertEquals("unreceived", rowsOf("user_awards") { it["id"].asInt == 5 }.single()["status"].asString)
    }

    @Test
    fun scratchingWithNoChancesLeftIsRefused() {
        // User 2 has no chances left.
        signIn("13800000002", "654321")
        val scratch = openScratch()
        assertEquals("您还剩余0次", scratch.text(R.id.tvAwardCount))
        scratch.scratch()
        TestSupport.waitUntil { toast() == "您的抽奖次数已用完" }
        assertEquals("您还剩余0次", scratch.text(R.id.tvAwardCount))
        // The refused scratch keeps the count at 0 and creates no award row for user 2.
        assertTrue(rowsOf("user_awards") { it["user_id"].asInt == 2 }.isEmpty())
    }

    @Test
    fun anExpiredLoginSignsOutAndClearsTheStoredUser() {
        signIn()
        val main = openMine().get()
        // The records screen's request carries this token. The main screen finishing and the login
        // screen starting show that the expired session sends the user to login.
        SPUtils.putString(app, "token", "expired")
        AwardInfoActivity.start(main)
        next(main, AwardInfoActivity::class.java)
        TestSupport.waitUntil { main.isFinishing }
        started(main, LoginActivity::class.java)
        // Signing out this way also empties the stored user and the IM session.
        assertTrue(LitePal.findAll(UserInfoBean::class.java).isEmpty())
        assertNull(JMessageClient.getMyInfo())
    }
}
