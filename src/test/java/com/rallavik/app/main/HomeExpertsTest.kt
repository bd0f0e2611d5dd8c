/*
 * Runs the main exam tab, the expert list, detail and consult flow, the live lessons and the web
 * page as real screens under Robolectric, backed by a local backend whose tables tests can read
 * and extend. Each test signs in or stays signed out, opens screens through their own start
 * helpers via launch, waits for asynchronous loads with TestSupport.waitUntil and settle, then
 * checks view texts, dialogs and the Intents that clicks start. Rows added to backend tables,
 * opened activity controllers, shared preferences, the backend URL system property and
 * MainActivity's static province fields are all shared between tests. The @Before and @After
 * methods reset these. Where a test needs a failing backend, signIn must run before deadBackend,
 * because login goes through the backend.
 */
package com.rallavik.app.main

import com.rallavik.app.chat.activity.ChatActivity
import com.rallavik.app.usercenter.activity.ScoreActivity
import com.rallavik.app.train.activity.OrderPageActivity
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.amap.api.location.AMapLocation
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.rallavik.app.TestSupport
import com.rallavik.app.common.dialogs.CommonListDialog
import com.rallavik.app.common.dialogs.ShareDialog
import com.rallavik.app.common.entity.event.PaySuccessEvent
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.network.GaoKaoApiHelper
import com.rallavik.app.main.view.activity.LiveActivity
import com.rallavik.app.main.view.activity.LiveDetailActivity
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.MajorLibActivity
import com.rallavik.app.main.view.activity.NatureTestSelectActivity
import com.rallavik.app.main.view.activity.NoticeListActivity
import com.rallavik.app.main.view.activity.RankListActivity
import com.rallavik.app.main.view.activity.SearchUniversityActivity
import com.rallavik.app.main.view.activity.SmartSelectCollegeActivity
import com.rallavik.app.main.view.activity.SpecialistConsultActivity
import com.rallavik.app.main.view.activity.SpecialistDetailActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity
import com.rallavik.app.main.view.activity.UniversityLibraryActivity
import com.rallavik.app.main.view.activity.WebActivity
import com.rallavik.app.main.view.activity.WriteVolunteerActivity
import com.rallavik.app.main.view.fragment.LiveFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The exam tab of the main screen (banner, icon grid, notices, province, score table, colleges,
 * check-in), the experts (list, detail, consult) and the live lessons and web page, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HomeExpertsTest {
    /**
     * The backend object is shared, so every read or change of its tables is made inside
     * synchronized(backend).
     */
    private val backend = TestSupport.backend()
    /**
     * Application context used for shared preferences and the IM login.
     */
    private val context = RuntimeEnvironment.getApplication()
    /** rows a test added to the backend's tables, taken out again after it */
    private val added = mutableListOf<Pair<String, JsonObject>>()
    /** the screens a test opened, closed after it (they listen on the event bus while open) */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /**
     * Runs before each test, so each test starts signed out, with no stored token, no IM session
     * and Hubei as the selected province.
     */
    @Before
    fun signedOut() {
        SPUtils.clear(context)
        JMessageClient.logout()
        noLocation()
    }

    /**
     * Runs after each test and undoes what the test changed, so later tests see the fixture data
     * and default settings again.
     */
    @After
    fun restore() {
        // Reversed order tears down the last screen opened first, before the screen that launched
        // it. Destroying a screen also takes it off the event bus.
        opened.asReversed().forEach { it.pause().stop().destroy() }
        // A test may have switched to the dead backend, so the real URL is restored before the
        // next test runs.
        aliveBackend()
        // Removes only the rows recorded by addRows or added by hand. The backend's own rows are
        // left as they were.
        synchronized(backend) { added.forEach { (table, row) -> backend.table(table).remove(row) } }
        SPUtils.clear(context)
        noLocation()
    }

    /**
     * MainActivity keeps its location and province in static fields, which outlive any one screen,
     * so they are reset here to the Hubei defaults and no located province.
     */
    private fun noLocation() {
        MainActivity.locationInfo = null
        MainActivity.setSelectProvince("湖北省")
        MainActivity.setSelectProvinceId("420000")
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the backend and the IM service, as the login screen does. */
    private fun signIn(mobile: String = "13800000001", password: String = "123456") {
        // Uses the user-center API directly and blocks for the first response. The access token it
        // returns is what the app reads from preferences to treat the user as signed in.
        val token = RetrofitHelper.getUserCenterApi().login(mobile, password).blockingFirst().data
        SPUtils.putString(context, "token", token.access_token)
        var done = false
        // A failed IM login throws from inside the callback. On success the flag lets the wait
        // below end.
        UserUtils.loginJChat(context, success = { done = true }, fail = { throw AssertionError(it) })
        // Blocks the test until the IM login callback has reported success.
        TestSupport.waitUntil { done }
    }

    /** Adds copies of the row [id] of [table] with new ids; [edit] changes each (index from 0). */
    private fun addRows(table: String, id: Int, count: Int, edit: (JsonObject, Int) -> Unit) = synchronized(backend) {
        // The template row is copied and never changed, so the fixture row keeps its values.
        val template = backend.byId(table, id)
        repeat(count) { i ->
            val row = template.deepCopy()
            // Each copy gets a fresh id from the backend, so the copies don't collide with the
            // template or with each other.
            row.addProperty("id", backend.nextId(table))
            // The edit gets the index starting at 0, so tests write i + 1 to get labels 1 to
            // count. For example, count 10 gives names ending in 1 to 10.
            edit(row, i)
            backend.table(table).add(row)
            // Recording the row lets restore remove exactly this object after the test.
            added.add(table to row)
        }
    }

    /**
     * Points the backend URL system property at a local port. The tests rely on requests made
     * after this failing, which shows the app's network error paths.
     */
    private fun deadBackend() = System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, "http://127.0.0.1:1/")

    /**
     * Puts back the backend's own URL, so requests succeed again.
     */
    private fun aliveBackend() = System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, backend.baseUrl())

    /** Lets posted work and layout passes run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** Opens the screen with the Intent its own starter gives from a screen of the app. */
    private fun <T : Activity> launch(type: Class<T>, start: (Activity) -> Unit): T {
        // A plain Activity is the caller, so the screen's own static starter builds the Intent
        // just as it would from inside the app.
        val from = Robolectric.buildActivity(Activity::class.java).setup().also { opened.add(it) }.get()
        start(from)
        // Reads the Intent the starter fired without running it. The assertion checks that the
        // starter targets the expected class.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Builds the target with that exact Intent and runs it through setup to resumed and
        // visible. Both controllers go into opened so restore can destroy them.
        return Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()
    }

    /**
     * Takes the next Intent this screen started. Each call consumes one Intent, so calls must
     * follow the clicks that fire them.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * Settles first so the holder at that position is bound. A position with no laid-out holder
     * fails on the !! check.
     */
    private fun RecyclerView.clickItem(position: Int, long: Boolean = false) {
        settle()
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        if (long) item.performLongClick() else item.performClick()
    }

    /**
     * Scrolling to the last adapter row shows the load-more footer. In these lists that is what
     * starts the next page, and settle lets that run.
     */
    private fun RecyclerView.scrollToEnd() {
        scrollToPosition(adapter!!.itemCount - 1)
        settle()
    }

    /** How many items a list holds, shown or below the fold. */
    private fun RecyclerView.items(): Int {
        // Counts the adapter's data list, unlike itemCount, which also counts header, footer and
        // load-more rows. That is why list waits use itemCount > 15 while the end checks use
        // items() == 17.
        settle()
        return (adapter as BaseQuickAdapter<*, *>).data.size
    }

    /** Whether the list's last row says there is no more to load. */
    private fun RecyclerView.endShown(): Boolean {
        settle()
        // The end view is found only when a footer row is laid out, so a missing view counts as
        // false.
        return findViewById<View>(R.id.brvah_load_more_end)?.isShown == true
    }

    /** The texts of the TextViews under [this], in layout order. */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Texts of the items a list shows (one view [id] per item; other rows have none). */
    private fun RecyclerView.itemTexts(id: Int): List<String> {
        settle()
        // Only holders that are laid out give a text, and rows without the id view (headers,
        // footers) give null and are dropped. Off-screen items are therefore missing until the
        // list is scrolled to them.
        return (0 until adapter!!.itemCount).mapNotNull {
            findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString()
        }
    }

    /**
     * The most recently shown dialog, which is the one the preceding click opened.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun MaterialDialog.choose(text: String) {
        settle()
        // Matches the item's display text exactly. An unknown text gives index -1, so no holder is
        // found and the !! check fails.
        val position = items!!.indexOfFirst { it.toString() == text }
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Waits instead of reading once, because the toast comes after an asynchronous request.
     */
    private fun toastIs(text: String) = TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    // ------------------------------------------------------------------ the exam tab

    private fun openMain(): MainActivity {
        // Signs in first, since the check-in, subject and score parts depend on a signed-in user.
        signIn()
        val main = launch(MainActivity::class.java) { MainActivity.start(it) }
        // Each part of the tab loads on its own request, so the wait holds until all are shown: 8
        // grid icons, at least one college, notices in the flipper and a subject label.
        TestSupport.waitUntil {
            main.grid().adapter!!.itemCount == 8 && main.colleges().isNotEmpty() &&
                    main.view<ViewGroup>(R.id.tv_flipper_gaokao).childCount > 0 &&
                    main.view<TextView>(R.id.tvSelectProfessional).text.isNotEmpty()
        }
        return main
    }

    /**
     * Holds the 8 entry icons of the exam tab.
     */
    private fun MainActivity.grid(): RecyclerView = view(R.id.rc_gaokao_grid)

    /**
     * This list has a header row before the colleges, so college k sits at adapter position k.
     */
    private fun MainActivity.collegeList(): RecyclerView = view(R.id.rc_gaokao_school)

    private fun MainActivity.colleges(): List<String> = collegeList().itemTexts(R.id.tv_grid_name)

    /**
     * The score table as a flat list of cell texts. The first three cells are the header row,
     * followed by rows of a batch label and two numbers.
     */
    private fun MainActivity.scoreTable(): List<String> = view<View>(R.id.scoreView).texts()

    /**
     * Checks that each of the three banner pages opens a different detail screen, and that every
     * page passes id 1 as its only extra.
     */
    @Test
    fun bannerPagesOpenTheirCollegeMajorAndExpert() {
        val main = openMain()
        // The banner's first child is its ViewPager.
        val pager = main.view<ViewGroup>(R.id.banner_gaokao).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        val pages = sortedMapOf<Int, Intent>()
        // A ViewPager keeps only nearby pages as children, so visiting page 0 and then page 2 gets
        // all three attached at least once.
        for (current in listOf(0, 2)) {
            pager.setCurrentItem(current, false)
            settle()
            for (i in 0 until pager.childCount) {
                val page = pager.getChildAt(i)
                page.performClick()
                // Pages lie side by side at multiples of the pager width, so left / width gives
                // the page index. For example, left = 2 × width means page 2. Clicking the same
                // page twice just writes the same key again.
                pages[page.left / pager.width] = main.started()
            }
        }
        // Because the map is sorted, the values come in page order. single() also checks that each
        // Intent has exactly one extra.
        val seen = pages.values.map { it.component!!.className to it.extras!!.keySet().single() }
        assertEquals(listOf(UniversityDetailActivity::class.java.name to UniversityDetailActivity.COLLEGE_ID,
                MajorDetailActivity::class.java.name to MajorDetailActivity.MAJOR_ID,
                SpecialistDetailActivity::class.java.name to SpecialistDetailActivity.SPECIALIST_ID), seen)
        assertTrue(pages.values.all { it.extras!!.getInt(it.extras!!.keySet().single()) == 1 })
    }

    /**
     * Checks the icon labels and their order, and that each icon starts its own screen.
     */
    @Test
    fun eachGridIconOpensItsScreen() {
        val main = openMain()
        // mapOf keeps insertion order, so the keys can be compared with the icon order on screen.
        val screens = mapOf("查大学" to SearchUniversityActivity::class.java, "高校库" to UniversityLibraryActivity::class.java,
                "专业库" to MajorLibActivity::class.java, "填志愿" to WriteVolunteerActivity::class.java,
                "排行榜" to RankListActivity::class.java, "专家咨询" to SpecialistConsultActivity::class.java,
                "性格测评" to NatureTestSelectActivity::class.java, "智能选校" to SmartSelectCollegeActivity::class.java)
        val names = main.grid().itemTexts(R.id.tv_grid_name)
        assertEquals(screens.keys.toList(), names)
        names.forEachIndexed { position, name ->
            main.grid().clickItem(position)
            // The icon name is the failure message, so a mismatch shows which icon went to the
            // wrong screen.
            assertEquals(name, screens.getValue(name).name, main.started().component!!.className)
        }
    }

    /**
     * The flipper holds every notice as a child, so all four texts are read in order, not only the
     * one shown.
     */
    @Test
    fun noticeLineRollsTheExamNoticesAndOpensTheirList() {
        val main = openMain()
        val flipper = main.view<ViewGroup>(R.id.tv_flipper_gaokao)
        assertEquals(listOf("2026年普通高校招生志愿填报时间安排", "高考成绩查询及复核办法", "谨防高考志愿填报诈骗",
                "本平台志愿专家一对一咨询上线"), flipper.texts())
        flipper.performClick()
        val next = main.started()
        assertEquals(NoticeListActivity::class.java.name, next.component!!.className)
        // The notice list is opened with the exam notice type.
        assertEquals("gaokao", next.getStringExtra(NoticeListActivity.NOTICE_TYPE))
    }

    /**
     * Choosing another province from the location dialog reloads the colleges and the score table,
     * updates the label and both static province fields, and resets the subject to the first one.
     */
    @Test
    fun pickingAProvinceReloadsScoresAndColleges() {
        val main = openMain()
        assertEquals(listOf("武汉大学", "华中科技大学", "华中师范大学", "武汉职业技术学院"), main.colleges())
        main.view<View>(R.id.tv_location_name).performClick()
        val dialog = latestDialog() as MaterialDialog
        // The dialog lists the areas in the backend's area table, in its order.
        assertEquals(listOf("湖北省", "北京市", "江苏省"), dialog.items!!.map { it.toString() })
        dialog.choose("北京市")
        TestSupport.waitUntil { main.colleges() == listOf("北京大学", "清华大学") }
        assertEquals("北京市", main.view<TextView>(R.id.tv_location_name).text.toString())
        assertEquals("110000", MainActivity.selectProvinceId)
        assertEquals("北京市", MainActivity.selectProvince)
        assertEquals("文科", main.view<TextView>(R.id.tvSelectProfessional).text.toString())
        // drop(3) skips the header cells and leaves the two batch rows of three cells each.
        TestSupport.waitUntil { main.scoreTable().drop(3) == listOf("本科批", "450", "448", "专科批", "150", "150") }
    }

    /**
     * Switching the subject in the list dialog reloads the score table for that subject and closes
     * the dialog.
     */
    @Test
    fun scoreTableFollowsThePickedSubject() {
        val main = openMain()
        val subject = main.view<TextView>(R.id.tvSelectProfessional)
        assertEquals("文科", subject.text.toString())
        // 9 cells means the header row of three plus two batch rows of three.
        TestSupport.waitUntil { main.scoreTable().size == 9 }
        assertEquals("年份/批次", main.scoreTable()[0])
        assertEquals(listOf("本科批", "444", "441", "专科批", "200", "200"), main.scoreTable().drop(3))
        subject.performClick()
        val dialog = latestDialog() as CommonListDialog
        settle()
        // The dialog's items are a RecyclerView, read through the same item helpers as the
        // screen's lists.
        val items = dialog.findViewById<RecyclerView>(R.id.rcDialogItem)
        assertEquals(listOf("文科", "理科"), items.itemTexts(R.id.tvDialogItem))
        items.clickItem(1)
        assertEquals("理科", subject.text.toString())
        TestSupport.waitUntil { main.scoreTable().drop(3) == listOf("本科批", "437", "424", "专科批", "200", "200") }
        assertFalse(dialog.isShowing)
    }

    /**
     * Ten extra Hubei colleges push the list past a single page. The list must load to its end and
     * open the detail of the last college.
     */
    @Test
    fun recommendedCollegesPageOnToTheEndAndOpenTheirDetail() {
        // The names get suffixes 1 to 10, in the order the rows were added.
        addRows("colleges", 1, 10) { row, i -> row.addProperty("name", "湖北推荐院校${i + 1}") }
        val main = openMain()
        TestSupport.waitUntil { main.colleges().size == 14 }
        assertEquals(listOf("武汉大学", "华中科技大学", "华中师范大学", "武汉职业技术学院") +
                (1..10).map { "湖北推荐院校$it" }, main.colleges())
        assertTrue(main.collegeList().endShown())
        // The header takes position 0, so position 14 is the 14th college, which is the last row
        // added.
        main.collegeList().clickItem(14)  // the header row comes first
        val next = main.started()
        assertEquals(UniversityDetailActivity::class.java.name, next.component!!.className)
        // The detail Intent carries the clicked college's backend id.
        assertEquals(added.last().second.get("id").asInt, next.getIntExtra(UniversityDetailActivity.COLLEGE_ID, 0))
    }

    /**
     * The check-in control starts ScoreActivity, which TestSupport.started expects.
     */
    @Test
    fun checkInOpensTheScorePageOfTheMineModule() {
        val main = openMain()
        main.view<View>(R.id.tv_gaokao_sign).performClick()
        TestSupport.started(ScoreActivity::class.java)
    }

    /**
     * A main screen whose first load failed shows a network error toast and an empty grid. After
     * the backend is back, a pull-to-refresh fills it.
     */
    @Test
    fun aTabThatFailedToLoadLoadsOnPullToRefresh() {
        // Signs in while the backend still answers. After deadBackend the login request would fail
        // too.
        signIn()
        deadBackend()
        val main = launch(MainActivity::class.java) { MainActivity.start(it) }
        toastIs("网络连接异常")
        assertEquals(0, main.grid().adapter!!.itemCount)
        aliveBackend()
        val refresh = main.view<SmartRefreshLayout>(R.id.srf_gaokao)
        // autoRefresh returns true when a refresh has started, as if the user had pulled the list.
        assertTrue(refresh.autoRefresh())
        TestSupport.waitUntil { main.grid().adapter!!.itemCount == 8 && main.colleges().size == 4 }
        // State None means the refresh has finished and the header has been put away.
        TestSupport.waitUntil { refresh.state == RefreshState.None }
    }

    /**
     * With a located province set before the screen opens, that province is selected instead of
     * the Hubei default.
     */
    @Test
    fun theLocatedProvinceIsTheOneShownFirst() {
        // Only the province field of the location is set, since that is the field this test
        // depends on.
        MainActivity.locationInfo = AMapLocation("").apply { province = "江苏省" }
        val main = openMain()
        assertEquals(listOf("南京大学"), main.colleges())
        assertEquals("江苏省", main.view<TextView>(R.id.tv_location_name).text.toString())
        assertEquals("320000", MainActivity.selectProvinceId)
        TestSupport.waitUntil { main.scoreTable().drop(3) == listOf("本科批", "474", "471", "专科批", "220", "220") }
    }

    /**
     * A province with no scores and no colleges shows the no-data subject text and the empty
     * college view, with no score table header.
     */
    @Test
    fun aProvinceWithoutDataShowsEmptyScoresAndNoColleges() {
        // Area ids are strings here, unlike the int ids that addRows assigns. The row is recorded
        // in added so restore removes it.
        synchronized(backend) {
            val area = JsonObject()
            area.addProperty("id", "410000")
            area.addProperty("parent_id", "0")
            area.addProperty("name", "河南省")
            backend.table("areas").add(area)
            added.add("areas" to area)
        }
        val main = openMain()
        main.view<View>(R.id.tv_location_name).performClick()
        (latestDialog() as MaterialDialog).choose("河南省")
        TestSupport.waitUntil { main.view<TextView>(R.id.tvSelectProfessional).text.toString() == "暂无数据" }
        // The empty view belongs to the college list, so its text is searched under the list, not
        // among item rows.
        TestSupport.waitUntil { main.collegeList().texts().contains("暂无学校") }
        assertTrue(main.colleges().isEmpty())
        assertFalse(main.scoreTable().contains("年份/批次"))
    }

    // ------------------------------------------------------------------ experts

    private fun openExperts(): SpecialistConsultActivity =
            launch(SpecialistConsultActivity::class.java) { SpecialistConsultActivity.startActivity(it) }

    /**
     * A non-empty name shows the detail request has returned and been bound.
     */
    private fun openExpert(id: Int): SpecialistDetailActivity {
        val detail = launch(SpecialistDetailActivity::class.java) { SpecialistDetailActivity.startActivity(it, id) }
        TestSupport.waitUntil { detail.view<TextView>(R.id.tv_specialist_name).text.isNotEmpty() }
        return detail
    }

    /** The evaluations, shown by their tab (the last section). */
    private fun SpecialistDetailActivity.evaluations(): List<String> {
        // The evaluations tab is the last child of the tab strip. Each call clicks it again, so it
        // can be polled inside waitUntil.
        val tabs = view<ViewGroup>(R.id.tab_specialist_detail)
        tabs.getChildAt(tabs.childCount - 1).performClick()
        settle()
        return view<RecyclerView>(R.id.item_rc).itemTexts(R.id.tv_specialist_evaluate_name)
    }

    /**
     * 14 extra experts make the list load a second page. The last row must open that expert's
     * detail.
     */
    @Test
    fun expertListPagesOnAndOpensAnExpert() {
        addRows("specialists", 1, 14) { row, i -> row.addProperty("name", "专家${i + 1}") }
        val list = openExperts()
        val rc = list.view<RecyclerView>(R.id.rc_common)
        // itemCount counts the load-more footer too, so > 15 is used to wait for the first page.
        TestSupport.waitUntil { rc.adapter!!.itemCount > 15 }
        assertEquals(listOf("王志远", "陈静", "刘海波"), rc.itemTexts(R.id.tv_specialist_name).take(3))
        // Scrolling to the footer loads the next page. The second scroll lays out the new last
        // rows so their texts can be read.
        rc.scrollToEnd()
        // 17 experts are expected once both pages are in.
        TestSupport.waitUntil { rc.items() == 17 }
        rc.scrollToEnd()
        assertEquals(listOf("专家13", "专家14"), rc.itemTexts(R.id.tv_specialist_name).takeLast(2))
        assertTrue(rc.endShown())
        // This list has no header, so position 16 is the 17th and last expert, which is the last
        // row added.
        rc.clickItem(16)
        val next = list.started()
        assertEquals(SpecialistDetailActivity::class.java.name, next.component!!.className)
        assertEquals(added.last().second.get("id").asInt, next.getIntExtra(SpecialistDetailActivity.SPECIALIST_ID, 0))
    }

    /**
     * Checks the detail header texts, the five section tabs, each section's HTML, the service
     * province tags and the evaluations.
     */
    @Test
    fun expertDetailShowsItsSectionsAndEvaluations() {
        signIn()
        val detail = openExpert(1)
        assertEquals("王志远", detail.view<TextView>(R.id.tv_specialist_name).text.toString())
        assertEquals("高级志愿规划师", detail.view<TextView>(R.id.tv_specialist_title).text.toString())
        assertEquals("199.00", detail.view<TextView>(R.id.tv_specialist_money).text.toString())
        assertEquals("98%", detail.view<TextView>(R.id.tv_specialist_grade).text.toString())
        assertEquals(listOf("专家介绍", "案例介绍", "服务", "免责声明", "评价"), detail.view<View>(R.id.tab_specialist_detail).texts())
        // each section is read once its tab has scrolled to it and it is laid out: the last ones may lie below the screen
        fun page(tab: Int, id: Int): String {
            detail.view<ViewGroup>(R.id.tab_specialist_detail).getChildAt(tab).performClick()
            TestSupport.waitUntil { detail.findViewById<WebView>(id) != null }
            return shadowOf(detail.view<WebView>(id)).lastLoadDataWithBaseURL.data
        }
        assertTrue(page(0, R.id.web_specialist_intro_content).contains("熟悉湖北及周边省份"))
        assertTrue(page(1, R.id.web_specialist_case).contains("华中科技大学计算机专业"))
        assertTrue(page(2, R.id.web_specialist_service).contains("一对一电话或在线咨询60分钟"))
        assertEquals(listOf("湖北省", "河南省", "湖南省"), detail.view<View>(R.id.flex_specialist_service_province_tag).texts())
        assertTrue(page(3, R.id.web_specialist_statement_content).contains("最终志愿由考生本人决定"))
        // Evaluations load separately from the detail, so they are polled.
        TestSupport.waitUntil { detail.evaluations() == listOf("张晓明", "李思雨") }
    }

    /**
     * An expert the user hasn't paid shows the price on the button and starts OrderPageActivity.
     */
    @Test
    fun consultingAnExpertGoesToTheOrderPage() {
        signIn()
        val detail = openExpert(1)
        val consult = detail.view<TextView>(R.id.btn_specialist_consult)
        assertEquals("立即咨询(￥199.00)", consult.text.toString())
        consult.performClick()
        TestSupport.started(OrderPageActivity::class.java)
    }

    /**
     * A paid consult shows a status text instead of a price, and clicking it opens an expert-type
     * chat.
     */
    @Test
    fun aPaidConsultReopensTheChat() {
        signIn()  // user 1 has paid a consult with expert 2
        val consult = openExpert(2).view<TextView>(R.id.btn_specialist_consult)
        assertEquals("咨询中", consult.text.toString())
        consult.performClick()
        assertEquals("special", TestSupport.started(ChatActivity::class.java).getStringExtra(ChatActivity.TARGET_TYPE))
    }

    /**
     * A payment event sent while the detail is open starts the chat and reloads the consult state
     * without losing the evaluations.
     */
    @Test
    fun aPaidConsultOpensTheChatAndKeepsTheEvaluations() {
        signIn()
        val detail = openExpert(1)
        TestSupport.waitUntil { detail.evaluations() == listOf("张晓明", "李思雨") }
        // The copied order keeps the template's other fields and is moved to expert 1, so the
        // reload sees the consult as paid.
        addRows("specialist_orders", 1, 1) { row, _ -> row.addProperty("specialist_id", 1) }
        // The detail screen gets this because open screens listen on the event bus.
        EventBus.getDefault().post(PaySuccessEvent())  // as the order page does once paid
        assertEquals("special", TestSupport.started(ChatActivity::class.java).getStringExtra(ChatActivity.TARGET_TYPE))
        TestSupport.waitUntil { detail.view<TextView>(R.id.btn_specialist_consult).text.toString() == "咨询中" }
        TestSupport.waitUntil { detail.evaluations() == listOf("张晓明", "李思雨") }
    }

    /**
     * Signing in with this mobile hides the consult button on expert 1's detail.
     */
    @Test
    fun anExpertsOwnAccountGetsNoConsultButton() {
        signIn("13800000003")
        assertEquals(View.GONE, openExpert(1).view<View>(R.id.btn_specialist_consult).visibility)
    }

    /**
     * 16 copies of comment 4 make the evaluations load more than one page, and the end footer must
     * be shown.
     */
    @Test
    fun evaluationsPageOnToTheEnd() {
        // %02d pads the day to two digits, so i = 0 gives 01 and i = 15 gives 16, and each copy
        // has its own time.
        addRows("specialist_comments", 4, 16) { row, i -> row.addProperty("comment_at", "2026-05-%02d 10:00:00".format(i + 1)) }
        signIn()
        val detail = openExpert(3)
        // 17 is the number of evaluations expected once every page has loaded.
        TestSupport.waitUntil { detail.evaluations().size == 17 }
        assertTrue(detail.view<RecyclerView>(R.id.item_rc).endShown())
    }

    /**
     * A failed detail load shows the error status and a toast. The retry view reloads the detail
     * and switches back to content.
     */
    @Test
    fun aFailedDetailShowsTheErrorViewAndRetryLoadsIt() {
        signIn()
        deadBackend()
        // Launched directly, not through openExpert, whose wait for a name would never end while
        // the backend fails.
        val detail = launch(SpecialistDetailActivity::class.java) { SpecialistDetailActivity.startActivity(it, 1) }
        val status = detail.view<MultipleStatusView>(R.id.status_view_speciallist_detail)
        TestSupport.waitUntil { status.viewStatus == MultipleStatusView.STATUS_ERROR }
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast())
        aliveBackend()
        status.findViewById<View>(R.id.msv_retry_view).performClick()
        TestSupport.waitUntil { detail.view<TextView>(R.id.tv_specialist_name).text.toString() == "王志远" }
        assertEquals(MultipleStatusView.STATUS_CONTENT, status.viewStatus)
    }

    /**
     * When loading the next page fails, the footer turns into the fail view. Clicking the footer
     * row retries and appends the missing experts.
     */
    @Test
    fun aFailedNextPageOfExpertsIsRetriedFromItsFooter() {
        addRows("specialists", 1, 14) { row, i -> row.addProperty("name", "专家${i + 1}") }
        val list = openExperts()
        val rc = list.view<RecyclerView>(R.id.rc_common)
        // The first page is loaded before the backend goes down, so only the next-page request
        // fails.
        TestSupport.waitUntil { rc.adapter!!.itemCount > 15 }
        deadBackend()
        rc.scrollToEnd()
        TestSupport.waitUntil { list.findViewById<View>(R.id.brvah_load_more_fail)?.visibility == View.VISIBLE }
        aliveBackend()
        (list.findViewById<View>(R.id.brvah_load_more_fail).parent as View).performClick()  // the footer row
        TestSupport.waitUntil { rc.items() == 17 }
        rc.scrollToEnd()
        assertEquals(listOf("专家13", "专家14"), rc.itemTexts(R.id.tv_specialist_name).takeLast(2))
    }

    // ------------------------------------------------------------------ live lessons and the web page

    private fun openLives(): LiveActivity = launch(LiveActivity::class.java) { LiveActivity.startActivity(it) }

    /**
     * Finds the tab by the LIVE_TYPE argument each fragment carries. Any fragment without
     * arguments would fail the !! check, and the tab's view must already exist.
     */
    private fun LiveActivity.list(type: Int): RecyclerView {
        val tab = supportFragmentManager.fragments.first { it.arguments!!.getInt(LiveFragment.LIVE_TYPE) == type }
        return tab.view!!.findViewById(R.id.rc_common)
    }

    private fun LiveActivity.titles(type: Int) = list(type).itemTexts(R.id.tv_live_title)

    /**
     * Checks the three tab labels and the titles in each tab. Clicking a live-now item starts a
     * view Intent for its room address.
     */
    @Test
    fun livesShowInThreeTabsAndAShowingOneOpensItsRoom() {
        val lives = openLives()
        val tabs = lives.view<ViewGroup>(R.id.tab_live)
        // The strip's first child holds the tab views, so later tests select tabs with
        // getChildAt(0) and then the tab index.
        assertEquals(listOf("正在直播", "即将开始", "往期直播"), tabs.texts())
        TestSupport.waitUntil { lives.titles(LiveFragment.live_now) == listOf("一分一段表怎么用？位次法填志愿详解") }
        lives.list(LiveFragment.live_now).clickItem(0)
        val room = lives.started()
        assertEquals(Intent.ACTION_VIEW, room.action)
        assertEquals("https://live.gaokao.example/room/1", room.dataString)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        TestSupport.waitUntil { lives.titles(LiveFragment.live_coming) == listOf("强基计划与综合评价招生解读", "新高考选科与专业对应关系") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        TestSupport.waitUntil { lives.titles(LiveFragment.live_finish) == listOf("冲稳保：志愿梯度怎么拉开", "热门专业就业前景大盘点") }
    }

    /**
     * Finds user's favourite row for a live. The item id is stored as a string, so it is compared
     * with the id as text. Returns null when there is no such row.
     */
    private fun favourite(userId: Int, liveId: Int): JsonObject? = synchronized(backend) {
        backend.table("favorites").map { it.asJsonObject }.firstOrNull {
            it.get("user_id").asInt == userId && it.get("item_type").asString == "live" && it.get("item_id").asString == "$liveId"
        }
    }

    /**
     * Long-pressing a live opens a menu. Collecting adds a favourite row, and a second long press
     * offers uncollecting, which removes the row.
     */
    @Test
    fun aLiveIsCollectedAndUncollectedFromItsLongPress() {
        signIn()
        val lives = openLives()
        val rc = lives.list(LiveFragment.live_now)
        TestSupport.waitUntil { lives.titles(LiveFragment.live_now).isNotEmpty() }
        rc.clickItem(0, long = true)
        (latestDialog() as MaterialDialog).choose("收藏")
        toastIs("收藏成功")
        assertNotNull(favourite(1, 1))
        rc.clickItem(0, long = true)
        (latestDialog() as MaterialDialog).choose("取消收藏")
        toastIs("已取消收藏")
        assertNull(favourite(1, 1))
    }

    /**
     * Sharing opens the share sheet. Choosing a target with no app to handle it shows the share
     * error toast and closes the sheet.
     */
    @Test
    fun aLiveIsSharedThroughTheShareSheet() {
        val lives = openLives()
        val rc = lives.list(LiveFragment.live_now)
        TestSupport.waitUntil { lives.titles(LiveFragment.live_now).isNotEmpty() }
        rc.clickItem(0, long = true)
        (latestDialog() as MaterialDialog).choose("分享")
        val sheet = latestDialog() as ShareDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.tvShareQQ).performClick()
        toastIs("分享错误")  // no QQ app here
        assertFalse(sheet.isShowing)
    }

    /**
     * For a live the user has already collected, the long-press menu offers uncollect instead of
     * collect, followed by share.
     */
    @Test
    fun aCollectedLiveOffersToUncollect() {
        signIn()  // user 1 has collected the replay 4
        val lives = openLives()
        (lives.view<ViewGroup>(R.id.tab_live).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        TestSupport.waitUntil { lives.titles(LiveFragment.live_finish).isNotEmpty() }
        lives.list(LiveFragment.live_finish).clickItem(0, long = true)
        assertEquals(listOf("取消收藏", "分享"), (latestDialog() as MaterialDialog).items!!.map { it.toString() })
    }

    /**
     * Collecting while signed out shows the expired-login toast and adds no favourite row.
     */
    @Test
    fun collectingWhileSignedOutStoresNothing() {
        val lives = openLives()
        val rc = lives.list(LiveFragment.live_now)
        TestSupport.waitUntil { lives.titles(LiveFragment.live_now).isNotEmpty() }
        // The row count is taken before the attempt and compared after it.
        val before = synchronized(backend) { backend.table("favorites").size() }
        rc.clickItem(0, long = true)
        (latestDialog() as MaterialDialog).choose("收藏")
        toastIs("登录已过期，请重新登录")
        assertEquals(before, synchronized(backend) { backend.table("favorites").size() })
    }

    /**
     * 15 copies of live 2, each with its own title and start time, make the upcoming tab page on
     * to its end.
     */
    @Test
    fun upcomingLivesPageOnToTheEnd() {
        // Titles get suffixes 1 to 15, and %02d gives each copy its own day in the start time.
        addRows("lives", 2, 15) { row, i -> row.addProperty("title", "预告${i + 1}"); row.addProperty("start_time", "2027-01-%02d 19:30".format(i + 1)) }
        val lives = openLives()
        (lives.view<ViewGroup>(R.id.tab_live).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        val rc = lives.list(LiveFragment.live_coming)
        TestSupport.waitUntil { rc.adapter!!.itemCount > 15 }
        rc.scrollToEnd()
        // 17 upcoming lives are expected after the second page.
        TestSupport.waitUntil { rc.items() == 17 }
        rc.scrollToEnd()
        assertEquals(listOf("预告14", "预告15"), lives.titles(LiveFragment.live_coming).takeLast(2))
        assertTrue(rc.endShown())
    }

    /**
     * The back icon in the live detail toolbar finishes the screen.
     */
    @Test
    fun theLiveDetailPageOpensAndGoesBack() {
        val detail = launch(LiveDetailActivity::class.java) { LiveDetailActivity.startActivity(it) }
        val toolbar = detail.view<ViewGroup>(R.id.toolbar_live_detail)
        toolbar.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(detail.isFinishing)
    }

    /**
     * The path is fetched from the API first and its first entry is passed to WebActivity. The
     * page must show the entry's name as its title and load its URL.
     */
    @Test
    fun theWebPageShowsTheSiteTitledByItsName() {
        val path = GaoKaoApiHelper.getGaoKaoApi().realVolunteerPath().blockingFirst().data.first()
        val web = launch(WebActivity::class.java) { WebActivity.startActivity(it, path) }
        assertEquals("湖北省教育考试院", web.view<View>(R.id.toolbar_web).findViewById<TextView>(R.id.tv_title).text.toString())
        // lastLoadedUrl holds the URL the screen passed to loadUrl.
        assertEquals("http://www.hbea.edu.cn", shadowOf(web.view<WebView>(R.id.web_view)).lastLoadedUrl)
        web.view<View>(R.id.toolbar_web).findViewById<View>(R.id.iv_back).performClick()
        assertTrue(web.isFinishing)
    }

}
