/*
 * Robolectric tests that drive the user-centre screens through their real activities and
 * fragments, while an in-process backend from TestSupport serves and stores the data. Each test
 * signs out and snapshots the tables it may write before it starts, then puts those tables back
 * afterwards, so tests can run in any order. Screens are reached the way the app reaches them: a
 * bare FragmentActivity either hosts the mine tab and has a row tapped, or calls a companion start
 * function. The intent that host recorded is then turned into the next activity. Loads are
 * asynchronous, so results are awaited with TestSupport.waitUntil. Assertions check both what the
 * screens show and the rows the backend ends up holding.
 */
package com.rallavik.app.usercenter

import com.rallavik.app.rows
import com.rallavik.app.row
import com.rallavik.app.toast
import com.rallavik.app.text
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.rallavik.app.TestSupport
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.common.entity.usercenter.CouponBean
import com.rallavik.app.common.entity.usercenter.OrderEntity
import com.rallavik.app.common.entity.usercenter.ShangXueMoneyDetailBean
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.community.activity.CommunityActivity
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity
import com.rallavik.app.train.activity.CourseDetailActivity
import com.rallavik.app.train.activity.CourseListActivity
import com.rallavik.app.train.activity.OrganizationDetailActivity
import com.rallavik.app.usercenter.activity.AboutUsActivity
import com.rallavik.app.usercenter.activity.AboutUsInfoActivity
import com.rallavik.app.usercenter.activity.CollectionActivity
import com.rallavik.app.usercenter.activity.CouponActivity
import com.rallavik.app.usercenter.activity.CouponDetailActivity
import com.rallavik.app.usercenter.activity.FeedbackActivity
import com.rallavik.app.usercenter.activity.InvalidCouponActivity
import com.rallavik.app.usercenter.activity.InviteFriendActivity
import com.rallavik.app.usercenter.activity.OrderActivity
import com.rallavik.app.usercenter.activity.OrderDetailActivity
import com.rallavik.app.usercenter.activity.OrganizationPresenceActivity
import com.rallavik.app.usercenter.activity.PartnerApplyActivity
import com.rallavik.app.usercenter.activity.ShangXueMoneyActivity
import com.rallavik.app.usercenter.activity.ShangXueMoneyDescriptionActivity
import com.rallavik.app.usercenter.activity.TermsOfServiceActivity
import com.rallavik.app.usercenter.activity.WithdrawActivity
import com.rallavik.app.usercenter.activity.WithdrawSuccessActivity
import com.rallavik.app.usercenter.dialogs.ShangXueMoneyUserDialog
import com.rallavik.app.usercenter.dialogs.WithdrawConfirmInfoDialog
import com.rallavik.app.usercenter.fragment.CollectionFragment
import com.rallavik.app.usercenter.fragment.CouponFragment
import com.rallavik.app.usercenter.fragment.MineMvpFragment
import com.rallavik.app.usercenter.fragment.ShangXueMoneyFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The user centre's partner coins, coupons, orders, favourites, invites and the about, feedback and
 * organisation entry screens against the backend stand-in, opened from the mine tab.
 */
@RunWith(RobolectricTestRunner::class)
class PartnerOrdersTest {
    /**
     * The shared backend. Every read or write of its tables in this class happens inside
     * synchronized(backend), so these helpers never interleave with each other on a table.
     */
    private val backend = TestSupport.backend()
    /**
     * The application context: its preferences are cleared, its cache dir holds picked images, and
     * its shadow grants permissions and records broadcasts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** the tables the tests write to, as they were before each test */
    private val touched = listOf("users", "partner_accounts", "partner_applies", "coin_records", "course_orders",
        "course_comments", "user_coupons", "favorites", "advices", "merchant_applies", "uploads")
    /**
     * Snapshot of each table in touched, keyed by name. signOut fills it and restore reads it
     * back; both iterate the same list, so getValue always finds an entry.
     */
    private val saved = HashMap<String, JsonArray>()

    /**
     * Runs before each test: SPUtils.clear drops the stored login, so every test starts signed out
     * and must call signIn itself.
     */
    @Before
    fun signOut() {
        SPUtils.clear(app)
        // deepCopy makes the snapshot independent of the live rows, which tests edit in place (for
        // example partner(1).addProperty).
        synchronized(backend) { touched.forEach { saved[it] = backend.table(it).deepCopy() } }
    }

    /**
     * Runs after each test and puts every touched table back to its snapshot.
     */
    @After
    fun restore() = synchronized(backend) {
        touched.forEach { name ->
            val table = backend.table(name)
            // The live JsonArray is emptied and refilled rather than replaced, so the backend
            // keeps the same array object it already holds.
            while (table.size() > 0) table.remove(0)
            // Refills from the snapshot array itself; the next signOut takes a fresh deep copy, so
            // reusing it here does not carry edits across tests.
            table.addAll(saved.getValue(name))
        }
    }

    // ------------------------------------------------------------------ helpers

    private fun signIn(mobile: String, password: String = "123456") = TestSupport.signIn(mobile, password)

    /** Opens the screen of the mine tab's row [item]: the tab is shown in a bare host and the row tapped. */
    private fun <T : Activity> fromMine(item: Int, type: Class<T>): T {
        // A bare FragmentActivity taken through setup() acts as the host that the mine tab's
        // clicks start screens from.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment and builds its view synchronously, so the row ids can be
        // found straight away.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineMvpFragment.newInstance()).commitNow()
        // A non-empty name shows that the profile request has come back; the rows are tapped only
        // after that, once the signed-in state is loaded.
        TestSupport.waitUntil { host.text(R.id.mine_tv_name).isNotEmpty() }
        // Tapping the row makes the host record a started intent, which next() then consumes.
        host.click(item)
        return next(host, type)
    }

