/*
 * Drives the college screens as a user would, checking both what they show and what the backend
 * tables hold afterwards. Each screen starts through its own companion starter from a bare host
 * activity: open starts one, and next builds the one a screen has just started. idle, row,
 * pickInDialog and pickFilter move the main looper on and tap list rows by label. Each test starts
 * signed out, and the college_applications table is cut back to its earlier size after it, so
 * pre-registrations never carry over between tests. Tests that need a user call signIn before
 * opening a screen.
 */
package com.rallavik.app.main

import com.rallavik.app.rows
import com.rallavik.app.toast
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.rallavik.app.TestSupport
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.widget.CenterTextView
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.main.entity.CollegeDetailBanner
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.entity.v2.EnrollmentBean
import com.rallavik.app.main.view.activity.ApplyInfoActivity
import com.rallavik.app.main.view.activity.ApplySuccessActivity
import com.rallavik.app.main.view.activity.MajorScoreLineActivity
import com.rallavik.app.main.view.activity.NewsOrNoticeDetailActivity
import com.rallavik.app.main.view.activity.SearchUniversityActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity
import com.rallavik.app.main.view.activity.UniversityLibraryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import com.rallavik.app.community.activity.CommunityActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The colleges against the backend stand-in: the library with its four filters and paging, a
 * college's detail (banner, tags, collect, share, intro, score lines, majors, news, community),
 * pre-registration, and the map search as far as it runs here: AMap's MapView is created but its
 * native engine does not run in Robolectric, so the search list, the province choice and the
 * college card are what these tests reach.
 */
@RunWith(RobolectricTestRunner::class)
class CollegesTest {
    /**
     * Every access to its tables in this file locks on this object.
     */
    private val backend = TestSupport.backend()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Size of college_applications before the test; dropApplications cuts the table back to it.
     */
    private var applications = 0

    @Before
    fun signOut() {
        // A null token leaves the app signed out; tests that need a user sign in themselves.
        SPUtils.putString(app, "token", null)
        // Counted under the same lock as every other table read here.
        applications = synchronized(backend) { backend.table("college_applications").size() }
    }

    /** Drops the pre-registrations a test made, so other tests see the seed's. */
    @After
    fun dropApplications() = synchronized(backend) {
        val table = backend.table("college_applications")
        // Removes from the end, so this relies on a test's rows being appended after the ones
        // already there.
        while (table.size() > applications) table.remove(table.size() - 1)
    }

    private fun signIn(mobile: String, password: String) {
        // blockingFirst waits for the login reply and rethrows its error, so a bad login fails the
        // test at once.
        val token = RetrofitHelper.getUserCenterApi().login(mobile, password).blockingFirst().data.access_token
        // Stored under the key that signOut clears.
        SPUtils.putString(app, "token", token)
    }

