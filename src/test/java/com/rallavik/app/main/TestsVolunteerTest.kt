/*
 * Runs the personality tests, the volunteer form and the smart college choice end to end under
 * Robolectric, with each test opening real screens and asserting on what their views show. Screens
 * are chained by taking the Intent a screen has just started and building the next activity from
 * it, so a test walks the same path a user would, starting from a bare host screen. Lists are laid
 * out on an oversized canvas so that every row exists as a child view and can be read or clicked
 * by its text. Asynchronous loads are awaited with TestSupport.waitUntil, and withDeadBackend
 * points requests at an unreachable port to cause network failures.
 */
package com.rallavik.app.main

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.github.mikephil.charting.charts.RadarChart
import com.rallavik.app.TestSupport
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.main.view.activity.CollegeMatchActivity
import com.rallavik.app.main.view.activity.HollandTestResultActivity
import com.rallavik.app.main.view.activity.MBTITestResultActivity
import com.rallavik.app.main.view.activity.MockResultActivity
import com.rallavik.app.main.view.activity.NatureTestPageActivity
import com.rallavik.app.main.view.activity.NatureTestSelectActivity
import com.rallavik.app.main.view.activity.SearchActivity
import com.rallavik.app.main.view.activity.SmartSelectCollegeActivity
import com.rallavik.app.main.view.activity.TestStartActivity
import com.rallavik.app.main.view.activity.WriteVolunteerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The personality tests, the volunteer form (mock filling with colleges picked by search, the
 * real-entry sites) and the smart college choice with its filters, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class TestsVolunteerTest {
    /**
     * Runs for every test instance before any screen is built, so each test starts against the
     * backend that TestSupport.backend() prepares.
     */
    init {
        TestSupport.backend()
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a screen as the app does: its own start companion, called from a host screen. */
    private fun <T : Activity> launch(type: Class<T>, start: (Activity) -> Unit): T {
        // The host is a plain Activity built through create, start and resume. The start function
        // fires its Intent from this host, and next then picks that Intent up.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return next(host, type)
    }

    /** The screen [from] started, opened with the Intent it used. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Waits for the Intent instead of reading it at once, because some screens start the next
        // one only after an asynchronous step. Reading nextStartedActivity afterwards also removes
        // it, so each started Intent is consumed only once.
        TestSupport.waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        // Fails fast if a different screen was started, before anything is built from the Intent.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lays the list out tall enough for all its rows (the default screen is small). */
    private fun laidOut(list: RecyclerView): RecyclerView {
        // The exact 480 by 8000 pixel specs make the RecyclerView lay out every row as a child at
        // once. At the default screen height, rows below the fold would not exist as views, and
        // rows or clickRow would miss them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 8000)
        return list
    }

    /**
     * Collects texts depth first, in child order. EditTexts and Buttons are included because they
     * are TextViews, and a view that is neither yields nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of a list's rows, each row's texts joined by "|". */
    private fun rows(list: RecyclerView): List<String> =
        laidOut(list).let { (0 until it.childCount).map { i -> texts(it.getChildAt(i)).joinToString("|") } }

    /** Clicks the row of [list] that shows [text]. */
    private fun clickRow(list: RecyclerView, text: String) {
        val rv = laidOut(list)
        // A row matches only when one of its TextViews holds exactly the text, not a substring.
        // first throws when no laid-out row has it.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { text in texts(it) }
        row.performClick()
    }

    /**
     * Returns the first RecyclerView met in a depth-first walk without looking inside it, or null
     * when the tree has none.
     */
    private fun findList(root: View): RecyclerView? = when (root) {
        is RecyclerView -> root
        is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findList(root.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** Picks [text] in the list dialog shown last (a MaterialDialog or CommonListDialog). */
    private fun pickInDialog(text: String) {
        // not the loading dialog shown while the list is requested
        TestSupport.waitUntil {
            // The loading dialog holds no list, so this wait passes only once the dialog that
            // replaced it is showing and contains a RecyclerView.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { findList(it.window!!.decorView) } != null
        }
        val dialog = ShadowDialog.getLatestDialog()
        clickRow(findList(dialog.window!!.decorView)!!, text)
        // Waiting for the dialog to close ensures the pick was taken before the caller's next
        // step.
        TestSupport.waitUntil { !dialog.isShowing }
    }

    /** The filter popup shown last: ticks [names] and taps 完成 (or 重置 first when [reset]). */
    private fun filterPopup(vararg names: String, reset: Boolean = false) {
        // Popups are tracked on the application shadow, so this waits for the latest PopupWindow
        // of the whole app to be showing.
        TestSupport.waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val root = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Reset is clicked before any ticks, so the given names are applied to a cleared filter.
        if (reset) root.findViewById<View>(R.id.tvReset).performClick()
        // Each name clicks its row once, so naming a row that is already ticked would untick it.
        names.forEach { clickRow(root.findViewById(R.id.rcFilter), it) }
        root.findViewById<View>(R.id.tvComplete).performClick()
    }

    /**
     * Waits until the latest toast reads exactly this text; an earlier toast with other text keeps
     * it waiting.
     */
    private fun toastIs(text: String) = TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun withDeadBackend(block: () -> Unit) {
        // Port 1 on the loopback address refuses connections, so every request made inside the
        // block fails with a network error.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, "http://127.0.0.1:1/")
        try {
            block()
        } finally {
            TestSupport.backend()
        }
    }

    // ------------------------------------------------------------------ personality tests

    /** The test page with its questions loaded, reached from the choice screen. */
    private fun openTest(imageId: Int, title: String): NatureTestPageActivity {
        // The path goes through the choice screen and the start screen, whose toolbar title is
        // checked to confirm which test the tapped image opened.
        val select = launch(NatureTestSelectActivity::class.java) { NatureTestSelectActivity.startActivity(it) }
        select.click(imageId)
        val start = next(select, TestStartActivity::class.java)
        assertEquals(title, start.findViewById<MyToolBar>(R.id.toolbar_test_start).tvTitle.text.toString())
        start.click(R.id.btn_start_test)
        // Starting the test finishes the start screen, so it does not stay under the question
        // pages.
        assertTrue(start.isFinishing)
        val page = next(start, NatureTestPageActivity::class.java)
        // Waits until the questions arrive and the pager adapter has at least one page.
        TestSupport.waitUntil { (page.findViewById<ViewPager>(R.id.vp_test_page).adapter?.count ?: 0) > 0 }
        return page
    }

    /** Page [index] of the test (all pages stay alive), found by its "n/total" progress. */
    private fun testPage(screen: Activity, index: Int): View {
        val pager = screen.findViewById<ViewPager>(R.id.vp_test_page)
        // A page can be found by its label only once the pager holds a child for every page.
        TestSupport.waitUntil { pager.childCount == pager.adapter!!.count }
        // For example, index 2 of a twelve-page test looks for the label "3/12".
        val label = "${index + 1}/${pager.adapter!!.count}"
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_test_answer_num).text.toString() == label }
    }

    /** Answers the questions in order, "A" or "B" each, checking the pager moves on. */
    private fun answer(screen: Activity, answers: String, from: Int = 0) {
        val pager = screen.findViewById<ViewPager>(R.id.vp_test_page)
        answers.forEachIndexed { i, option ->
            val at = from + i
            // Before each answer, checks that the pager sits on the question being answered, so
            // each answer must move it on by exactly one page.
            assertEquals(at, pager.currentItem)
            // Any character other than 'A' clicks the B option.
            testPage(screen, at).findViewById<View>(if (option == 'A') R.id.rb_a else R.id.rb_b).performClick()
        }
    }

    @Test
    fun hollandTestIsAnsweredAndItsResultShowsRankedTypesOnARadarChart() {
        val page = openTest(R.id.iv_hollander_test, "霍兰德职业兴趣评测")
        assertEquals("你喜欢动手修理电器或组装模型吗？",
            testPage(page, 0).findViewById<TextView>(R.id.tv_test_question_content).text.toString())
        // R R I I A A S S E E C C: yes to both R, one I, both S, one E
        answer(page, "AAABBBAABABB")
        val result = next(page, HollandTestResultActivity::class.java)
        // The question page finishes once the result screen opens.
        assertTrue(page.isFinishing)

        val types = rows(result.findViewById(R.id.rc_result_personality)).map { it.substringBefore("|") }
        assertEquals(listOf("现实型(R)", "社会型(S)", "研究型(I)", "企业型(E)", "艺术型(A)", "常规型(C)"), types)
        val chart = result.findViewById<RadarChart>(R.id.radarChart_holland_result)
        val points = chart.data.getDataSetByIndex(0)
        // The radar values follow the ranked order of the list, not the question order, and the x
        // axis labels are the type letters in that same order.
        assertEquals(listOf(2f, 2f, 1f, 1f, 0f, 0f), (0 until points.entryCount).map { points.getEntryForIndex(it).y })
        assertEquals(listOf("R", "S", "I", "E", "A", "C"),
            (0 until 6).map { chart.xAxis.valueFormatter.getFormattedValue(it.toFloat(), chart.xAxis) })
    }

    @Test
    fun mbtiTestCountsTheLastAnswerOfAQuestionWalkedBackTo() {
        val page = openTest(R.id.iv_mbti_test, "MBTI职业性格测评")
        answer(page, "AA")
        // back from the third question to the second, which is answered again
        testPage(page, 2).findViewById<View>(R.id.btn_test_next_question).performClick()
        // Tapping this button on page 2 left the pager on page 1, as the next answer call checks;
        // on page 0 the button is hidden.
        assertEquals(View.GONE, testPage(page, 0).findViewById<View>(R.id.btn_test_next_question).visibility)
        // The seven answers cover questions 1 to 7, so question 1 is answered twice, first A and
        // then B, and eight questions end up answered.
        answer(page, "BBBAAAA", from = 1)
        // E/I tie (A then B) gives E; N by two B; T and J by two A
        val result = next(page, MBTITestResultActivity::class.java)
        assertEquals("ENTJ", result.textOf(R.id.tv_test_result_title))
        assertEquals(listOf("外向", "直觉", "思考", "判断"), rows(result.findViewById(R.id.rc_test_result)))
    }

    @Test
    fun testQuestionsThatFailToLoadShowTheNoNetworkView() {
        withDeadBackend {
            // Starts the MBTI test directly without the choice screen, since only the failed
            // question load is under test here.
            val start = launch(TestStartActivity::class.java) { TestStartActivity.startActivity(it, TestStartActivity.MBTI) }
            start.click(R.id.btn_start_test)
            val page = next(start, NatureTestPageActivity::class.java)
            val status = page.findViewById<MultipleStatusView>(R.id.status_view_test_page)
            // A failed load switches the status view to its no-network state and shows a toast.
            TestSupport.waitUntil { status.viewStatus == MultipleStatusView.STATUS_NO_NETWORK }
            toastIs("网络连接异常")
        }
    }

    // ------------------------------------------------------------------ volunteer form

    private fun openForm(): WriteVolunteerActivity =
        launch(WriteVolunteerActivity::class.java) { WriteVolunteerActivity.startActivity(it) }

    /**
     * Each child of this container is one intention row, indexed from 0.
     */
    private fun intentionRows(form: Activity) = form.findViewById<ViewGroup>(R.id.ll_simulate_want_school)

    /** Picks a college for intention row [row] through the search screen. */
    private fun pickCollege(form: Activity, row: Int, keyword: String, name: String) {
        intentionRows(form).getChildAt(row).findViewById<View>(R.id.tv_select_college).performClick()
        // Opened from the form; picking a result finishes the search screen, as the last wait
        // below checks.
        val search = next(form, SearchActivity::class.java)
        search.type(R.id.et_search_content, keyword)
        search.click(R.id.tv_search)
        val list = search.findViewById<RecyclerView>(R.id.rc_common)
        // Waits until any laid-out row contains the name, since results load asynchronously;
        // clickRow then needs an exact TextView match.
        TestSupport.waitUntil { rows(list).any { name in it } }
        clickRow(list, name)
        TestSupport.waitUntil { search.isFinishing }
    }

    /** Area, subject, high school and score, as a user fills them. */
    private fun fillForm(form: Activity, score: String) {
        // The area is picked first because the form refuses the subject list until an area is set,
        // as theFormAsksForAnAreaFirstAndAtLeastOneCollege shows.
        form.click(R.id.ll_simulate_area)
        pickInDialog("湖北省")
        form.click(R.id.ll_simulate_subject)
        pickInDialog("理科")
        form.type(R.id.et_simulate_high_school, "武汉市第二中学")
        form.type(R.id.et_simulate_score, score)
    }

    private fun rowText(form: Activity, row: Int) =
        intentionRows(form).getChildAt(row).findViewById<TextView>(R.id.tv_select_college).text.toString()

    @Test
    fun mockFillingWithCollegesPickedBySearchShowsTheMockResult() {
        val form = openForm()
        fillForm(form, "628")
        pickCollege(form, 0, "武汉", "武汉大学")
        assertEquals("武汉大学", rowText(form, 0))
        form.click(R.id.tv_add_want_school)
        pickCollege(form, 1, "师范", "华中师范大学")
        assertEquals("华中师范大学", rowText(form, 1))
        form.click(R.id.btn_apply_commit)

        val result = next(form, MockResultActivity::class.java)
        assertTrue(form.isFinishing)
        // Each intention yields one verdict TextView, so two picks give two texts in row order.
        val verdicts = texts(result.findViewById(R.id.ll_mock_result))
        assertEquals(2, verdicts.size)
        // With the score 628, the first college is rated 冲刺 and the second 保底, and each verdict
        // starts with its college name.
        assertTrue(verdicts[0], verdicts[0].startsWith("武汉大学：") && verdicts[0].endsWith("可作为冲刺志愿。"))
        assertTrue(verdicts[1], verdicts[1].startsWith("华中师范大学：") && verdicts[1].endsWith("可作为保底志愿。"))
        // The suggestion list begins with a header row, followed by numbered rows whose number and
        // name are joined by "|".
        assertEquals(listOf("推荐院校", "1|武汉大学", "2|华中师范大学"), rows(result.findViewById(R.id.rc_suggest)))
    }

    @Test
    fun theRealEntryTabListsTheOfficialSitesAndOpensOne() {
        val form = openForm()
        val tabs = form.findViewById<ViewGroup>(R.id.tab_write_volunteer)
        // The second tab switches from mock filling to the real-entry list and hides the mock
        // form.
        tabs.getChildAt(1).performClick()
        assertEquals(View.GONE, form.findViewById<View>(R.id.layout_simulate_write).visibility)
        val index = form.findViewById<ViewGroup>(R.id.rc_index)
        assertEquals(View.VISIBLE, index.visibility)
        // The list sits inside rc_index, so it is found by walking that container.
        val list = findList(index)!!
        TestSupport.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val shown = rows(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("湖北省教育考试院", "北京教育考试院", "广东省教育考试院")))
        clickRow(list, "北京教育考试院")
        // Tapping a site opens its address through an ACTION_VIEW Intent, not an activity of the
        // app.
        val open = shadowOf(form).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://www.bjeea.cn", open.dataString)
    }

    @Test
    fun deletingAPickedRowKeepsTheOtherRowsChoice() {
        val form = openForm()
        fillForm(form, "628")
        pickCollege(form, 0, "武汉", "武汉大学")
        form.click(R.id.tv_add_want_school)
        // Before a college is picked, a newly added row's delete icon is hidden.
        assertEquals(View.GONE, intentionRows(form).getChildAt(1).findViewById<View>(R.id.iv_delete).visibility)
        pickCollege(form, 1, "师范", "华中师范大学")
        intentionRows(form).getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        // Deleting row 0 leaves a single row, holding 华中师范大学, which moves to index 0.
        assertEquals(1, intentionRows(form).childCount)
        // the remaining row, now first, can still be changed
        pickCollege(form, 0, "东南", "东南大学")
        form.click(R.id.btn_apply_commit)
        val result = next(form, MockResultActivity::class.java)
        // Only the replacement pick reaches the result, so the deleted row's college is gone and
        // the survivor's choice was changed.
        assertEquals(listOf("东南大学"), texts(result.findViewById(R.id.ll_mock_result)).map { it.substringBefore("：") })
    }

    @Test
    fun theFormAsksForAnAreaFirstAndAtLeastOneCollege() {
        val form = openForm()
        form.click(R.id.ll_simulate_subject)
        // Tapping the subject before an area gives a toast instead of opening the list.
        toastIs("请选择地区！")
        fillForm(form, "600")
        form.click(R.id.btn_apply_commit)
        // With every field filled but no college picked, committing is refused.
        toastIs("请输入您的意向高校")
        // No result screen was started.
        assertNull(shadowOf(form).peekNextStartedActivity())
    }

    @Test
    fun nineIntentionRowsAtMost() {
        val form = openForm()
        // The form starts with one row, so eight adds make nine.
        repeat(8) { form.click(R.id.tv_add_want_school) }
        assertEquals(9, intentionRows(form).childCount)
        // At nine rows the add button is hidden, so a tenth row cannot be added.
        assertEquals(View.GONE, form.findViewById<View>(R.id.tv_add_want_school).visibility)
    }

    @Test
    fun anIntentionSearchPagesToItsEndAndACollegeOfTheLastPageCanBePicked() {
        val form = openForm()
        intentionRows(form).getChildAt(0).findViewById<View>(R.id.tv_select_college).performClick()
        val search = next(form, SearchActivity::class.java)
        search.type(R.id.et_search_content, "大学")
        search.click(R.id.tv_search)
        val list = search.findViewById<RecyclerView>(R.id.rc_common)
        // 9 of the 10 colleges are named 大学: a page of 8, then one more and the end
        TestSupport.waitUntil {
            // The load-more end view of the adapter shows that the list asks for no further page.
            rows(list).count { "大学" in it } == 9 && list.findViewById<View>(R.id.brvah_load_more_end)?.visibility == View.VISIBLE
        }
        // The last matching row is the one loaded with the second page; substringBefore keeps only
        // its name.
        val last = rows(list).last { "大学" in it }.substringBefore("|")
        clickRow(list, last)
        TestSupport.waitUntil { search.isFinishing }
        assertEquals(last, rowText(form, 0))
    }

    // ------------------------------------------------------------------ smart college choice

    private fun openSmartChoice(): SmartSelectCollegeActivity =
        launch(SmartSelectCollegeActivity::class.java) { SmartSelectCollegeActivity.start(it) }

    private fun chooseAreaAndSubject(screen: Activity, area: String, subject: String) {
        screen.click(R.id.tvSelectArea)
        pickInDialog(area)
        screen.click(R.id.tvSelectSubject)
        pickInDialog(subject)
    }

    /** The match screen's college names (with their match type when [withType]) once its count reads [count]. */
    private fun matched(match: Activity, count: Int, withType: Boolean = false): List<String> {
        // Waits for the count label first, so the rows read next belong to the finished request.
        TestSupport.waitUntil { match.textOf(R.id.tvCollegeNum) == "共${count}所大学" }
        // Each row's texts are split at "|" and the first one or two kept, joined with a space.
        // Subtracting "暂无数据" drops one empty-view row, so an empty result gives an empty list.
        return rows(match.findViewById(R.id.rcMatch)).map { it.split("|").take(if (withType) 2 else 1).joinToString(" ") } - "暂无数据"
    }

    @Test
    fun smartChoiceByScoreListsMatchedCollegesThenFiltersThem() {
        val smart = openSmartChoice()
        chooseAreaAndSubject(smart, "湖北省", "理科")
        smart.type(R.id.etInputGaokaoScore, "628")
        smart.click(R.id.btnMatching)
        val match = next(smart, CollegeMatchActivity::class.java)
        assertEquals(listOf("华中科技大学 冲刺", "武汉大学 冲刺", "北京师范大学 冲刺", "东南大学 冲刺", "中南财经政法大学 保底", "华中师范大学 保底"),
            matched(match, 6, withType = true))

        match.click(R.id.tvMatchTypeFilter)
        // Ticking 保底 leaves only the two colleges matched as 保底.
        filterPopup("保底")
        assertEquals(listOf("中南财经政法大学", "华中师范大学"), matched(match, 2))

        match.click(R.id.tvNatureFilter)
        // Filters combine: with 保底 still on, adding 985 leaves no college, and the empty view
        // shows.
        filterPopup("985")
        assertEquals(emptyList<String>(), matched(match, 0))
        assertEquals(listOf("暂无数据"), rows(match.findViewById(R.id.rcMatch)))

        match.click(R.id.tvMatchTypeFilter)
        // Resetting only the match-type filter keeps 985, so the four 冲刺 colleges come back.
        filterPopup(reset = true)
        assertEquals(listOf("华中科技大学", "武汉大学", "北京师范大学", "东南大学"), matched(match, 4))

        match.click(R.id.tvAreaFilter)
        // The area filter on top of 985 leaves one college.
        filterPopup("北京市")
        assertEquals(listOf("北京师范大学"), matched(match, 1))
    }

    @Test
    fun theRankTabMatchesByRank() {
        val smart = openSmartChoice()
        chooseAreaAndSubject(smart, "湖北省", "理科")
        // The second tab switches to rank input and hides the score field.
        smart.findViewById<ViewGroup>(R.id.tabSmartSelectCollege).getChildAt(1).performClick()
        assertEquals(View.GONE, smart.findViewById<View>(R.id.llGaokaoScore).visibility)
        smart.type(R.id.etInputGaokaoRank, "4000")
        smart.click(R.id.btnMatching)
        val names = matched(next(smart, CollegeMatchActivity::class.java), 6)
        // Compared as a set, so the order of the six colleges is not checked here.
        assertEquals(setOf("武汉大学", "华中科技大学", "北京师范大学", "东南大学", "中南财经政法大学", "华中师范大学"), names.toSet())
    }

    @Test
    fun matchingAsksForAreaThenValueThenCategory() {
        val smart = openSmartChoice()
        // Each missing input gets its own toast in a fixed order (area, then score or rank, then
        // category), and no screen starts.
        smart.click(R.id.btnMatching)
        toastIs("请选择地区！")
        smart.click(R.id.tvSelectArea)
        pickInDialog("湖北省")
        smart.click(R.id.btnMatching)
        toastIs("请输入分数/位次！")
        smart.type(R.id.etInputGaokaoScore, "628")
        smart.click(R.id.btnMatching)
        toastIs("请选择类别！")
        assertNull(shadowOf(smart).peekNextStartedActivity())
    }

    @Test
    fun aNewAreaNeedsItsOwnCategory() {
        val smart = openSmartChoice()
        chooseAreaAndSubject(smart, "湖北省", "理科")
        smart.click(R.id.tvSelectArea)
        pickInDialog("北京市")
        // Picking another area clears the category chosen for the previous one.
        assertEquals("", smart.textOf(R.id.tvSelectSubject))
        smart.click(R.id.tvSelectSubject)
        pickInDialog("理科")
        smart.type(R.id.etInputGaokaoScore, "700")
        smart.click(R.id.btnMatching)
        // 北京's 理科 lines, not 湖北's: 北师大 safe, 清华 and 北大 steady
        assertEquals(listOf("北京师范大学", "清华大学", "北京大学"), matched(next(smart, CollegeMatchActivity::class.java), 3))
    }

    @Test
    fun aFailedMatchRequestIsReported() {
        val smart = openSmartChoice()
        chooseAreaAndSubject(smart, "湖北省", "理科")
        smart.type(R.id.etInputGaokaoScore, "628")
        // The match screen sends its request only when it is built.
        smart.click(R.id.btnMatching)
        // The backend becomes unreachable after the tap but before the match screen is built, so
        // its request fails.
        withDeadBackend {
            val match = next(smart, CollegeMatchActivity::class.java)
            toastIs("网络连接异常")
            assertTrue(rows(match.findViewById(R.id.rcMatch)).none { "大学" in it })
        }
    }
}