    /** Opens the screen that [start] starts from a bare host screen, as the app's companions do. */
    private fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        // Same bare host as fromMine; start is expected to call a companion such as
        // AboutUsActivity.start(host), which records the intent on the host's shadow.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        start(host)
        return next(host, type)
    }

    /**
     * Builds the target activity from the intent the host actually started, so extras the app put
     * in reach the new screen exactly as sent, then runs it through setup().
     */
    private fun <T : Activity> next(host: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, started(host, type)).setup().get()

    /**
     * nextStartedActivity pops the oldest recorded intent, so each call consumes one start. Two
     * calls after a single tap would see different intents.
     */
    private fun started(host: Activity, type: Class<*>): Intent {
        val intent: Intent = shadowOf(host).nextStartedActivity
        // Fails fast if the tap opened a different screen than expected, before that screen is
        // built.
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /**
     * Runs main-looper work due within the next 50 ms of Robolectric's clock, enough for a tab
     * click's pager switch to settle before currentItem is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Collects the text of view id from each bound row, one per item in the adapter's data. An
     * example is the list of change amounts of the coin details.
     */
    private fun RecyclerView.texts(id: Int) = (0 until rows<Any>().size).map { row(it).text(id) }

    /**
     * The lock is held while the list is built; the returned JsonObjects are the live rows, not
     * copies.
     */
    private fun rowsOf(table: String, match: (JsonObject) -> Boolean): List<JsonObject> = synchronized(backend) {
        backend.table(table).map { it.asJsonObject }.filter(match)
    }

    /**
     * The partner account row of a user, matched on user_id given as a string. The tests read
     * coins and role from it and may edit it under the lock.
     */
    private fun partner(userId: Int) = synchronized(backend) { backend.findBy("partner_accounts", "user_id", "$userId") }

    /** Adds [count] copies of row [id] of [table] with new ids; [edit] changes each (index from 0). */
    private fun addRows(table: String, id: Int, count: Int, edit: (JsonObject, Int) -> Unit) = synchronized(backend) {
        // Example: addRows("course_orders", 1, 15) appends 15 copies of order 1, and edit stamps
        // copy i with day 28 − i, giving days 28 down to 14.
        repeat(count) { i ->
            val row = backend.byId(table, id).deepCopy()
            // nextId gives an id not yet in the table, which is what lets paging tests check the
            // ids for duplicates.
            row.addProperty("id", backend.nextId(table))
            edit(row, i)
            backend.table(table).add(row)
        }
    }

    /** Picks [count] small images in the picker that [screen] has just opened. */
    private fun pick(screen: Activity, count: Int = 1) {
        // The picker is opened with startActivityForResult; taking it here both consumes the
        // request and checks it asks for content.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Each pick writes real 8×8 PNG files; nanoTime plus the index keeps names unique across
        // repeated picks in one test.
        val uris = (1..count).map { i ->
            val file = File(app.cacheDir, "picked-${System.nanoTime()}-$i.png")
            FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        }
        val result = Intent()
        // One image goes back as the result's data, as a single-choice picker returns it. Several
        // go back as ClipData, with the first URI seeding the clip and the rest added as items.
        if (count == 1) result.data = uris[0] else {
            result.clipData = android.content.ClipData.newRawUri("images", uris[0]).also { clip -> uris.drop(1).forEach { clip.addItem(android.content.ClipData.Item(it)) } }
        }
        // Delivering RESULT_OK against the same request intent lets the screen's onActivityResult
        // run as it would after a real pick.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /**
     * The partner centre opened from the mine tab, returned only once the coin total is shown,
     * i.e. after the account request has answered.
     */
    private fun centre(): ShangXueMoneyActivity {
        val centre = fromMine(R.id.mine_item_shang_xue_money, ShangXueMoneyActivity::class.java)
        TestSupport.waitUntil { centre.text(R.id.tvMoneyCount).isNotEmpty() }
        return centre
    }

    /** The list of the centre's tab [tab] (0 details, 1 applications, 2 friends), after tapping the tab. */
    private fun ShangXueMoneyActivity.tab(tab: Int): RecyclerView {
        ((findViewById<ViewGroup>(R.id.tabMoney).getChildAt(0) as ViewGroup).getChildAt(tab)).performClick()
        // The tab strip's first child holds the tab views, so getChildAt(tab) is the tab itself;
        // idle lets the pager move before it is checked.
        idle()
        assertEquals(tab, findViewById<ViewPager>(R.id.viewPagerMoney).currentItem)
        // pages() sorts by FRAGMENT_TYPE, so index tab is the fragment of the tab just clicked,
        // whatever order the fragment manager holds them in.
        val page = pages<ShangXueMoneyFragment>()[tab].view!!
        val list = page.findViewById<RecyclerView>(R.id.rvCoins)
        // Waits only until loading ends, which covers content as well as an empty or error state;
        // callers then wait for the row count they expect.
        TestSupport.waitUntil { page.findViewById<MultipleStatusView>(R.id.statusView).viewStatus != MultipleStatusView.STATUS_LOADING }
        return list
    }

    /** The pages of a screen's pager, in the order of their FRAGMENT_TYPE. */
    private inline fun <reified F : Fragment> FragmentActivity.pages(): List<F> =
        supportFragmentManager.fragments.filterIsInstance<F>().sortedBy { it.arguments!!.getInt("FRAGMENT_TYPE") }

    /** Every text shown under [view]. */
    private fun shownTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Centre, withdraw button, withdraw screen; returned once the balance text is filled, i.e.
     * after the account has loaded.
     */
    private fun withdrawScreen(): WithdrawActivity {
        val centre = centre()
        centre.click(R.id.tvWithdraw)
        val withdraw = next(centre, WithdrawActivity::class.java)
        TestSupport.waitUntil { withdraw.text(R.id.tvAccountBalance).isNotEmpty() }
        return withdraw
    }

    /** Fills the amount and the Alipay fields and taps withdraw; gives the confirm dialog. */
    private fun WithdrawActivity.alipay(amount: String): WithdrawConfirmInfoDialog {
        // Filling the name and account (and no bank fields) is what makes the screen treat this as
        // an Alipay withdrawal.
        type(R.id.etWithdrawMoney, amount)
        type(R.id.etPayName, "张晓明")
        type(R.id.etPayAccount, "xiaoming@alipay.example")
        click(R.id.btnWithdraw)
        // The cast expects the confirm dialog, so this helper is only meant for input the screen
        // accepts.
        return ShadowDialog.getLatestDialog() as WithdrawConfirmInfoDialog
    }

    /**
     * The coupon screen opened from the mine tab; its pages still need page() to load.
     */
    private fun coupons(): CouponActivity = fromMine(R.id.mine_item_coupon, CouponActivity::class.java)

    /** The coupon list of page [tab] (0 platform, 1 merchant), after tapping its tab. */
    private fun CouponActivity.page(tab: Int): CouponFragment {
        (findViewById<ViewGroup>(R.id.tabCoupon)).getChildAt(tab).performClick()
        // The coupon tabs are the direct children of tabCoupon, unlike the coin centre's strip,
        // which nests them one level down.
        idle()
        assertEquals(tab, findViewById<ViewPager>(R.id.viewPagerCoupon).currentItem)
        val page = pages<CouponFragment>()[tab]
        // Waits for STATUS_CONTENT in particular, so it suits pages that have coupons; an empty
        // page never reaches that state.
        TestSupport.waitUntil { page.view!!.findViewById<MultipleStatusView>(R.id.statusView).viewStatus == MultipleStatusView.STATUS_CONTENT }
        return page
    }

    private fun CouponFragment.list() = view!!.findViewById<RecyclerView>(R.id.rvCoupon)

    private fun orders(): OrderActivity {
        val orders = fromMine(R.id.mine_item_order, OrderActivity::class.java)
        // Returned only once the first page of orders is bound, so callers can open rows by
        // position.
        TestSupport.waitUntil { orders.orderList().rows<OrderEntity.DataBean>().isNotEmpty() }
        return orders
    }

    private fun OrderActivity.orderList() = findViewById<RecyclerView>(R.id.rvOrder)

    /**
     * Opens the detail of the order at position by tapping its row, as a user would.
     */
    private fun openOrder(orders: OrderActivity, position: Int): OrderDetailActivity {
        orders.orderList().row(position).performClick()
        return next(orders, OrderDetailActivity::class.java)
    }

    /**
     * Grants or denies the read and write storage permissions together, which gates the
     * save-to-gallery path.
     */
    private fun storage(granted: Boolean) {
        val names = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (granted) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
    }

    /**
     * Images the app saved, under <external storage>/<package>/images. listFiles gives null while
     * that folder does not exist, and orEmpty turns that into an empty list.
     */
    private fun savedImages() = File(Environment.getExternalStorageDirectory(), app.packageName + "/images").listFiles().orEmpty().toList()

    // ------------------------------------------------------------------ partner coins

    @Test
    fun thePartnerCentreShowsTheRoleCountsAndCoins() {
        // Partner account 1, a gold partner with friends of both levels and a coin balance.
        signIn("13800000001")
        val centre = centre()
        assertEquals("1280.50", centre.text(R.id.tvMoneyCount))
        assertEquals("张晓明", centre.text(R.id.tvName))
        // The user-level and partner-level friend counts; the partner counts are shown in
        // brackets.
        assertEquals(listOf("1", "1", "(2)", "(1)"),
            listOf(R.id.tvUserGradeOne, R.id.tvUserGradeTwo, R.id.tvPartnerGradeOne, R.id.tvPartnerGradeTwo).map { centre.text(it) })
        // createdFromResId tells which mipmap the screen set, here the gold badge.
        assertEquals(R.mipmap.icon_gold_partner, shadowOf(centre.findViewById<ImageView>(R.id.ivPartnerGrade).drawable).createdFromResId)
        assertTrue(centre.shown(R.id.tvWithdraw))
        // Tapping the second user level opens a dialog summing the user friends; it is dismissed
        // so later getLatestDialog calls do not see it.
        centre.click(R.id.clUserGradeTwo)
        val counts = ShadowDialog.getLatestDialog() as ShangXueMoneyUserDialog
        assertEquals("5", counts.findViewById<TextView>(R.id.tvUserSum).text.toString())
        counts.dismiss()
        centre.click(R.id.tvDirection)
        // The description link only needs to start its screen, so the intent is checked and not
        // built.
        started(centre, ShangXueMoneyDescriptionActivity::class.java)
    }

    @Test
    fun theCoinDetailsListTheStatementNewestFirst() {
        signIn("13800000001")
        val list = centre().tab(0)
        // Five rows are the whole statement of account 1, so the list fits on one page.
        TestSupport.waitUntil { list.rows<ShangXueMoneyDetailBean>().size == 5 }
        // Newest first: the withdrawal (the only negative change) sits second, between two
        // incomes.
        assertEquals(listOf("+154.90", "-300.00", "+1188.00", "+39.60", "+198.00"), list.texts(R.id.tvChange))
        val withdrawal = list.row(1)
        assertEquals(listOf("提现到支付宝", "2026-11-01 09:30:00", "已到账"),
            listOf(R.id.tvType, R.id.tvDate, R.id.tvStatus).map { withdrawal.text(it) })
    }

    @Test
    fun thePartnerApplicationsShowTheirReview() {
        signIn("13800000001")
        val list = centre().tab(1)
        // Partner account 1 has two applications, one approved and one rejected, listed newest
        // first.
        TestSupport.waitUntil { list.rows<Any>().size == 2 }
        assertEquals(listOf("2026-07-20 15:30:00", "2026-07-01 10:00:00"), list.texts(R.id.tvDate))
        assertEquals(listOf("审核通过", "审核拒绝"), list.texts(R.id.tvStatus))
    }

    @Test
    fun theInvitedFriendsShowTheirLevelAndRole() {
        signIn("13800000001")
        val list = centre().tab(2)
        // The friend list mixes level-1 and level-2 friends with their partner roles; the order is
        // the backend's.
        TestSupport.waitUntil { list.rows<Any>().size == 5 }
        assertEquals(listOf("赵一鸣", "钱佳怡", "孙浩然", "周雨桐", "吴子轩"), list.texts(R.id.tvNick))
        assertEquals(listOf("1", "1", "1", "2", "2"), list.texts(R.id.tvUserLevel))
        assertEquals(listOf("黄金合伙人", "黄金合伙人", "普通会员", "普通会员", "铂金合伙人"), list.texts(R.id.tvUserGrade))
    }

    @Test
    fun aPlainMemberAppliesToBeAPartnerWithALicencePhoto() {
        // A plain member: no partner role, so no withdraw button and the normal badge.
        signIn("13800000003")
        val centre = centre()
        assertFalse(centre.shown(R.id.tvWithdraw))
        assertEquals(R.mipmap.icon_normal_partner, shadowOf(centre.findViewById<ImageView>(R.id.ivPartnerGrade).drawable).createdFromResId)
        // Tapping the partner entry of a plain member opens the application form.
        centre.click(R.id.clShangXue)
        val apply = next(centre, PartnerApplyActivity::class.java)
        apply.type(R.id.etName, "王老师")
        apply.type(R.id.etIDCard, "110105194912310038")
        apply.type(R.id.etPhone, "13800000003")
        // ivAdd opens the picker; once an image is back, the add tile is hidden and the licence
        // preview shown in its place.
        apply.click(R.id.ivAdd)
        pick(apply)
        assertTrue(apply.shown(R.id.ivLicense))
        assertFalse(apply.shown(R.id.ivAdd))
        // One tap ticks the agreement box, which starts unticked.
        apply.click(R.id.checkBox)
        apply.click(R.id.btnApply)
        // The screen finishes itself after the backend accepts the application.
        TestSupport.waitUntil { apply.isFinishing }
        assertEquals("申请成功，请等待审核", toast())
        // Exactly one application for user 3; the form's fields land in it unchanged, with status
        // applied.
        val row = rowsOf("partner_applies") { it["user_id"].asInt == 3 }.single()
        assertEquals(listOf("王老师", "110105194912310038", "13800000003", "applied"),
            listOf("name", "card_no", "phone", "status").map { row[it].asString })
        // The licence is uploaded first, and the application stores the upload's path, which
        // starts with files/.
        assertTrue(row["card_pic"].asString.startsWith("files/"))
    }

    @Test
    fun aPartnerWithEnoughPartnerFriendsUpgradesToTheNextRole() {
        // Account 1 has enough partner friends, so the upgrade button shows.
        signIn("13800000001")
        val centre = centre()
        assertTrue(centre.shown(R.id.ivUpGrade))
        centre.click(R.id.ivUpGrade)
        // The badge switches to platinum once the upgrade request returns, and the backend row
        // agrees.
        TestSupport.waitUntil {
            shadowOf(centre.findViewById<ImageView>(R.id.ivPartnerGrade).drawable).createdFromResId == R.mipmap.icon_platinum_partner
        }
        assertEquals("platinum", partner(1)["role"].asString)
        // Once at the next role the button is hidden again.
        assertFalse(centre.shown(R.id.ivUpGrade))
    }

    @Test
    fun aGoldPartnerWithdrawsToAlipayLessTheFeeOfTheirRole() {
        signIn("13800000001")
        // With the gold role, the withdrawable amount equals the whole balance and the fee rate is
        // 15%.
        val withdraw = withdrawScreen()
        assertEquals(listOf("1280.50", "1280.50", "手续费:15%"),
            listOf(R.id.tvAccountBalance, R.id.tvCanWithdrawMoney, R.id.tvHandingFee).map { withdraw.text(it) })
        // Example: 100 at 15% gives a fee of 15.0 and a payout of 85.0, shown in the confirm
        // dialog before anything is sent.
        val confirm = withdraw.alipay("100")
        assertEquals(listOf("姓名：张晓明", "支付宝账号：xiaoming@alipay.example", "15.0", "85.0"),
            listOf(R.id.tvName, R.id.tvPayAccount, R.id.tvHandingFee, R.id.tvGetMoney).map { confirm.findViewById<TextView>(it).text.toString() })
        confirm.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming sends the request; the screen finishes and starts the success screen.
        TestSupport.waitUntil { withdraw.isFinishing }
        assertEquals("提现成功", toast())
        started(withdraw, WithdrawSuccessActivity::class.java)
        // The new record is the only one of user 1 with the pending status text, and it stores the
        // amounts with two decimals.
        val record = rowsOf("coin_records") { it["user_id"].asInt == 1 && it["status_info"].asString == "审核中" }.single()
        assertEquals(listOf("提现到支付宝", "100.00", "15.00", "85.00", "xiaoming@alipay.example", "张晓明"),
            listOf("title", "actual_amount", "fee", "payout", "account_no", "name").map { record[it].asString })
        // The whole 100 comes off the balance, not just the payout: 1280.50 − 100 = 1180.50.
        assertEquals("1180.50", partner(1)["coins"].asString)
    }

    @Test
    fun aBankWithdrawalCarriesTheAccountHoldersName() {
        signIn("13800000001")
        val withdraw = withdrawScreen()
        // Filling the bank name, account and address (and no Alipay account) makes this a bank
        // withdrawal; the holder's name field is shared by both kinds.
        withdraw.type(R.id.etWithdrawMoney, "100")
        withdraw.type(R.id.etPayName, "张晓明")
        withdraw.type(R.id.etBankName, "招商银行")
        withdraw.type(R.id.etBankAccount, "6225880000000001")
        withdraw.type(R.id.etBankAddress, "武汉分行")
        withdraw.click(R.id.btnWithdraw)
        // The confirm dialog is a WithdrawConfirmInfoDialog as in alipay(), but only its confirm
        // button is needed here.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        TestSupport.waitUntil { withdraw.isFinishing }
        val record = rowsOf("coin_records") { it["user_id"].asInt == 1 && it["status_info"].asString == "审核中" }.single()
        // The record takes the bank title and keeps the bank account and holder's name.
        assertEquals(listOf("提现到银行卡", "6225880000000001", "张晓明"), listOf("title", "account_no", "name").map { record[it].asString })
    }

    @Test
    fun theWithdrawSuccessScreenConfirmsAndGoesBack() {
        // Reached through its companion, without sign-in, since the screen shows only fixed text.
        val success = open(WithdrawSuccessActivity::class.java) { WithdrawSuccessActivity.start(it) }
        // shownTexts walks every TextView under the window, so the two messages are found wherever
        // the layout puts them.
        assertTrue(shownTexts(success.window.decorView).containsAll(listOf("提现申请已提交", "我们会尽快处理，请留意到账信息")))
        success.findViewById<View>(R.id.btnFinish).performClick()
        // The finish button closes the screen and nothing else is started.
        assertTrue(success.isFinishing)
    }

    // ------------------------------------------------------------------ coupons

    @Test
    fun myCouponsAreSplitIntoPlatformAndMerchantOnes() {
        // Account 1 holds one platform coupon and two merchant ones; each tab loads only its own
        // kind.
        signIn("13800000001")
        val coupons = coupons()
        val platform = coupons.page(0).list()
        assertEquals(listOf("平台通用券"), platform.rows<CouponBean>().map { it.name })
        // The row shows the amount without a currency sign and the validity range after a prefix.
        assertEquals(listOf("20", "有效期2026-12-01-2029-12-31"), listOf(R.id.tvMoney, R.id.tvValidityPeriod).map { platform.row(0).text(it) })
        val merchant = coupons.page(1).list()
        assertEquals(listOf("机构优惠券", "博学考研优惠券"), merchant.rows<CouponBean>().map { it.name })
    }

    @Test
    fun aCouponsDetailShowsItsTermsAndLeadsToTheCourses() {
        signIn("13800000001")
        val coupons = coupons()
        // Tapping the row itself, not its use button, opens the coupon's detail.
        coupons.page(0).list().row(0).performClick()
        val detail = next(coupons, CouponDetailActivity::class.java)
        TestSupport.waitUntil { detail.text(R.id.tvCouponType).isNotEmpty() }
        // The detail adds the currency sign and spells out the threshold and scope of the coupon.
        assertEquals(listOf("￥20", "平台通用券", "满100元使用", "满100元可用，全平台课程通用", "有效期2026-12-01-2029-12-31"),
            listOf(R.id.tvPrice, R.id.tvCouponType, R.id.tvFullToUse, R.id.tvCourse, R.id.tvValidDate).map { detail.text(it) })
        detail.click(R.id.btnUse)
        // A platform-wide coupon leads to the general course list, whose type name is passed as an
        // extra.
        assertEquals("更多", started(detail, CourseListActivity::class.java).getStringExtra(CourseListActivity.TYPE_NAME))
    }

    @Test
    fun usingACouponOpensTheCoursesItIsFor() {
        // Gives account 1 a second coupon row pointing at coupon 102, so the merchant page gains a
        // coupon tied to one course.
        addRows("user_coupons", 101, 1) { row, _ -> row.addProperty("coupon_id", 102) }
        signIn("13800000001")
        val coupons = coupons()
        coupons.page(0).list().row(0).findViewById<View>(R.id.tvUse).performClick()
        val all = started(coupons, CourseListActivity::class.java)
        // The platform coupon opens the course list with type id "1" as well as its type name.
        assertEquals(listOf("更多", "1"), listOf(all.getStringExtra(CourseListActivity.TYPE_NAME), all.getStringExtra(CourseListActivity.TYPE_ID)))
        val merchant = coupons.page(1).list()
        // Two seeded merchant coupons plus the added one make three.
        assertEquals(3, merchant.rows<CouponBean>().size)
        merchant.row(0).findViewById<View>(R.id.tvUse).performClick()
        // A merchant coupon for a whole organisation opens that organisation, here id 1.
        assertEquals(1, started(coupons, OrganizationDetailActivity::class.java).getIntExtra(OrganizationDetailActivity.ORGANIZATION_ID, 0))
        merchant.row(2).findViewById<View>(R.id.tvUse).performClick()
        // The added coupon is tied to a single course, so use opens that course's detail (id 1).
        assertEquals(1, started(coupons, CourseDetailActivity::class.java).getIntExtra(CourseDetailActivity.COURSE_ID, 0))
    }

    @Test
    fun usedAndExpiredCouponsAreListedApart() {
        signIn("13800000001")
        val coupons = coupons()
        // The link to used and expired coupons is on the platform page.
        coupons.page(0).view!!.findViewById<View>(R.id.tvInvalidCoupon).performClick()
        val invalid = next(coupons, InvalidCouponActivity::class.java)
        val list = invalid.findViewById<RecyclerView>(R.id.rvCoupon)
        TestSupport.waitUntil { list.rows<CouponBean>().isNotEmpty() }
        // Only coupons that are used or past their dates show here; the description is the
        // threshold text.
        assertEquals(listOf("新人专享券"), list.rows<CouponBean>().map { it.name })
        assertEquals("满50元可用", list.row(0).text(R.id.tvDescription))
    }

    // ------------------------------------------------------------------ orders

    @Test
    fun theOrdersAreListedNewestFirstOverPages() {
        // 15 copies of order 1, dated days 28 down to 14 of one month, so all sort after the three
        // seeded orders.
        addRows("course_orders", 1, 15) { row, i -> row.addProperty("created_at", "2026-05-%02d 10:00:00".format(28 - i)) }
        signIn("13800000001")
        val orders = orders()
        val list = orders.orderList()
        // The first page holds 15 of the 3 + 15 = 18 orders.
        assertEquals(15, list.rows<OrderEntity.DataBean>().size)
        // Newest first: the two latest seeded orders lead, then order 1, which is newer than its
        // copies.
        assertEquals(listOf(201, 202, 1), list.rows<OrderEntity.DataBean>().take(3).map { it.id })
        // The order number is shown after a label and spaces; the price is the amount paid.
        assertEquals(listOf("订单号   201", "已购买", "考研政治全程班", "1265"),
            listOf(R.id.tvOrderNumber, R.id.tvStatus, R.id.tvTitle, R.id.tvPrice).map { list.row(0).text(it) })
        // A refunded order shows its own status text.
        assertEquals("已退款", list.row(1).text(R.id.tvStatus))
        // Binding the last row of the page triggers loading more.
        list.row(14)
        // The second page brings the remaining 3, and the set of ids shows no order was repeated
        // across pages.
        TestSupport.waitUntil { list.rows<OrderEntity.DataBean>().size == 18 }
        assertEquals(18, list.rows<OrderEntity.DataBean>().map { it.id }.toSet().size)
    }

    @Test
    fun anOrdersDetailShowsItsCourseAndPrices() {
        signIn("13800000001")
        // Order 201, the newest, is a bought course with a discount.
        val detail = openOrder(orders(), 0)
        // Example: original 1280 less 15 off gives the final 1265; the creation and payment times
        // are shown apart.
        assertEquals(listOf("考研政治全程班", "￥1280", "￥15", "￥1265", "CO202611151020005678", "2026-11-15 10:20:00", "2026-11-15 10:21:30"),
            listOf(R.id.tvTitle, R.id.tvOriginalPrice, R.id.tvFavourable, R.id.tvFinalPrice, R.id.tvOrderNumber, R.id.tvCreateDate, R.id.tvPayDate)
                .map { detail.text(it) })
        // A paid order that has not been commented on shows both study and evaluate.
        assertTrue(detail.shown(R.id.btnStudy))
        assertTrue(detail.shown(R.id.btn_order_detail_to_evaluate))
    }

    @Test
    fun aBoughtCourseIsEvaluatedFromItsOrder() {
        signIn("13800000001")
        val orders = orders()
        val detail = openOrder(orders, 0)
        detail.click(R.id.btn_order_detail_to_evaluate)
        // The evaluate button opens a comment dialog rather than a new screen.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The spaces around the text are trimmed before it is stored.
        dialog.findViewById<EditText>(R.id.et_input_comment).setText("  压轴题讲得透彻  ")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        // The toast confirms the backend accepted it, and the dialog closes.
        TestSupport.waitUntil { toast() == "评价成功" }
        assertFalse(dialog.isShowing)
        // The button becomes INVISIBLE, not GONE, so the layout keeps its place.
        assertEquals(View.INVISIBLE, detail.findViewById<View>(R.id.btn_order_detail_to_evaluate).visibility)
        // One comment on order 201, tied to user 1 and the order's course 5.
        val comment = rowsOf("course_comments") { it["order_id"].asInt == 201 }.single()
        assertEquals(listOf(1, 5), listOf(comment["user_id"].asInt, comment["course_id"].asInt))
        assertEquals("压轴题讲得透彻", comment["content"].asString)
        // the order list hears of it and reloads
        TestSupport.waitUntil { orders.orderList().rows<OrderEntity.DataBean>().firstOrNull()?.isCommented == true }
        // The reload has the same three orders, the first one now marked commented.
        assertEquals(3, orders.orderList().rows<OrderEntity.DataBean>().size)
    }

    @Test
    fun studyOpensTheBoughtCourse() {
        signIn("13800000001")
        // Position 2 is the oldest of the three seeded orders, whose course is id 3.
        val detail = openOrder(orders(), 2)
        assertEquals("志愿填报全攻略", detail.text(R.id.tvTitle))
        detail.click(R.id.btnStudy)
        // Study opens the bought course by its id.
        assertEquals(3, started(detail, CourseDetailActivity::class.java).getIntExtra(CourseDetailActivity.COURSE_ID, 0))
    }

    // ------------------------------------------------------------------ favourites

    @Test
    fun theFavouritesOfEachKindListAndOpenTheirItems() {
        // Adds a favourite topic (item 2) for account 1, so the community tab has a row as well.
        addRows("favorites", 101, 1) { row, _ -> row.addProperty("item_type", "topic"); row.addProperty("item_id", "2") }
        signIn("13800000001")
        val collection = fromMine(R.id.mine_item_collection, CollectionActivity::class.java)
        val tabs = collection.findViewById<ViewGroup>(R.id.tabCollection).getChildAt(0) as ViewGroup
        // Five tabs, one per favourite kind, in this order; the pages are matched to them through
        // FRAGMENT_TYPE.
        assertEquals(listOf("高校", "专业", "培训", "直播", "社区"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        val lists = collection.pages<CollectionFragment>().map { it.view!!.findViewById<RecyclerView>(R.id.rvCollection) }
        // Each page loads on its own, so the check waits until all five lists have rows.
        TestSupport.waitUntil { lists.all { it.rows<Any>().isNotEmpty() } }
        assertEquals(listOf("华中科技大学"), lists[0].rows<CollegeBean>().map { it.name })
        assertEquals(listOf("计算机科学与技术"), lists[1].rows<MajorBean>().map { it.name })
        assertEquals(listOf("高考数学冲刺提分班"), lists[2].rows<CourseBean>().map { it.title })
        assertEquals(listOf("冲稳保：志愿梯度怎么拉开"), lists[3].rows<LiveEntity.DataBean>().map { it.title })
        assertEquals(listOf("志愿填报交流"), lists[4].rows<CommunityBean>().map { it.title })
        // For each kind: its tab is selected, the first row tapped, and the intent it started
        // popped in order.
        val opened = lists.map { list ->
            tabs.getChildAt(lists.indexOf(list)).performClick()
            idle()
            list.row(0).performClick()
            shadowOf(collection).nextStartedActivity
        }
        // A college opens its detail with the college id.
        assertEquals(2, opened[0].getIntExtra(UniversityDetailActivity.COLLEGE_ID, 0))
        assertEquals(UniversityDetailActivity::class.java.name, opened[0].component!!.className)
        // The live favourite starts an intent without a component, so its class name is null and
        // the replay is opened by data URL.
        assertEquals(listOf(MajorDetailActivity::class.java.name, CourseDetailActivity::class.java.name, null, CommunityActivity::class.java.name),
            opened.drop(1).map { it.component?.className })
        assertEquals(1, opened[1].getIntExtra(MajorDetailActivity.MAJOR_ID, 0))
        assertEquals(1, opened[2].getIntExtra(CourseDetailActivity.COURSE_ID, 0))
        assertEquals("https://live.gaokao.example/replay/4", opened[3].dataString)
        // The community screen takes its id as a string extra.
        assertEquals("2", opened[4].getStringExtra("COMMUNITY_ID"))
    }

    // ------------------------------------------------------------------ invite friends

    @Test
    fun theInviteLinkIsCopiedToTheClipboard() {
        signIn("13800000001")
        val invite = fromMine(R.id.mine_item_invite_friend, InviteFriendActivity::class.java)
        // The invite URL is built from the backend's base URL and the user's invite code.
        TestSupport.waitUntil { invite.text(R.id.tvInviteUrl).isNotEmpty() }
        assertEquals(backend.baseUrl() + "invite/XM2026", invite.text(R.id.tvInviteUrl))
        // The copy button puts the same text on the clipboard and confirms with a toast.
        invite.click(R.id.ivCopy)
        assertEquals("已复制到剪贴板", toast())
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(backend.baseUrl() + "invite/XM2026", clip.getItemAt(0).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bothQrCodesShowAndAreSavedToTheGallery() {
        // Storage must be granted or saving does not go ahead.
        storage(true)
        signIn("13800000001")
        val invite = fromMine(R.id.mine_item_invite_friend, InviteFriendActivity::class.java)
        // The registration code and the official account code load separately; both are waited
        // for.
        val reg = invite.findViewById<ImageView>(R.id.ivRegQRCode)
        val official = invite.findViewById<ImageView>(R.id.ivPublicQRCode)
        TestSupport.waitUntil { reg.drawable != null && official.drawable != null }
        val code = (reg.drawable as BitmapDrawable).bitmap
        // The code is square and larger than 126 pixels.
        assertTrue(code.width > 21 * 6 && code.width == code.height)
        // Long-pressing or tapping each image asks whether to save; the positive button saves it,
        // adding one file per save.
        listOf(reg, official).forEachIndexed { i, image ->
            image.performClick()
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
            TestSupport.waitUntil { savedImages().size == i + 1 }
            // The newest file is picked by name, which the toast then names by its absolute path.
            val newest = savedImages().maxBy { it.name }
            TestSupport.waitUntil { toast() == "保存成功:图片保存在" + newest.absolutePath }
            assertTrue(newest.length() > 0)
        }
        // the gallery is told of both
        assertEquals(savedImages().map { Uri.fromFile(it) }.toSet(), shadowOf(app).broadcastIntents
            .filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.map { it.data }.toSet())
    }

    // ------------------------------------------------------------------ about us, feedback, organisation entry

    @Test
    fun aboutUsShowsTheStandInsText() {
        signIn("13800000001")
        val about = fromMine(R.id.mine_item_about_us, AboutUsActivity::class.java)
        // The about-us entry loads its text from the backend before showing it.
        about.click(R.id.llAboutUs)
        val info = next(about, AboutUsInfoActivity::class.java)
        TestSupport.waitUntil { info.text(R.id.tvInfo).isNotEmpty() }
        assertTrue(info.text(R.id.tvInfo).contains("高考帮是一款服务高考考生与家长的升学平台"))
        // The text arrives as HTML and is shown rendered, without tags.
        assertFalse(info.text(R.id.tvInfo).contains("<p>"))
        // The version is shown on the about screen itself.
        assertEquals("V1.0", about.text(R.id.tvVersion))
    }

    @Test
    fun theTermsOfServiceShowTheStandInsText() {
        // No sign-in is needed to read the terms, so the screen is opened through its companion.
        val about = open(AboutUsActivity::class.java) { AboutUsActivity.start(it) }
        about.click(R.id.llTermsOfService)
        val terms = next(about, TermsOfServiceActivity::class.java)
        TestSupport.waitUntil { terms.text(R.id.tvInfo).isNotEmpty() }
        // The terms include the rule that the withdrawal fee depends on the partner role.
        assertTrue(terms.text(R.id.tvInfo).startsWith("用户服务协议"))
        assertTrue(terms.text(R.id.tvInfo).contains("提现按合伙人等级收取手续费"))
    }

    @Test
    fun feedbackIsSentWithUpToThreeImages() {
        signIn("13800000001")
        val about = fromMine(R.id.mine_item_about_us, AboutUsActivity::class.java)
        about.click(R.id.llFeedback)
        val feedback = next(about, FeedbackActivity::class.java)
        // The grid starts with only the add tile, at position 0.
        val grid = feedback.findViewById<RecyclerView>(R.id.rvFeedbackImage)
        grid.row(0).findViewById<View>(R.id.imageView).performClick()
        // Picking two images gives three items: two images and the add tile at the end.
        pick(feedback, 2)
        assertEquals(3, grid.adapter!!.itemCount) // two images and the add tile
        // The add tile is now at position 2; one more image reaches the limit of three.
        grid.row(2).findViewById<View>(R.id.imageView).performClick()
        pick(feedback, 1)
        // At three images the add tile is dropped, so the count stays at three.
        assertEquals(3, grid.adapter!!.itemCount) // full: three images, no add tile
        feedback.type(R.id.etContent, "希望增加夜间模式")
        feedback.click(R.id.btnSubmit)
        TestSupport.waitUntil { feedback.isFinishing }
        assertEquals("反馈成功", toast())
        // One advice row for user 1 with the text and the uploaded paths of all three images.
        val advice = rowsOf("advices") { it["user_id"].asInt == 1 }.single()
        assertEquals("希望增加夜间模式", advice["content"].asString)
        assertEquals(3, advice["img"].asJsonArray.size())
    }

    @Test
    fun anOrganisationAppliesToJoinWithItsLicenceAndIdCard() {
        signIn("13800000001")
        val presence = fromMine(R.id.mine_item_organization_presence, OrganizationPresenceActivity::class.java)
        // The other contact field is left empty, and is stored as an empty string.
        presence.type(R.id.etName, "晨曦职业培训学校")
        presence.type(R.id.etCorporate, "陈晨")
        presence.type(R.id.etPhone, "027-87651234")
        presence.type(R.id.etEmail, "chenxi@example.com")
        // Each of the three image slots opens its own picker: licence, ID front, ID back.
        listOf(R.id.ivAdd, R.id.ivIDCardFront, R.id.ivIDCardBack).forEach { presence.click(it); pick(presence) }
        assertTrue(presence.shown(R.id.ivLicense))
        presence.click(R.id.btnCommit)
        TestSupport.waitUntil { presence.isFinishing }
        assertEquals("申请成功，请等待审核", toast())
        val row = rowsOf("merchant_applies") { it["user_id"].asInt == 1 }.single()
        assertEquals(listOf("晨曦职业培训学校", "陈晨", "027-87651234", "", "chenxi@example.com", "applied"),
            listOf("name", "legal_person", "phone", "other_contact", "email", "status").map { row[it].asString })
        // The three images are uploaded and stored as paths that start with files/.
        assertTrue(listOf("business_license", "card_front", "card_back").all { row[it].asString.startsWith("files/") })
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    fun theFeeShownAndTakenFollowsThePlatinumRole() {
        // A platinum partner: fee rate 12% and a withdrawable amount of 2000.00.
        signIn("13800000105")
        val withdraw = withdrawScreen()
        assertEquals(listOf("2000.00", "手续费:12%"), listOf(R.id.tvCanWithdrawMoney, R.id.tvHandingFee).map { withdraw.text(it) })
        // Example: 50 at 12% gives a fee of 6.0 and a payout of 44.0.
        val confirm = withdraw.alipay("50")
        assertEquals(listOf("6.0", "44.0"), listOf(R.id.tvHandingFee, R.id.tvGetMoney).map { confirm.findViewById<TextView>(it).text.toString() })
        confirm.findViewById<View>(R.id.tvConfirm).performClick()
        TestSupport.waitUntil { withdraw.isFinishing }
        val record = rowsOf("coin_records") { it["user_id"].asInt == 105 }.single()
        // The record stores the same amounts with two decimals.
        assertEquals(listOf("6.00", "44.00"), listOf("fee", "payout").map { record[it].asString })
    }

    @Test
    fun aWithdrawalPastTheRolesLimitOrUnderTheMinimumIsRefused() {
        // Raises account 1's balance to 3000.00, above what its role may withdraw.
        synchronized(backend) { partner(1).addProperty("coins", "3000.00") }
        signIn("13800000001")
        val withdraw = withdrawScreen()
        // The withdrawable amount is capped at 2000.00 even though the balance is higher.
        assertEquals("2000.00", withdraw.text(R.id.tvCanWithdrawMoney))
        // One cent over the cap is refused by the backend, with the cap in the message.
        withdraw.alipay("2000.01").findViewById<View>(R.id.tvConfirm).performClick()
        TestSupport.waitUntil { toast() == "超过可提现金额2000.00元" }
        // 5 is below the minimum of 10.00 per withdrawal and is refused too.
        withdraw.alipay("5").findViewById<View>(R.id.tvConfirm).performClick()
        TestSupport.waitUntil { toast() == "单笔提现不能少于10.00元" }
        assertFalse(withdraw.isFinishing)
        // Neither attempt left a pending record or touched the balance.
        assertTrue(rowsOf("coin_records") { it["status_info"].asString == "审核中" }.isEmpty())
        assertEquals("3000.00", partner(1)["coins"].asString)
    }

    @Test
    fun aWithdrawalNeedsAnAmountAndAlipayOrAllBankFields() {
        signIn("13800000001")
        val withdraw = withdrawScreen()
        // With no amount the screen stops before any dialog.
        withdraw.click(R.id.btnWithdraw)
        assertEquals("请输入金额", toast())
        withdraw.type(R.id.etWithdrawMoney, "200")
        withdraw.type(R.id.etPayName, "张晓明")
        withdraw.type(R.id.etBankName, "招商银行武汉分行")
        withdraw.type(R.id.etBankAccount, "6225880212345678")
        withdraw.click(R.id.btnWithdraw)
        // Bank details count only when name, account and address are all filled.
        assertEquals("请输入支付宝信息或者银行信息", toast())
        withdraw.type(R.id.etBankAddress, "武汉市洪山区珞喻路")
        withdraw.click(R.id.btnWithdraw)
        val confirm = ShadowDialog.getLatestDialog() as WithdrawConfirmInfoDialog
        // For a bank withdrawal the Alipay account line is hidden and the bank's name shown.
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.tvPayAccount).visibility)
        assertEquals("开户行：招商银行武汉分行", confirm.findViewById<TextView>(R.id.tvBankName).text.toString())
        confirm.findViewById<View>(R.id.tvConfirm).performClick()
        TestSupport.waitUntil { withdraw.isFinishing }
        val record = rowsOf("coin_records") { it["status_info"].asString == "审核中" }.single()
        // Example: 15% of 200 is 30.00, the fee stored with the bank account and address.
        assertEquals(listOf("提现到银行卡", "6225880212345678", "武汉市洪山区珞喻路", "30.00"),
            listOf("title", "account_no", "account_address", "fee").map { record[it].asString })
    }

    @Test
    fun aPartnerApplicationNeedsEveryFieldTheLicenceAndTheAgreement() {
        signIn("13800000003")
        val apply = open(PartnerApplyActivity::class.java) { PartnerApplyActivity.start(it) }
        apply.type(R.id.etName, "王老师")
        apply.type(R.id.etIDCard, "110105194912310038")
        apply.type(R.id.etPhone, "13800000003")
        // The agreement is ticked but no licence picked, so the form is incomplete.
        apply.click(R.id.checkBox)
        apply.click(R.id.btnApply)
        assertEquals("请将信息填写完整", toast())
        apply.click(R.id.ivAdd)
        pick(apply)
        // A second tap unticks the box, so now only the agreement is missing.
        apply.click(R.id.checkBox)
        assertFalse(apply.findViewById<CheckBox>(R.id.checkBox).isChecked)
        apply.click(R.id.btnApply)
        assertEquals("请勾选同意合伙人协议", toast())
        // Gives any stray request time to land, then drains the main looper, before checking that
        // nothing was stored.
        Thread.sleep(300)
        idle()
        assertTrue(rowsOf("partner_applies") { it["user_id"].asInt == 3 }.isEmpty())
    }

    @Test
    fun anOrganisationEntryNeedsBothIdCardSidesAndAValidPhone() {
        signIn("13800000001")
        val presence = open(OrganizationPresenceActivity::class.java) { OrganizationPresenceActivity.start(it) }
        presence.type(R.id.etName, "晨曦职业培训学校")
        presence.type(R.id.etCorporate, "陈晨")
        // An eight-digit number without the area code and dash that the other organisation test
        // used.
        presence.type(R.id.etPhone, "87651234")
        listOf(R.id.ivAdd, R.id.ivIDCardFront).forEach { presence.click(it); pick(presence) }
        // Without the back of the ID card the form is incomplete.
        presence.click(R.id.btnCommit)
        assertEquals("请将信息填写完整", toast())
        presence.click(R.id.ivIDCardBack)
        pick(presence)
        presence.click(R.id.btnCommit)
        // With all three images the phone format is checked and refused; the message comes once
        // uploads are under way.
        TestSupport.waitUntil { toast() == "联系电话格式不正确" }
        assertFalse(presence.isFinishing)
        // No application row was written by either attempt.
        assertTrue(rowsOf("merchant_applies") { true }.isEmpty())
    }

    @Test
    fun feedbackWithoutTextIsNotSent() {
        signIn("13800000001")
        val feedback = open(FeedbackActivity::class.java) { FeedbackActivity.start(it) }
        // Only spaces count as no content.
        feedback.type(R.id.etContent, "   ")
        feedback.click(R.id.btnSubmit)
        assertEquals("请输入内容", toast())
        // Waits and drains the looper so a late request would show up before the table is checked.
        Thread.sleep(300)
        idle()
        assertFalse(feedback.isFinishing)
        assertTrue(rowsOf("advices") { true }.isEmpty())
    }

    @Test
    fun theCoinDetailsGoOnToTheSecondPageAndThenEnd() {
        // 14 copies of record 1 dated days 28 down to 15, older than the five seeded records.
        addRows("coin_records", 1, 14) { row, i -> row.addProperty("created_at", "2026-05-%02d 10:00:00".format(28 - i)) }
        signIn("13800000001")
        val list = centre().tab(0)
        // The first page holds 15 of the 5 + 14 = 19 records.
        TestSupport.waitUntil { list.rows<ShangXueMoneyDetailBean>().size == 15 }
        // Binding the last row of the page asks for the second page.
        list.row(14)
        TestSupport.waitUntil { list.rows<ShangXueMoneyDetailBean>().size == 19 }
        // The second page brings the last 4; the footer after them shows the end-of-list view.
        assertEquals(View.VISIBLE, list.row(19).findViewById<View>(R.id.brvah_load_more_end).visibility)
        // After waiting, no third page has been added.
        Thread.sleep(300)
        idle()
        assertEquals(19, list.rows<ShangXueMoneyDetailBean>().size)
        // The last record is the oldest copy, day 28 − 13 = 15.
        assertEquals("2026-05-15 10:00:00", list.rows<ShangXueMoneyDetailBean>().last().created_at)
    }

    @Test
    fun withoutUsedOrExpiredCouponsTheInvalidListShowsTheEmptyView() {
        // A plain member with no used or expired merchant coupons.
        signIn("13800000003")
        val invalid = open(InvalidCouponActivity::class.java) { InvalidCouponActivity.start(it, InvalidCouponActivity.COUPON_TYPE_MERCHANT) }
        val status = invalid.findViewById<MultipleStatusView>(R.id.statusView)
        // The invalid list settles on the empty view, not on content.
        TestSupport.waitUntil { status.viewStatus == MultipleStatusView.STATUS_EMPTY }
    }
}