    /** Opens the screen that [start] starts from a bare host screen, as the app's companions do. */
    private fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        // setup() takes the host through its lifecycle to resumed, so it can start activities.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The screen's own starter builds the intent, so its extras are the ones the app sends.
        start(host)
        return next(host, type)
    }

    /** Opens the screen that [host] has just started, which must be a [type]. */
    private fun <T : Activity> next(host: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so each call yields the next one
        // started.
        val intent: Intent = shadowOf(host).nextStartedActivity
        // Fails if the host started some other screen.
        assertEquals(type.name, intent.component!!.className)
        // Builds the screen from that very intent, so its extras arrive.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Advances the paused main looper by 50 ms and runs what falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The name of each CollegeBean row the list holds.
     */
    private fun RecyclerView.collegeNames() = rows<CollegeBean>().map { it.name }

    /** Scrolls row [position] into view and returns its view. */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        // Layout runs on the looper, so the holder exists only after idling; the !! fails if it
        // still does not.
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun RecyclerView.clickRow(position: Int) = row(position).performClick()

    /** Taps the item [label] of the list dialog that is showing (CommonListDialog or MaterialDialog). */
    private fun pickInDialog(label: String) {
        // not the loading dialog shown while the list is requested
        TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && (it !is MaterialDialog || it.items != null) } == true }
        // Taken again after the wait, now that the latest dialog is the list that is showing.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        if (dialog is MaterialDialog) {
            // The item's index among the dialog's items is its row; an absent label gives -1 and
            // fails in row.
            dialog.recyclerView.clickRow(dialog.items!!.map { it.toString() }.indexOf(label))
        } else {
            // Otherwise the app's own list dialog, whose rows are plain strings.
            val list = dialog.findViewById<RecyclerView>(R.id.rcDialogItem)
            list.clickRow(list.rows<String>().indexOf(label))
        }
        // Picking an item must close the dialog.
        assertFalse(dialog.isShowing)
    }

    /** Taps the filter tab [tab] of the library, then the item [label] of the popup it opens. */
    private fun UniversityLibraryActivity.pickFilter(tab: Int, label: String) {
        click(tab)
        idle()
        // The popup the tab opened, as Robolectric's application shadow last saw it.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<RecyclerView>(R.id.rc_popup_province)
        // The rows are DirBeans; the one whose name matches is tapped.
        list.clickRow(list.rows<DirBean>().map { it.name }.indexOf(label))
        // Choosing an item closes the popup.
        assertFalse(popup.isShowing)
    }

    private fun openLibrary(): UniversityLibraryActivity {
        val lib = open(UniversityLibraryActivity::class.java) { UniversityLibraryActivity.startActivity(it) }
        // Returns only once the first page has rows.
        TestSupport.waitUntil { lib.findViewById<RecyclerView>(R.id.rc_university_lib).collegeNames().isNotEmpty() }
        return lib
    }

    private fun openDetail(collegeId: Int): UniversityDetailActivity {
        val detail = open(UniversityDetailActivity::class.java) { UniversityDetailActivity.startActivity(it, collegeId) }
        // The college name fills in once the detail has loaded.
        TestSupport.waitUntil { detail.text(R.id.tv_school_detail_name).isNotEmpty() }
        return detail
    }

    /** Taps tab [position] of the detail's tab strip. */
    private fun UniversityDetailActivity.tab(position: Int) {
        (findViewById<ViewGroup>(R.id.tab_detail)).getChildAt(position).performClick()
        // Lets the pager settle on the new page, or the tab start its screen.
        idle()
    }

    /** The texts of the TextViews under [view], in layout order. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rowsOf(table: String, match: (JsonObject) -> Boolean): List<JsonObject> = synchronized(backend) {
        // A snapshot of the matching rows, copied while the lock is held.
        backend.table(table).map { it.asJsonObject }.filter(match)
    }

    private fun favorited(userId: Int, type: String, id: Int) = rowsOf("favorites") {
        // item_id is compared as text, so the number is turned into a string first.
        it["user_id"].asInt == userId && it["item_type"].asString == type && it["item_id"].asString == id.toString()
    }.isNotEmpty()

    /**
     * The resource the drawable was made from, which tells the collect and uncollect icons apart.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    // ------------------------------------------------------------------ the jobs

    @Test
    fun theLibraryFiltersByItsFourTabsPagesAndOpensACollege() {
        val lib = openLibrary()
        val list = lib.findViewById<RecyclerView>(R.id.rc_university_lib)
        // the home province (湖北省) is the first filter
        TestSupport.waitUntil { list.collegeNames().size == 5 }
        assertEquals("湖北省", lib.findViewById<CenterTextView>(R.id.tv_lib_area).getTextView().text.toString())

        // 全部 lifts the province filter, and the first page shows 8.
        lib.pickFilter(R.id.tv_lib_area, "全部")
        TestSupport.waitUntil { list.collegeNames().size == 8 }
        // Scrolling to row 7, the last one shown, loads the next page, and the total becomes 10.
        list.row(7)
        TestSupport.waitUntil { list.collegeNames().size == 10 }

        lib.pickFilter(R.id.tv_lib_area, "北京市")
        // Filters stack from here: each pick narrows the list left by the ones before.
        TestSupport.waitUntil { list.collegeNames() == listOf("北京大学", "清华大学", "北京师范大学") }
        lib.pickFilter(R.id.tv_lib_category, "师范")
        TestSupport.waitUntil { list.collegeNames() == listOf("北京师范大学") }
        lib.pickFilter(R.id.tv_lib_attr, "本科")
        // Two more picks that this college also meets, so the list keeps it.
        lib.pickFilter(R.id.tv_lib_nature, "985")
        TestSupport.waitUntil { list.collegeNames() == listOf("北京师范大学") }
        // Each tab shows its picked label; the ids are listed in a different order from the picks.
        assertEquals(listOf("北京市", "本科", "985", "师范"),
            listOf(R.id.tv_lib_area, R.id.tv_lib_attr, R.id.tv_lib_nature, R.id.tv_lib_category)
                .map { lib.findViewById<CenterTextView>(it).getTextView().text.toString() })

        list.clickRow(0)
        // Read without launching the detail; COLLEGE_ID is the id of the one row left, 8.
        val detail = shadowOf(lib).nextStartedActivity
        assertEquals(UniversityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(8, detail.getIntExtra(UniversityDetailActivity.COLLEGE_ID, 0))
    }

    @Test
    fun theDetailShowsBannerTagsAndIntroAndCollectsAndShares() {
        // User 1, whose favorites rows are checked below.
        signIn("13800000001", "123456")
        val detail = openDetail(1)
        assertEquals("武汉大学", detail.text(R.id.tv_school_detail_name))
        assertEquals("湖北省武汉市武昌区八一路299号", detail.text(R.id.tv_school_address))
        // The four tags in layout order.
        assertEquals(listOf("985", "211", "双一流", "公办"), texts(detail.findViewById(R.id.flex_school_detail_tag)))

        val banner = detail.findViewById<RecyclerView>(R.id.rc_detail_banner)
        // The banner holds a video item, then a picture item.
        assertEquals(listOf("video", "picture"), banner.rows<CollegeDetailBanner.DataBean>().map { it.type })
        // The counter shows the current page over the total.
        assertEquals("1/2", detail.text(R.id.tv_banner_num))
        // The video row shows its player and hides its image; the picture row does the reverse.
        val video = banner.row(0)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.player_rc_banner).visibility)
        assertEquals(View.GONE, video.findViewById<View>(R.id.iv_rc_banner_img).visibility)
        val picture = banner.row(1)
        assertEquals(View.GONE, picture.findViewById<View>(R.id.player_rc_banner).visibility)
        assertEquals(View.VISIBLE, picture.findViewById<View>(R.id.iv_rc_banner_img).visibility)

        val intro = detail.findViewById<android.webkit.WebView>(R.id.web_intro)
        // The intro goes into the WebView as HTML data, so the check reads what was loaded.
        assertTrue(shadowOf(intro).lastLoadDataWithBaseURL.data.contains("坐落于珞珈山下"))

        val toolbar = detail.findViewById<MyToolBar>(R.id.toolbar_detail)
        // Not yet collected.
        assertEquals(R.mipmap.icon_uncollect, toolbar.ivRight.resId())
        toolbar.ivRight.performClick()
        // Waits for both the stored favorites row and the icon change; the second tap undoes both.
        TestSupport.waitUntil { favorited(1, "college", 1) && toolbar.ivRight.resId() == R.mipmap.icon_collect }
        toolbar.ivRight.performClick()
        TestSupport.waitUntil { !favorited(1, "college", 1) && toolbar.ivRight.resId() == R.mipmap.icon_uncollect }

        // The second toolbar icon opens the share dialog.
        toolbar.ivRight2.performClick()
        idle()
        val share = ShadowDialog.getLatestDialog()
        assertTrue(share.isShowing)
        share.findViewById<View>(R.id.tvShareQQ).performClick()
        // The share target chosen here ends in an error toast, and the dialog has closed.
        TestSupport.waitUntil { toast() == "分享错误" }
        assertFalse(share.isShowing)
    }

    @Test
    fun historyScoreLinesFollowProvinceYearBatchAndMajorFilters() {
        val detail = openDetail(1)
        detail.tab(1)
        // Tab 1 is the score-line page of the pager.
        assertEquals(1, detail.findViewById<ViewPager>(R.id.vp_detail).currentItem)
        val table = detail.findViewById<View>(R.id.collegeScoreView)
        // Hubei's lines of college 1 in the latest gaokao and the one before: per subject type
        // (理科, 文科) the average, lowest and highest score and the province's line
        val latest = listOf("理科", "654", "641", "681", "437", "文科", "650", "637", "677", "444")
        val before = listOf("理科", "649", "636", "675", "424", "文科", "645", "632", "671", "441")
        // The table's first five texts are its header; the rows start after them.
        TestSupport.waitUntil { texts(table).size > 5 }
        assertEquals(listOf("湖北省", "本科批"), listOf(R.id.tvProvince, R.id.tvBatch).map { detail.text(it) })
        // the year shown first is the latest gaokao's, or the one before until September
        val shownYear = detail.text(R.id.tvYear).toInt()
        // The year on screen is told from the numbers themselves, not from today's date.
        val (shown, other) = if (texts(table).containsAll(latest)) latest to before else before to latest
        assertEquals(shown, texts(table).drop(5))

        detail.click(R.id.tvYear)
        // Picks the year not shown: the one before if the latest is shown, otherwise the next.
        pickInDialog((if (shown == latest) shownYear - 1 else shownYear + 1).toString())
        TestSupport.waitUntil { texts(table).drop(5) == other }

        detail.click(R.id.tvBatch)
        // Choosing the batch already shown leaves the rows as they were.
        pickInDialog("本科批")
        TestSupport.waitUntil { texts(table).drop(5) == other }

        detail.click(R.id.tvProvince)
        pickInDialog("北京市")
        // Beijing has no lines for this college, so the batch reads 暂无.
        TestSupport.waitUntil { detail.text(R.id.tvBatch) == "暂无" }
        // other[1] is the 理科 average of the rows shown before; it must be gone.
        assertFalse(texts(table).contains(other[1]))

        val majors = detail.findViewById<RecyclerView>(R.id.rcMajorScore)
        // The major list starts with seven rows; picking 工学 leaves two, and the picker shows the
        // choice.
        TestSupport.waitUntil { majors.rows<EnrollmentBean>().size == 7 }
        detail.click(R.id.tvMajor)
        pickInDialog("工学")
        TestSupport.waitUntil { majors.rows<EnrollmentBean>().map { it.specialty } == listOf("计算机科学与技术", "软件工程") }
        assertEquals("工学", detail.text(R.id.tvMajor))
    }

    @Test
    fun theMajorScoreLinesScreenListsAndFiltersTheCollegesMajors() {
        val detail = openDetail(1)
        detail.tab(1)
        val majors = detail.findViewById<RecyclerView>(R.id.rcMajorScore)
        // Seven rows, then the footer at position 7.
        TestSupport.waitUntil { majors.rows<EnrollmentBean>().size == 7 }
        // the footer under the rows opens the full list
        (majors.row(7) as ViewGroup).getChildAt(0).performClick()
        // The footer starts the full list screen with the same seven majors.
        val screen = next(detail, MajorScoreLineActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rcMajorScore)
        TestSupport.waitUntil { list.rows<EnrollmentBean>().size == 7 }
        val first = list.row(0)
        // Row 0's first and third cells: the major's name and a number.
        assertEquals(listOf("计算机科学与技术", "120"), listOf(R.id.tv1, R.id.tv3).map { first.findViewById<TextView>(it).text.toString() })

        screen.click(R.id.tvMajor)
        pickInDialog("文学")
        // 文学 leaves two majors.
        TestSupport.waitUntil { list.rows<EnrollmentBean>().map { it.specialty } == listOf("汉语言文学", "英语") }
        assertEquals("文学", screen.text(R.id.tvMajor))
    }

    @Test
    fun collegeNewsOpensItsDetailWhichCountsTheReadAndTakesAPraise() {
        // User 1, whose praise is stored as a favorites row of type news.
        signIn("13800000001", "123456")
        val detail = openDetail(1)
        detail.tab(2)
        val news = detail.findViewById<RecyclerView>(R.id.rc_detail_info)
        // Two news items for college 1.
        TestSupport.waitUntil { news.rows<NewsBean>().size == 2 }
        assertEquals("武汉大学2026年本科招生章程发布", news.row(0).findViewById<TextView>(R.id.tv_detail_info_title).text.toString())
        news.clickRow(0)
        // Read after the tap but before the page is built, so the read that the page counts comes
        // after it.
        val before = synchronized(backend) { backend.byId("news", 1)["hits"].asInt }
        val page = next(detail, NewsOrNoticeDetailActivity::class.java)
        TestSupport.waitUntil { page.text(R.id.tv_major_news_detail_title) == "武汉大学2026年本科招生章程发布" }
        assertEquals("武汉大学招生办", page.text(R.id.tv_major_news_detail_author))
        // Opening the page counts one read, shown as the new total.
        assertEquals((before + 1).toString(), page.text(R.id.tv_major_news_detail_browse))
        assertTrue(shadowOf(page.findViewById<android.webkit.WebView>(R.id.wv_major_news_content)).lastLoadDataWithBaseURL.data.contains("大类招生"))

        // A praise adds 1 and stores a row; a second tap takes both back.
        val count = page.text(R.id.tv_major_news_detail_zan).toInt()
        page.click(R.id.btn_major_news_detail_zan)
        TestSupport.waitUntil { favorited(1, "news", 1) && page.text(R.id.tv_major_news_detail_zan) == (count + 1).toString() }
        page.click(R.id.btn_major_news_detail_zan)
        TestSupport.waitUntil { !favorited(1, "news", 1) && page.text(R.id.tv_major_news_detail_zan) == count.toString() }
    }

    @Test
    fun theCommunityTabGoesToTheCollegesCommunity() {
        val detail = openDetail(2)
        // Tab 3 does not switch pages: it starts the community screen, and the pager stays on page
        // 0.
        detail.tab(3)
        val community = shadowOf(detail).nextStartedActivity
        assertEquals(CommunityActivity::class.java.name, community.component!!.className)
        assertEquals(0, detail.findViewById<ViewPager>(R.id.vp_detail).currentItem)
    }

    @Test
    fun preRegistrationIsStoredAndEndsOnTheSuccessScreen() {
        // User 2, whose stored row is checked below.
        signIn("13800000002", "654321")
        val detail = openDetail(4)
        // Not yet registered for college 4.
        assertEquals("预报名", detail.text(R.id.btn_apply))
        detail.click(R.id.btn_apply)
        val form = next(detail, ApplyInfoActivity::class.java)
        // The form's title is the college's name.
        assertEquals("中南财经政法大学", form.findViewById<MyToolBar>(R.id.toolbar).tvTitle.text.toString())
        fillApplyForm(form, "13912345678")
        // The female option is stored as 女.
        form.click(R.id.rbFemale)
        form.click(R.id.btnCommit)
        // A stored registration closes the form.
        TestSupport.waitUntil { form.isFinishing }
        val stored = rowsOf("college_applications") { it["user_id"].asInt == 2 && it["college_id"].asInt == 4 }
        assertEquals(1, stored.size)
        // The stored row holds the form's values.
        assertEquals(listOf("赵小北", "女", "13912345678", "612"), listOf("name", "sex", "phone", "score").map { stored[0][it].asString })
        // the detail hears of it and closes its apply button
        assertEquals("已报名", detail.text(R.id.btn_apply))
        // The button no longer takes taps.
        assertFalse(detail.findViewById<View>(R.id.btn_apply).isClickable)

        // The form started the success screen as it closed; that screen's button closes it.
        val success = next(form, ApplySuccessActivity::class.java)
        success.click(R.id.btn_sure)
        assertTrue(success.isFinishing)
    }

    private fun fillApplyForm(form: Activity, phone: String) {
        // Fills every field; only the phone varies, so a test can pass a bad one.
        mapOf(R.id.etName to "赵小北", R.id.etIdCard to "420102200801011234", R.id.etPhone to phone,
            R.id.etHighSchool to "武汉市第二中学", R.id.etType to "文科", R.id.etScore to "612", R.id.etSpecialty to "金融学")
            .forEach { (id, value) -> form.findViewById<EditText>(id).setText(value) }
    }

    @Test
    fun theMapSearchListsCollegesByProvinceAndKeyword() {
        val search = open(SearchUniversityActivity::class.java) { SearchUniversityActivity.startActivity(it) }
        val list = search.findViewById<RecyclerView>(R.id.rc_university_list)
        // no location here: the default province, Hubei
        TestSupport.waitUntil { list.collegeNames().size == 5 }
        assertEquals("湖北省", search.text(R.id.tv_select_city))

        search.click(R.id.tv_select_city)
        // Picking a province reloads the list with its colleges.
        pickInDialog("北京市")
        TestSupport.waitUntil { list.collegeNames() == listOf("北京大学", "清华大学", "北京师范大学") }
        assertEquals("北京市", search.text(R.id.tv_select_city))
        search.findViewById<EditText>(R.id.et_search_content).setText("清华")
        // The keyword search keeps the chosen province.
        search.click(R.id.tv_right)
        TestSupport.waitUntil { list.collegeNames() == listOf("清华大学") }

        search.click(R.id.tv_switch_list)
        // The switch button expands the list's bottom sheet.
        TestSupport.waitUntil { BottomSheetBehavior.from(list).state == BottomSheetBehavior.STATE_EXPANDED }
        list.row(0).findViewById<View>(R.id.iv_navigation).performClick()
        // No navigation app is installed here, so navigating only shows a toast.
        assertEquals("您未安装导航软件", toast())
        list.clickRow(0)
        val detail = shadowOf(search).nextStartedActivity
        assertEquals(UniversityDetailActivity::class.java.name, detail.component!!.className)
        // Tapping the row opens the detail of college 7.
        assertEquals(7, detail.getIntExtra(UniversityDetailActivity.COLLEGE_ID, 0))
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    fun theLibrarysLastPageEndsLoadingMore() {
        val lib = openLibrary()
        val list = lib.findViewById<RecyclerView>(R.id.rc_university_lib)
        lib.pickFilter(R.id.tv_lib_area, "全部")
        TestSupport.waitUntil { list.collegeNames().size == 8 }
        // Loads the second and last page, as in the first library test.
        list.row(7)
        TestSupport.waitUntil { list.collegeNames().size == 10 }
        // Position 10 is the footer, which shows its end-of-list view once no page is left.
        val footer = list.row(10)
        assertEquals(View.VISIBLE, footer.findViewById<View>(R.id.brvah_load_more_end).visibility)
        list.row(9)
        // Scrolls back to the last row, then waits and idles: no further page comes, and the list
        // stays at 10.
        Thread.sleep(500)
        idle()
        assertEquals(10, list.collegeNames().size)
    }

    @Test
    fun filtersThatMatchNoCollegeShowTheEmptyView() {
        val lib = openLibrary()
        val list = lib.findViewById<RecyclerView>(R.id.rc_university_lib)
        // In the default province, 师范 leaves one college.
        lib.pickFilter(R.id.tv_lib_category, "师范")
        TestSupport.waitUntil { list.collegeNames() == listOf("华中师范大学") }
        // Adding 专科 leaves none.
        lib.pickFilter(R.id.tv_lib_attr, "专科")
        TestSupport.waitUntil { list.collegeNames().isEmpty() }
        idle()
        // BaseQuickAdapter's empty view is what shows then.
        val empty = (list.adapter as BaseQuickAdapter<*, *>).emptyView
        assertTrue(empty.isShown)
    }

    @Test
    fun aFailedLibraryRequestShowsTheErrorViewAndRetryLoads() {
        // Points the app's requests at an address where they fail, so the library's first load
        // errors.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, "http://127.0.0.1:9/")
        val lib = try {
            open(UniversityLibraryActivity::class.java) { UniversityLibraryActivity.startActivity(it) }
        } finally {
            // Called in finally whether or not opening threw; the retry below then loads from the
            // backend again.
            TestSupport.backend()
        }
        val status = lib.findViewById<MultipleStatusView>(R.id.status_view)
        // The status view turns to its error page, and a toast reports the failure.
        TestSupport.waitUntil { status.viewStatus == MultipleStatusView.STATUS_ERROR }
        assertEquals("网络连接异常", toast())
        // Retry reloads: the five rows come back and the status returns to content.
        status.findViewById<View>(R.id.msv_retry_view).performClick()
        val list = lib.findViewById<RecyclerView>(R.id.rc_university_lib)
        TestSupport.waitUntil { list.collegeNames().size == 5 && status.viewStatus == MultipleStatusView.STATUS_CONTENT }
    }

    @Test
    fun collectingSignedOutIsRefusedAndKeepsTheIcon() {
        // Signed out by signOut, so the collect request is refused.
        val detail = openDetail(3)
        val toolbar = detail.findViewById<MyToolBar>(R.id.toolbar_detail)
        toolbar.ivRight.performClick()
        TestSupport.waitUntil { toast() == "登录已过期，请重新登录" }
        // The icon stays uncollected.
        assertEquals(R.mipmap.icon_uncollect, toolbar.ivRight.resId())
    }

    @Test
    fun theApplyFormNeedsEveryFieldAndAValidPhone() {
        signIn("13800000001", "123456")
        // Opened directly with the college's name and its id as a string.
        val form = open(ApplyInfoActivity::class.java) { ApplyInfoActivity.startActivity(it, "华中师范大学", "3") }
        // Empty fields are refused first.
        form.click(R.id.btnCommit)
        assertEquals("请填写完整的报名信息", toast())
        // A ten-digit phone starting with 2 is refused even with every other field filled.
        fillApplyForm(form, "2391234567")
        form.click(R.id.btnCommit)
        assertEquals("请输入正确的手机号", toast())
        // Waits and idles, then checks that the form stays open and nothing was stored.
        Thread.sleep(300)
        idle()
        assertFalse(form.isFinishing)
        assertTrue(rowsOf("college_applications") { it["user_id"].asInt == 1 && it["college_id"].asInt == 3 }.isEmpty())
    }

    @Test
    fun aSecondPreRegistrationIsRefusedAndTheDetailShowsItDone() {
        signIn("13800000001", "123456")
        // A first registration for college 2 goes through and closes the form.
        val first = open(ApplyInfoActivity::class.java) { ApplyInfoActivity.startActivity(it, "华中科技大学", "2") }
        fillApplyForm(first, "13912345679")
        first.click(R.id.btnCommit)
        TestSupport.waitUntil { first.isFinishing }

        val detail = openDetail(2)
        // The detail knows of it and shows its button as done.
        assertEquals("已报名", detail.text(R.id.btn_apply))
        assertFalse(detail.findViewById<View>(R.id.btn_apply).isClickable)
        val again = open(ApplyInfoActivity::class.java) { ApplyInfoActivity.startActivity(it, "华中科技大学", "2") }
        fillApplyForm(again, "13912345679")
        again.click(R.id.btnCommit)
        // The same registration again is refused with a toast; the form stays open, and the table
        // keeps one row.
        TestSupport.waitUntil { toast() == "您已提交过该校的报名信息" }
        assertFalse(again.isFinishing)
        assertEquals(1, rowsOf("college_applications") { it["user_id"].asInt == 1 && it["college_id"].asInt == 2 }.size)
    }

    @Test
    fun theDetailsAddressShowsTheCollegesCardOnTheMapWithoutASearch() {
        val detail = openDetail(9)
        // Tapping the address opens the map screen with this college's card, not a search.
        detail.click(R.id.tv_school_address)
        val map = next(detail, SearchUniversityActivity::class.java)
        idle()
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.ll_school_info).visibility)
        assertEquals("南京大学", map.text(R.id.tv_school_name))
        assertEquals("江苏省南京市栖霞区仙林大道163号", map.text(R.id.tv_school_address))
        assertEquals(listOf("985", "211", "双一流", "公办"), texts(map.findViewById(R.id.flex_school_tag)))
        Thread.sleep(300)
        idle()
        // After a wait the search list is still empty: no search was sent.
        assertTrue(map.findViewById<RecyclerView>(R.id.rc_university_list).collegeNames().isEmpty())
        map.click(R.id.ll_school_info)
        // The card opens the detail of the same college, 9.
        assertEquals(9, shadowOf(map).nextStartedActivity.getIntExtra(UniversityDetailActivity.COLLEGE_ID, 0))
    }

    @Test
    fun anEmptySearchIsNotSent() {
        val search = open(SearchUniversityActivity::class.java) { SearchUniversityActivity.startActivity(it) }
        val list = search.findViewById<RecyclerView>(R.id.rc_university_list)
        // The default province's five colleges load first.
        TestSupport.waitUntil { list.collegeNames().size == 5 }
        search.findViewById<EditText>(R.id.et_search_content).setText("   ")
        search.click(R.id.tv_right)
        // Blank text counts as empty.
        assertEquals("请输入搜索内容", toast())
        Thread.sleep(300)
        idle()
        // No request went out: the list still holds five.
        assertEquals(5, list.collegeNames().size)
    }
}
