/*
 * Tests the training module under Robolectric: the training tab, course lists with sorting,
 * filters and search, course and organisation details, the map screen, and the order page for
 * courses and expert consultations. Tests read and edit the backend's tables directly, both to set
 * up data and to check what the app wrote, holding a lock on the backend object. Before each test,
 * sign-in state is cleared and the tables listed in touched are copied. After each test, those
 * tables are emptied and refilled from the copies and the backend address is set back, so one
 * test's changes to those tables do not reach another. Screens are chained by consuming the Intent
 * one screen started and building the next from it, and asynchronous work is awaited with
 * TestSupport.waitUntil, idle and settle.
 */
package com.rallavik.app.train

import com.rallavik.app.rows
import com.rallavik.app.row
import com.rallavik.app.toast
import com.rallavik.app.text
import com.rallavik.app.chat.activity.ChatActivity
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ms.banner.Banner
import com.rallavik.app.TestSupport
import com.rallavik.app.common.dialogs.ShareDialog
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.CourseEvaluateBean
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.OrganizationBean
import com.rallavik.app.common.entity.VideoBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.widget.CenterTextView
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.common.widget.viewflipper.TextViewSwitcher
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.main.view.activity.NoticeListActivity
import com.rallavik.app.main.view.activity.SpecialistDetailActivity
import com.rallavik.app.train.activity.CourseDetailActivity
import com.rallavik.app.train.activity.CourseListActivity
import com.rallavik.app.train.activity.OrderPageActivity
import com.rallavik.app.train.activity.OrganizationDetailActivity
import com.rallavik.app.train.activity.OrganizationMapActivity
import com.rallavik.app.train.dialog.BottomSelectCouponDialog
import com.rallavik.app.train.dialog.SelectDiscountDialog
import com.rallavik.app.train.fragment.CourseDetailFragment
import com.rallavik.app.train.fragment.OrganizationCourseFragment
import com.rallavik.app.train.fragment.TrainMvpFragment
import cn.jpush.im.android.api.JMessageClient
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * The training module against the backend stand-in: the training tab, the course list and its
 * filters, a course's detail, an organisation's detail and map, and the order page for a course or
 * an expert consultation. Nothing can pay here: an order is created on the stand-in and stays
 * unpaid unless points and coupons cover all of it.
 */
@RunWith(RobolectricTestRunner::class)
class TrainTest {
    /**
     * Obtained on construction, once per test, since JUnit creates a new instance for each test
     * method.
     */
    private val backend = TestSupport.backend()
    private val app = RuntimeEnvironment.getApplication()

    /** the tables the tests write to, as they were before each test */
    private val touched = listOf("users", "user_coupons", "course_orders", "specialist_orders", "favorites",
        "merchants", "courses", "course_comments", "uploads")
    /**
     * Filled by signOut and read by restore, keyed by table name.
     */
    private val saved = HashMap<String, JsonArray>()

    @Before
    fun signOut() {
        // Clears shared preferences and logs out of the IM client, so each test starts signed out.
        SPUtils.clear(app)
        JMessageClient.logout()
        // deepCopy is needed because tests and requests later edit the live arrays in place; a
        // plain reference would change along with the table.
        synchronized(backend) { touched.forEach { saved[it] = backend.table(it).deepCopy() } }
    }

    @After
    fun restore() {
        // Undoes any dead address a test set, as
        // theOrderPageShowsNoNetworkWhenItsRateCannotBeLoaded does.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, backend.baseUrl())
        synchronized(backend) {
            touched.forEach { name ->
                val table = backend.table(name)
                // The table is emptied and refilled in place, not replaced, because backend.table
                // hands out this same JsonArray, as addRows relies on.
                while (table.size() > 0) table.remove(0)
                table.addAll(saved.getValue(name))
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private fun signIn(mobile: String, password: String) = TestSupport.signIn(mobile, password, im = true)

    /** Opens the screen that [start] starts from a bare host screen, as the app's companions do. */
    private fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        // The host is built through resume so it can start the screen under test.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        start(host)
        return next(host, type)
    }

    /** Opens the screen that [host] has just started, which must be a [type]. */
    private fun <T : Activity> next(host: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, started(host, type)).setup().get()

    /** The Intent [host] has just started, which must be for a [type]. */
    private fun started(host: Activity, type: Class<*>): Intent {
        // Reading nextStartedActivity removes the Intent, so each started screen is taken only
        // once. There is no wait here, so the start must already have happened.
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /**
     * Runs main-looper tasks due within 50 ms of the paused looper's clock, not real time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Lets a request that should not come (or not change anything) have its time. */
    private fun settle() {
        // The real sleep gives background request threads time to answer, and idle then runs the
        // callbacks they posted to the main looper.
        Thread.sleep(300)
        idle()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RecyclerView.titles() = rows<CourseBean>().map { it.title }

    /** Scrolls the item at adapter position [position] into view and returns its view. */
    private fun RecyclerView.clickRow(position: Int) = row(position).performClick()

    /**
     * Reads under the same lock the other helpers take on backend.
     */
    private fun rowsOf(table: String, match: (JsonObject) -> Boolean): List<JsonObject> = synchronized(backend) {
        backend.table(table).map { it.asJsonObject }.filter(match)
    }

    /** Adds [count] copies of row [id] of [table] with new ids; [edit] changes each (index from 0). */
    private fun addRows(table: String, id: Int, count: Int, edit: (JsonObject, Int) -> Unit) = synchronized(backend) {
        repeat(count) { i ->
            val row = backend.byId(table, id).deepCopy()
            row.addProperty("id", backend.nextId(table))
            edit(row, i)
            backend.table(table).add(row)
        }
    }

    /** Serves a [width]×[height] PNG from the stand-in and returns its address. */
    private fun servedImage(name: String, width: Int, height: Int): String = synchronized(backend) {
        val png = java.io.ByteArrayOutputStream()
        // A new BufferedImage is black, so only its size matters; it is encoded as PNG bytes.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png)
        val row = JsonObject()
        row.addProperty("id", backend.nextId("uploads"))
        row.addProperty("name", name)
        row.addProperty("content_type", "image/png")
        // Stored Base64 encoded in uploads, which restore clears after the test because uploads is
        // listed in touched.
        row.addProperty("data", java.util.Base64.getEncoder().encodeToString(png.toByteArray()))
        backend.table("uploads").add(row)
        // The returned address is the backend base URL followed by files/ and the name.
        backend.baseUrl() + "files/" + name
    }

    /**
     * Writes points straight into the user's row; the test that uses it calls this before signIn.
     */
    private fun setScore(userId: Int, score: Int) = synchronized(backend) { backend.byId("users", userId).addProperty("score", score) }

    /**
     * createdFromResId tells which resource the drawable was loaded from, so icons are compared by
     * resource id.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    /** Shows page [position] of the banner and taps it. */
    private fun Banner.clickPage(position: Int) {
        // The banner's first child is taken to be its ViewPager.
        val pager = getChildAt(0) as ViewPager
        // Jumps without smooth scrolling, and idle lets the pager settle; the page then tapped is
        // the one whose left edge equals the pager's scrollX.
        pager.setCurrentItem(position, false)
        idle()
        (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }.performClick()
    }

    private fun courseList(typeName: String, typeId: String): CourseListActivity {
        val list = open(CourseListActivity::class.java) { CourseListActivity.startActivity(it, typeName, typeId) }
        // Waits for the first page of courses before returning.
        TestSupport.waitUntil { list.courses().titles().isNotEmpty() }
        return list
    }

    private fun CourseListActivity.courses() = findViewById<RecyclerView>(R.id.rc_common)

    /** Whether the filter [id] shows as on (its text in the select colour). */
    private fun CourseListActivity.isOn(id: Int) =
        findViewById<CenterTextView>(id).getTextView().currentTextColor == ContextCompat.getColor(app, R.color.color_FF6A53)

    /** Sets the price range in the filter dialog and confirms it. */
    private fun CourseListActivity.priceRange(min: String, max: String) {
        click(R.id.tv_course_list_filtrate)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_min_price).setText(min)
        dialog.findViewById<EditText>(R.id.et_max_price).setText(max)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // Confirming must close the dialog.
        assertFalse(dialog.isShowing)
    }

    private fun openCourse(courseId: Int): CourseDetailActivity {
        val detail = open(CourseDetailActivity::class.java) { CourseDetailActivity.startActivity(it, courseId) }
        // A filled name TextView is taken as the sign that the course has loaded.
        TestSupport.waitUntil { detail.text(R.id.tv_course_detail_name).isNotEmpty() }
        return detail
    }

    /** The page of the course detail's tab [type] (intro, catalog, evaluation). */
    private fun CourseDetailActivity.page(type: Int): View {
        (findViewById<ViewGroup>(R.id.tab_course_detail).getChildAt(0) as ViewGroup).getChildAt(type).performClick()
        // Idle lets the ViewPager move to the tab's page before currentItem is checked.
        idle()
        assertEquals(type, findViewById<ViewPager>(R.id.vp_course_detail).currentItem)
        // Each page's fragment is found by its COURSE_TYPE argument, not by its position in the
        // fragment manager.
        return supportFragmentManager.fragments.filterIsInstance<CourseDetailFragment>()
            .first { it.arguments!!.getInt(CourseDetailFragment.COURSE_TYPE) == type }.view!!
    }

    private fun openOrganization(id: Int): OrganizationDetailActivity {
        val detail = open(OrganizationDetailActivity::class.java) { OrganizationDetailActivity.startActivity(it, id) }
        TestSupport.waitUntil { detail.text(R.id.tv_organization_detail_name).isNotEmpty() }
        return detail
    }

    /** The order page for course [courseId], reached through the detail's buy button. */
    private fun orderCourse(courseId: Int): OrderPageActivity {
        val detail = openCourse(courseId)
        detail.click(R.id.btn_course_detail_buy)
        val order = next(detail, OrderPageActivity::class.java)
        // Waits for the item name to fill, which shows that the order page has loaded.
        TestSupport.waitUntil { order.text(R.id.tv_specialist_name).isNotEmpty() }
        return order
    }

    /** Opens the order page's coupon row [row] and picks the coupon reading [label] in its dialog. */
    private fun OrderPageActivity.pickCoupon(row: Int, label: String) {
        click(row)
        // Waits for a SelectDiscountDialog specifically, skipping any other dialog shown in the
        // meantime.
        TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? SelectDiscountDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.rc_dialog)
        // Labels are built as 满{limit}元减{price}. When no coupon matches, indexOf gives -1 and the
        // click fails.
        list.clickRow(list.rows<CouponsBean>().map { "满${it.limit_price}元减${it.price}" }.indexOf(label))
        // Picking a coupon must close the dialog.
        assertFalse(dialog.isShowing)
    }

    /**
     * Keeps only status 0 rows, the unpaid orders; a paid order has status 1, as
     * pointsWorthMoreThanThePriceCoverItAndPayTheOrderAtOnce checks.
     */
    private fun ordersOf(userId: Int, table: String = "course_orders") =
        rowsOf(table) { it["user_id"].asInt == userId && it["status"].asInt == 0 }

    // ------------------------------------------------------------------ the jobs

    @Test
    fun theTrainingTabShowsBannerTypesNoticesAndPagedOrganisations() {
        // Twelve extra merchants push the organisation list past its first page.
        addRows("merchants", 5, 12) { row, i -> row.addProperty("name", "新机构${i + 1}") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.rbTrain)
        idle()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<TrainMvpFragment>().single()
        val list = tab.view!!.findViewById<RecyclerView>(R.id.rc_common)
        // Fifteen organisations make up the first page; the header sits at adapter position 0 and
        // is read with row(0).
        TestSupport.waitUntil { list.rows<OrganizationBean>().size == 15 }
        val header = list.row(0)

        val grid = header.findViewById<RecyclerView>(R.id.rc_train_grid)
        assertEquals(listOf("高考帮", "学历提升", "职业证书", "驾校", "技能培训", "考研", "留学", "更多"),
            grid.rows<IconEntity.DataBean>().map { it.name })
        // The fourth icon opens the course list for 驾校 with type id "5".
        grid.clickRow(3)
        val types = started(main, CourseListActivity::class.java)
        assertEquals(listOf("驾校", "5"), listOf(types.getStringExtra(CourseListActivity.TYPE_NAME), types.getStringExtra(CourseListActivity.TYPE_ID)))

        // the training banners: an expert, a college, then a course and an organisation
        val banner = header.findViewById<Banner>(R.id.banner_train)
        // Banner pages 2 and 3 lead to course 1 and organisation 2.
        banner.clickPage(2)
        assertEquals(1, started(main, CourseDetailActivity::class.java).getIntExtra(CourseDetailActivity.COURSE_ID, 0))
        banner.clickPage(3)
        assertEquals(2, started(main, OrganizationDetailActivity::class.java).getIntExtra(OrganizationDetailActivity.ORGANIZATION_ID, 0))

        val flipper = header.findViewById<TextViewSwitcher>(R.id.tv_flipper_train)
        // The flipper's first child holds two lines, read from tv_1 and tv_2.
        assertEquals(listOf("寒假培训课程报名开启", "培训机构入驻须知"), listOf(R.id.tv_1, R.id.tv_2).map { flipper.getChildAt(0).text(it) })
        flipper.performClick()
        assertEquals("peixun", started(main, NoticeListActivity::class.java).getStringExtra(NoticeListActivity.NOTICE_TYPE))

        assertEquals("启航教育培训中心", list.row(1).text(R.id.tv_organization_name))
        // Reaching position 15 makes the list ask for the next page, which adds the last two
        // organisations for 17 in all.
        list.row(15)
        TestSupport.waitUntil { list.rows<OrganizationBean>().size == 17 }
        assertEquals(listOf("新机构11", "新机构12"), list.rows<OrganizationBean>().drop(15).map { it.name })
        // Position 3 counts the header, so it is the third organisation, id 3.
        list.clickRow(3)
        assertEquals(3, started(main, OrganizationDetailActivity::class.java).getIntExtra(OrganizationDetailActivity.ORGANIZATION_ID, 0))
    }

    @Test
    fun theCourseListFiltersByCouponSalesAndPriceAndSearches() {
        val list = courseList("高考帮", "2")
        assertEquals("高考帮课程", list.findViewById<MyToolBar>(R.id.toolbar_more_course).tvTitle.text.toString())
        val courses = list.courses()
        assertEquals(listOf("高考数学冲刺提分班", "高考英语写作专项", "志愿填报全攻略", "志愿填报一对一体验课"), courses.titles())

        list.click(R.id.tv_course_list_sales)
        TestSupport.waitUntil { courses.titles().first() == "志愿填报全攻略" }
        // Sorting by sales orders courses by sold_count descending: 892, 326, 158, 58.
        assertEquals(listOf(892, 326, 158, 58), courses.rows<CourseBean>().map { it.sold_count })

        list.priceRange("100", "1000")
        // The range 100 to 1000 keeps two of the four courses, still in sales order.
        TestSupport.waitUntil { courses.titles() == listOf("志愿填报全攻略", "高考英语写作专项") }
        assertTrue(list.isOn(R.id.tv_course_list_filtrate))
        // An active price filter turns its label to the select colour and its icon to the red one.
        assertEquals(R.mipmap.icon_filtrate_red, list.findViewById<CenterTextView>(R.id.tv_course_list_filtrate).getRightIv().resId())

        // the search: from the bar's search icon, over titles, descriptions and organisations
        list.findViewById<MyToolBar>(R.id.toolbar_more_course).ivRight.performClick()
        // The toolbar's search icon opens another CourseListActivity in search mode.
        val search = next(list, CourseListActivity::class.java)
        search.findViewById<EditText>(R.id.et_search_content).setText("班")
        search.click(R.id.tv_search)
        TestSupport.waitUntil { search.courses().titles().size == 7 }
        search.click(R.id.tv_course_list_coupons)
        // The coupon filter narrows the seven matches for 班 to the three that have coupons.
        TestSupport.waitUntil { search.courses().titles() == listOf("高考数学冲刺提分班", "考研政治全程班", "考研数学一强化班") }
        assertTrue(search.isOn(R.id.tv_course_list_coupons))
        search.courses().clickRow(2)
        // Row 2 of the filtered list is course 7.
        assertEquals(7, started(search, CourseDetailActivity::class.java).getIntExtra(CourseDetailActivity.COURSE_ID, 0))
    }

    @Test
    fun theCourseDetailShowsItsPartsPlaysTheCatalogAndLeadsToTheOrganisationChatAndOrder() {
        signIn("13800000001", "123456")
        // Fourteen copies of comment 2 get days cycling from 1 to 9 by i % 9 + 1. With the
        // existing comments this makes 16 evaluations, one more than a page of 15.
        addRows("course_comments", 2, 14) { row, i -> row.addProperty("created_at", "2026-12-0${i % 9 + 1} 08:00:00") }
        // Every media source reports a 60 000 ms duration with no prepare delay, so the video
        // player can reach its playing state.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val detail = openCourse(1)
        assertEquals(listOf("高考数学冲刺提分班", "销量326", "启航教育培训中心", "地址:湖北省武汉市洪山区珞喻路1037号启航大厦5楼"),
            listOf(R.id.tv_course_detail_name, R.id.tv_course_detail_sales, R.id.tv_course_detail_organization_name,
                R.id.tv_course_detail_organization_address).map { detail.text(it) })
        // two of the course's three coupons in the summary
        assertEquals(listOf("满200减30", "满500减50"), detail.findViewById<RecyclerView>(R.id.rc_course_detail_coupon)
            .rows<CouponsBean>().map { "满${it.limit_price}减${it.price}" })

        // collect: user 1 has it among their favourites
        val toolbar = detail.findViewById<MyToolBar>(R.id.toolbar_course_detail)
        // icon_collect shows while the course is a favourite; the tap removes it, and the icon
        // turns to icon_uncollect.
        assertEquals(R.mipmap.icon_collect, toolbar.ivRight.resId())
        toolbar.ivRight.performClick()
        TestSupport.waitUntil { toolbar.ivRight.resId() == R.mipmap.icon_uncollect }
        // The favourites table no longer has a course entry for user 1.
        assertTrue(rowsOf("favorites") { it["user_id"].asInt == 1 && it["item_type"].asString == "course" }.isEmpty())
        toolbar.ivRight2.performClick()
        assertTrue((ShadowDialog.getLatestDialog() as ShareDialog).isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // coupons to receive: the one user 1 has is marked; another is received
        detail.click(R.id.ll_course_detail_coupon)
        val sheet = ShadowDialog.getLatestDialog() as BottomSelectCouponDialog
        val coupons = sheet.findViewById<RecyclerView>(R.id.rc_dialog_coupon)
        // got is "1" for coupon 3, which user 1 already holds, and "0" for the other two.
        assertEquals(listOf(3 to "1", 101 to "0", 102 to "0"), coupons.rows<CouponsBean>().map { it.id to it.got })
        coupons.clickRow(1)
        // The row's got flag flips once the request is answered, and exactly one user_coupons row
        // is written for coupon 101.
        TestSupport.waitUntil { coupons.rows<CouponsBean>()[1].got == "1" }
        assertEquals(1, rowsOf("user_coupons") { it["user_id"].asInt == 1 && it["coupon_id"].asInt == 101 }.size)
        sheet.findViewById<View>(R.id.btn_coupon_commit).performClick()

        assertEquals("针对高考数学高频考点与压轴题型，30课时系统梳理，配套真题精讲与错题本。",
            detail.page(CourseDetailFragment.courseIntro).text(R.id.tv_course_detail_intro))

        // the catalog: the course isn't bought, so a notice; an item plays its video in the player
        val catalog = detail.page(CourseDetailFragment.courseCatalog).findViewById<RecyclerView>(R.id.rc_course_detail_comment)
        // Opening the catalog of an unbought course shows a notice dialog, yet the list still
        // loads and can play.
        val notice = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(notice.isShowing)
        assertEquals("您还没有购买该课程,请前往购买", notice.contentView!!.text.toString())
        notice.dismiss()
        assertEquals(listOf("第1讲 函数与导数", "第2讲 数列综合", "第3讲 解析几何"), catalog.rows<VideoBean>().map { it.title })
        catalog.clickRow(1)
        val player = detail.findViewById<StandardGSYVideoPlayer>(R.id.video_player_course)
        // Waits for the player to reach its playing state with the clicked item's video.
        TestSupport.waitUntil { player.isInPlayingState }
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals("第2讲 数列综合", player.titleTextView.text.toString())
        assertTrue(GSYVideoManager.instance().currentPlayer === player)

        // the evaluations, newest first, over two pages
        val evaluations = detail.page(CourseDetailFragment.courseEvaluate).findViewById<RecyclerView>(R.id.rc_course_detail_comment)
        // The first page holds 15 evaluations; reaching position 14 loads the 16th.
        TestSupport.waitUntil { evaluations.rows<CourseEvaluateBean>().size == 15 }
        evaluations.row(14)
        TestSupport.waitUntil { evaluations.rows<CourseEvaluateBean>().size == 16 }
        val last = evaluations.row(15)
        // The last row of the first page and the row from the second page are checked by their
        // names.
        assertEquals(listOf("张晓明", "老师讲压轴题的思路特别清楚，模拟考提了20分！", "感谢认可，继续加油！"),
            listOf(R.id.tv_course_evaluate_name, R.id.tv_course_evaluate_content, R.id.tv_course_evaluate_reply).map { evaluations.row(14).text(it) })
        assertEquals("李思雨", last.text(R.id.tv_course_evaluate_name))

        // Granted first so that the call icon can start its ACTION_CALL Intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        detail.click(R.id.iv_course_detail_organization_call)
        val call = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:027-87650001", call.action to call.dataString)
        detail.click(R.id.ll_organization_info)
        assertEquals(1, started(detail, OrganizationDetailActivity::class.java).getIntExtra(OrganizationDetailActivity.ORGANIZATION_ID, 0))
        detail.click(R.id.ll_course_detail_consult)
        assertEquals("merchant", TestSupport.started(ChatActivity::class.java).getStringExtra(ChatActivity.TARGET_TYPE))
        // The buy button shows the price, and tapping it passes the whole CourseBean to the order
        // page.
        assertEquals("立即购买（￥1980.00)", detail.text(R.id.btn_course_detail_buy))
        detail.click(R.id.btn_course_detail_buy)
        val order = started(detail, OrderPageActivity::class.java)
        assertEquals(1, (order.getSerializableExtra(OrderPageActivity.COURSE_DATA) as CourseBean).id)
    }

    @Test
    fun theOrganisationDetailShowsItsPartsCouponsMapAndCourseTabs() {
        signIn("13800000001", "123456")
        synchronized(backend) {
            // Both images are served at their own sizes before the screen opens, so the two image
            // views can get drawables.
            backend.byId("merchants", 1).addProperty("img", servedImage("org-1.png", 64, 32))
            backend.byId("merchants", 1).addProperty("avatar", servedImage("org-1-head.png", 16, 16))
        }
        val detail = openOrganization(1)
        TestSupport.waitUntil { listOf(R.id.iv_organization_detail, R.id.iv_organization_detail_head).all { detail.findViewById<ImageView>(it).drawable != null } }
        assertEquals(listOf("启航教育培训中心", "地址：湖北省武汉市洪山区珞喻路1037号启航大厦5楼"),
            listOf(R.id.tv_organization_detail_name, R.id.tv_organization_detail_address).map { detail.text(it) })
        assertTrue(detail.text(R.id.tv_organization_detail_intro).startsWith("专注高考升学辅导与志愿规划十余年"))

        val coupons = detail.findViewById<RecyclerView>(R.id.rc_organization_coupon)
        // Four coupons here, of which only coupon 3 is already held; coupon 103 is received
        // through position 3.
        assertEquals(listOf(3 to "1", 101 to "0", 102 to "0", 103 to "0"), coupons.rows<CouponsBean>().map { it.id to it.got })
        coupons.clickRow(3)
        TestSupport.waitUntil { toast() == "领取成功" }
        assertEquals("1", coupons.rows<CouponsBean>()[3].got)
        assertEquals(1, rowsOf("user_coupons") { it["user_id"].asInt == 1 && it["coupon_id"].asInt == 103 }.size)

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        detail.click(R.id.iv_organization_call)
        assertEquals("tel:027-87650001", shadowOf(detail).nextStartedActivity.dataString)
        detail.findViewById<MyToolBar>(R.id.toolbar_organization_detail).ivRight.performClick()
        assertTrue((ShadowDialog.getLatestDialog() as ShareDialog).isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // the course groups: all, then one per course type
        val tabs = detail.findViewById<ViewGroup>(R.id.tab_organization_course).getChildAt(0) as ViewGroup
        // The tab strip's first child holds one TextView per tab: all courses first, then one per
        // course type.
        assertEquals(listOf("全部课程", "高考帮", "学历提升"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        tabs.getChildAt(2).performClick()
        idle()
        val pager = detail.findViewById<ViewPager>(R.id.vp_organization_detail_course)
        assertEquals(2, pager.currentItem)
        // The third OrganizationCourseFragment belongs to the third tab.
        val group = detail.supportFragmentManager.fragments.filterIsInstance<OrganizationCourseFragment>()[2]
        val courses = group.view!!.findViewById<RecyclerView>(R.id.rc_organization_course)
        assertEquals(listOf("成人高考专升本辅导"), courses.titles())
        courses.clickRow(0)
        assertEquals(4, started(detail, CourseDetailActivity::class.java).getIntExtra(CourseDetailActivity.COURSE_ID, 0))

        // the address opens the map screen: the map itself doesn't draw here, its card and route button do
        detail.click(R.id.tv_organization_detail_address)
        val map = next(detail, OrganizationMapActivity::class.java)
        assertEquals(listOf("启航教育培训中心", "珞喻路1037号启航大厦5楼"),
            listOf(R.id.tv_organization_map_name, R.id.tv_organization_map_address).map { map.text(it) })
        map.click(R.id.btn_organization_path)
        // No navigation app is installed here, so the route button only shows a toast.
        assertEquals("您未安装导航软件", toast())
        map.click(R.id.iv_back_map)
        // The back icon finishes the map screen.
        assertTrue(map.isFinishing)
    }

    @Test
    fun aCourseOrderTakesPointsAndBothCouponsAndStaysUnpaid() {
        signIn("13800000001", "123456")
        val order = orderCourse(1)
        // Before any discount, the amount to pay equals the price, 1980.0.
        assertEquals(listOf("高考数学冲刺提分班", "¥1980.00", "可抵扣￥1.2", "￥1980.0"),
            listOf(R.id.tv_specialist_name, R.id.tv_specialist_money, R.id.cb_score_discount, R.id.tv_order_page_real_pay_money).map { order.text(it) })
        // 120 points at the stand-in's rate of 0.01
        order.click(R.id.ll_order_score_discount)
        assertTrue(order.findViewById<CheckBox>(R.id.cb_score_discount).isChecked)
        // 1980 minus the 1.2 that 120 points are worth gives 1978.8.
        assertEquals("￥1978.8", order.text(R.id.tv_order_page_real_pay_money))
        order.pickCoupon(R.id.ll_platform_order_coupon_discount, "满100元减20")
        assertEquals("已优惠￥20.0", order.text(R.id.tv_platform_order_coupon))
        order.pickCoupon(R.id.ll_merchant_order_coupon_discount, "满200元减30")
        assertEquals("已优惠￥30.0", order.text(R.id.tv_merchant_order_coupon))
        // 1978.8 minus 20 and 30 gives 1928.8, shown both as the real pay and as the total.
        assertEquals(listOf("￥1928.8", "￥1928.8"), listOf(R.id.tv_order_page_real_pay_money, R.id.tv_total_pay_money).map { order.text(it) })

        order.click(R.id.ll_order_alipay)
        // The payment choices are exclusive: choosing WeChat after Alipay unticks Alipay.
        order.click(R.id.ll_order_wechat_pay)
        assertEquals(listOf(true, false), listOf(R.id.cb_wechat_pay, R.id.cb_alipay).map { order.findViewById<CheckBox>(it).isChecked })
        order.click(R.id.btn_order_page_commit)
        TestSupport.waitUntil { ordersOf(1).isNotEmpty() }
        val placed = ordersOf(1).single()
        // amount keeps the price, pay_amount holds the reduced sum, and the two user coupons are
        // stored as user_coupon_id and user_coupon_id_second.
        assertEquals(listOf("1", "wechat", "1980.00", "1928.80", "120", "1", "2"),
            listOf("course_id", "pay_method", "amount", "pay_amount", "use_score", "user_coupon_id", "user_coupon_id_second").map { placed[it].asString })
        // settle gives any late callback time to run before the checks that nothing changed.
        settle()
        // nothing paid: the page stays, the points and coupons are kept
        assertFalse(order.isFinishing)
        // Points are not taken while the order stays unpaid.
        assertEquals(120, synchronized(backend) { backend.byId("users", 1)["score"].asInt })
        assertTrue(rowsOf("user_coupons") { it["user_id"].asInt == 1 && it["id"].asInt <= 2 }.all { it["used"].asInt == 0 })
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    @Config(qualifiers = "xxhdpi")
    fun aPriceIsDrawnAtTheSizesItsLayoutGives() {
        val list = courseList("更多", "1").courses()
        // The price text of the first row is a Spanned carrying AbsoluteSizeSpans.
        val price = list.row(0).findViewById<TextView>(R.id.tv_course_price).text as Spanned
        val metrics = list.resources.displayMetrics
        // Each span sets textSize on a TextPaint that carries the screen density, which gives the
        // size it would be drawn at.
        val drawn = price.getSpans(0, price.length, AbsoluteSizeSpan::class.java).map { span ->
            TextPaint().also { it.density = metrics.density; span.updateDrawState(it) }.textSize
        }
        // The expected sizes are 12 and 16 sp converted with the same metrics. At xxhdpi with the
        // default font scale that is 36 and 48 pixels, so a span holding raw pixels would not
        // match.
        assertEquals(listOf(12f, 16f).map { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, it, metrics) }, drawn)
    }

    @Test
    fun thePriceBoundsAreInclusiveAndAnEmptyOneLeavesThatSideOpen() {
        val list = courseList("更多", "1")
        val courses = list.courses()
        // A course priced exactly at a bound stays in the list.
        list.priceRange("880", "1280")
        TestSupport.waitUntil { courses.titles() == listOf("高考英语写作专项", "考研政治全程班", "初级会计职称取证班") }
        // An empty minimum leaves only the upper bound, here 199.
        list.priceRange("", "199")
        TestSupport.waitUntil { courses.titles() == listOf("志愿填报全攻略", "志愿填报一对一体验课") }
        assertTrue(list.isOn(R.id.tv_course_list_filtrate))
        // With both bounds empty the filter is off: the full first page of 15 returns and the
        // label loses its select colour.
        list.priceRange("", "")
        TestSupport.waitUntil { courses.titles().size == 15 }
        assertFalse(list.isOn(R.id.tv_course_list_filtrate))
    }

    @Test
    fun theMoreTypeListsEveryCourseOverTwoPagesAndThenEnds() {
        val list = courseList("更多", "1")
        val courses = list.courses()
        assertEquals(15, courses.titles().size)
        // Reaching position 14 asks for page two, which holds one course, for 16 in all.
        courses.row(14)
        TestSupport.waitUntil { courses.titles().size == 16 }
        assertEquals("志愿填报一对一体验课", courses.titles().last())
        // Position 16 is the load-more footer, now showing its end view.
        assertEquals(View.VISIBLE, courses.row(16).findViewById<View>(R.id.brvah_load_more_end).visibility)
        settle()
        // After settle the count is still 16, so no further page was loaded.
        assertEquals(16, courses.titles().size)
    }

    @Test
    fun aSearchWithoutWordsIsNotSentAndOneWithoutMatchesShowsTheEmptyView() {
        val search = open(CourseListActivity::class.java) { CourseListActivity.startActivity(it) }
        // Started without a type, the list opens in search mode with its toolbar hidden.
        assertEquals(View.GONE, search.findViewById<View>(R.id.toolbar_more_course).visibility)
        search.findViewById<EditText>(R.id.et_search_content).setText("  ")
        // Blank input is refused with a toast, and settle gives any request sent anyway time to
        // show.
        search.click(R.id.tv_search)
        assertEquals("请输入搜索内容", toast())
        settle()
        search.findViewById<EditText>(R.id.et_search_content).setText("驾校")
        search.click(R.id.tv_search)
        TestSupport.waitUntil { search.courses().titles() == listOf("C1手动挡全包班", "C2自动挡周末班") }
        search.findViewById<EditText>(R.id.et_search_content).setText("钢琴")
        search.click(R.id.tv_search)
        TestSupport.waitUntil { search.courses().titles().isEmpty() }
        idle()
        // Idle lets the adapter show its empty view before it is checked.
        assertTrue((search.courses().adapter as BaseQuickAdapter<*, *>).emptyView.isShown)
    }

    @Test
    fun aCouponBelowItsLimitIsRefusedAndNoOrderIsMade() {
        signIn("13800000001", "123456")
        // Course 16 costs ¥20, as the points test shows, which is below this coupon's 100 limit.
        val order = orderCourse(16)
        order.pickCoupon(R.id.ll_platform_order_coupon_discount, "满100元减20")
        // The shown sum falls to 0.0 after 20 off, yet the coupon's limit is checked again on
        // commit.
        assertEquals("￥0.0", order.text(R.id.tv_order_page_real_pay_money))
        order.click(R.id.btn_order_page_commit)
        TestSupport.waitUntil { toast() == "订单未满100元，不能使用该优惠券" }
        assertFalse(order.isFinishing)
        assertTrue(rowsOf("course_orders") { it["user_id"].asInt == 1 && it["course_id"].asInt == 16 }.isEmpty())
    }

    @Test
    fun pointsWorthMoreThanThePriceCoverItAndPayTheOrderAtOnce() {
        // User 1 gets 5000 points before signing in; at the rate 0.01, course 16 needs 2000 of
        // them to cover ¥20.
        setScore(1, 5000)
        signIn("13800000001", "123456")
        val detail = openCourse(16)
        detail.click(R.id.btn_course_detail_buy)
        val order = next(detail, OrderPageActivity::class.java)
        TestSupport.waitUntil { order.text(R.id.tv_specialist_name).isNotEmpty() }
        // The hint shows 20.0, capped at the price, not the 50.0 that 5000 points are worth.
        assertEquals("可抵扣￥20.0", order.text(R.id.cb_score_discount))
        order.click(R.id.ll_order_score_discount)
        assertEquals("￥0.0", order.text(R.id.tv_order_page_real_pay_money))
        order.click(R.id.btn_order_page_commit)
        TestSupport.waitUntil { order.isFinishing }
        assertEquals("抵扣支付成功", toast())
        val paid = rowsOf("course_orders") { it["user_id"].asInt == 1 && it["course_id"].asInt == 16 }.single()
        // The order is stored as paid, status 1, using 2000 points, which leaves 3000.
        assertEquals(listOf(1, 2000), listOf(paid["status"].asInt, paid["use_score"].asInt))
        assertEquals(3000, synchronized(backend) { backend.byId("users", 1)["score"].asInt })
        // the course's detail hears of the payment and opens afresh
        assertEquals(16, started(detail, CourseDetailActivity::class.java).getIntExtra(CourseDetailActivity.COURSE_ID, 0))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun withoutPointsTheDiscountCannotBeChosen() {
        // User 3 has no points.
        signIn("13800000003", "123456")
        val order = orderCourse(2)
        assertEquals("可抵扣￥0.0", order.text(R.id.cb_score_discount))
        order.click(R.id.ll_order_score_discount)
        // Ticking is refused with a toast, and the box stays clear.
        assertEquals("您的积分为0", toast())
        assertFalse(order.findViewById<CheckBox>(R.id.cb_score_discount).isChecked)
        assertEquals("￥880.0", order.text(R.id.tv_order_page_real_pay_money))
    }

    @Test
    fun anExpertConsultationPaidWithAlipayComesBackUnpaid() {
        signIn("13800000002", "654321")
        val expert = open(SpecialistDetailActivity::class.java) { SpecialistDetailActivity.startActivity(it, 1) }
        TestSupport.waitUntil { expert.text(R.id.btn_specialist_consult).startsWith("立即咨询") }
        expert.click(R.id.btn_specialist_consult)
        val order = next(expert, OrderPageActivity::class.java)
        TestSupport.waitUntil { order.text(R.id.tv_specialist_name) == "王志远" }
        // Consultation orders show neither coupon row.
        assertEquals(View.GONE, order.findViewById<View>(R.id.ll_platform_order_coupon_discount).visibility)
        assertEquals(View.GONE, order.findViewById<View>(R.id.ll_merchant_order_coupon_discount).visibility)
        assertEquals("可抵扣￥0.45", order.text(R.id.cb_score_discount))
        order.click(R.id.ll_order_alipay)
        order.click(R.id.btn_order_page_commit)
        // Payment fails here, yet the order row has already been created with pay_method ali, and
        // the page stays open.
        TestSupport.waitUntil { toast() == "支付失败" }
        val placed = ordersOf(2, "specialist_orders").single()
        assertEquals(listOf("1", "ali", "199.00"), listOf("specialist_id", "pay_method", "pay_amount").map { placed[it].asString })
        assertFalse(order.isFinishing)
    }

    @Test
    fun theOrderPageShowsNoNetworkWhenItsRateCannotBeLoaded() {
        signIn("13800000001", "123456")
        val detail = openCourse(2)
        detail.click(R.id.btn_course_detail_buy)
        // The address changes after the tap but before the order page is built, so its requests
        // fail; restore sets the address back.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, "http://127.0.0.1:9/")
        val order = next(detail, OrderPageActivity::class.java)
        val status = order.findViewById<MultipleStatusView>(R.id.status_view_order_page)
        TestSupport.waitUntil { status.viewStatus == MultipleStatusView.STATUS_NO_NETWORK }
        assertEquals("网络连接异常", toast())
        // The item name stays empty when loading fails.
        assertEquals("", order.text(R.id.tv_specialist_name))
    }

    @Test
    fun aBoughtCourseOpensItsCatalogWithoutNoticeAndCannotBeBoughtAgain() {
        signIn("13800000001", "123456")
        val detail = openCourse(3)
        assertEquals("已购买", detail.text(R.id.btn_course_detail_buy))
        assertFalse(detail.findViewById<View>(R.id.btn_course_detail_buy).isClickable)
        val before = ShadowDialog.getLatestDialog()
        detail.page(CourseDetailFragment.courseCatalog)
        // The latest dialog is still the one from before, so opening the catalog of a bought
        // course shows no notice.
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun aCourseWithoutVideosOrEvaluationsShowsEmptyViews() {
        val detail = openCourse(12)
        val catalog = detail.page(CourseDetailFragment.courseCatalog).findViewById<RecyclerView>(R.id.rc_course_detail_comment)
        // Dismisses the not-bought notice, since this test runs signed out.
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertTrue((catalog.adapter as BaseQuickAdapter<*, *>).emptyView.isShown)
        val evaluations = detail.page(CourseDetailFragment.courseEvaluate).findViewById<RecyclerView>(R.id.rc_course_detail_comment)
        // settle before the wait gives the evaluation request time to answer.
        settle()
        TestSupport.waitUntil { (evaluations.adapter as BaseQuickAdapter<*, *>).emptyView.isShown }
        // Course 12 has no coupons, so its coupon row is hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_course_detail_coupon).visibility)
    }

    @Test
    fun aCouponIsReceivedOnceAndNotWhileSignedOut() {
        val signedOut = openOrganization(2)
        signedOut.findViewById<RecyclerView>(R.id.rc_organization_coupon).clickRow(0)
        // While signed out, receiving a coupon is refused with an expired-login toast.
        TestSupport.waitUntil { toast() == "登录已过期，请重新登录" }
        signIn("13800000001", "123456")
        val detail = openOrganization(2)
        val coupons = detail.findViewById<RecyclerView>(R.id.rc_organization_coupon)
        // Coupon 104 is already held by user 1.
        assertEquals(listOf(104 to "1"), coupons.rows<CouponsBean>().map { it.id to it.got })
        coupons.clickRow(0)
        TestSupport.waitUntil { toast() == "您已领取过该优惠券" }
        // A second receive adds no row, so only one remains.
        assertEquals(1, rowsOf("user_coupons") { it["coupon_id"].asInt == 104 }.size)
    }
}
