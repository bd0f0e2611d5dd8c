/*
 * Drives the major library, major detail, search, ranking and notice screens end to end under
 * Robolectric against the backend from TestSupport. It checks both what the screens show and what
 * the backend's tables hold afterwards. Screens are opened through the intents the app itself
 * sends, via open and next. Every check polls with TestSupport.waitUntil because replies arrive
 * asynchronously. Preferences and the search history table are wiped before each test, so tokens
 * and keywords never carry from one test to the next, and helpers walk the view tree to read only
 * visible texts, in layout order.
 */
package com.rallavik.app.main

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavik.app.TestSupport
import com.rallavik.app.common.entity.search.SearchHistoryBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.widget.CenterTextView
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.main.entity.event.SelectCollegeEvent
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.MajorLibActivity
import com.rallavik.app.main.view.activity.NewsOrNoticeDetailActivity
import com.rallavik.app.main.view.activity.NoticeListActivity
import com.rallavik.app.main.view.activity.RankListActivity
import com.rallavik.app.main.view.activity.SearchActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity
import com.rallavik.app.main.view.fragment.RankListFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * The major library and major detail, the search screen with its history, the rankings and the
 * notices, against the backend stand-in. A tall screen keeps every row of a list laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class MajorsSearchTest {
    /**
     * The handle gives direct access to the backend's tables for checks such as favorite;
     * deadBackend calls TestSupport.backend() again to undo its URL change.
     */
    private val backend = TestSupport.backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // Clearing preferences drops any token saved by signIn, so each test starts signed out.
        // Deleting SearchHistoryBean rows keeps history checks from seeing keywords of earlier
        // tests.
        SPUtils.clear(app)
        LitePal.deleteAll(SearchHistoryBean::class.java)
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun majorLibraryByLevelThenAMajorsDetailWithCollegesNewsCollectAndShare() {
        // Collecting the major needs a token; the favorites row it writes belongs to user 2.
        signIn("13800000002", "654321")
        val lib = open<MajorLibActivity> { MajorLibActivity.startActivity(it) }
        val list = lib.findViewById<RecyclerView>(R.id.rc_common)
        awaitTexts(list, R.id.tv_major_name, "工学", "理学", "经济学", "文学")
        // Switching level tabs reloads the category list; going back to 本科 checks that the first
        // list returns.
        lib.tab("专科").performClick()
        awaitTexts(list, R.id.tv_major_name, "电子与信息大类", "财经商贸大类")
        lib.tab("本科").performClick()
        awaitTexts(list, R.id.tv_major_name, "工学", "理学", "经济学", "文学")
        // Clicking a category expands its children inside the same list.
        list.row(R.id.tv_major_name, "工学").performClick()
        awaitTexts(list, R.id.tv_major_child_name, "计算机科学与技术", "软件工程", "电气工程及其自动化", "土木工程")
        list.row(R.id.tv_major_child_name, "计算机科学与技术").performClick()

        // next checks that the started intent targets MajorDetailActivity and builds the screen
        // from it.
        val detail = next<MajorDetailActivity>(lib)
        val page = detail.findViewById<RecyclerView>(R.id.rc_common)
        TestSupport.waitUntil { detail.text(R.id.tv_major_detail_name) == "计算机科学与技术" }
        assertTrue(detail.text(R.id.tv_major_detail_courses)!!.startsWith("程序设计基础"))
        // Colleges and news share one RecyclerView, so both are read from the same page by their
        // own view ids.
        awaitTexts(page, R.id.tv_grid_name, "武汉大学", "华中科技大学", "中南财经政法大学", "北京大学", "清华大学", "南京大学", "东南大学")
        awaitTexts(page, R.id.tv_detail_info_title,
            "人工智能时代，计算机专业学生如何规划大学四年", "计算机专业还值得报吗？听听业内人士怎么说")

        val toolbar = detail.findViewById<MyToolBar>(R.id.toolbar_major_detail)
        toolbar.ivRight.performClick()
        // The wait covers both the backend row and the icon, since the icon changes only after the
        // request returns; the second click must remove the row and restore the uncollected icon.
        TestSupport.waitUntil { favorite(2, "specialty", 1) && toolbar.ivRight.shows(R.mipmap.icon_collect) }
        toolbar.ivRight.performClick()
        TestSupport.waitUntil { !favorite(2, "specialty", 1) && toolbar.ivRight.shows(R.mipmap.icon_uncollect) }

        toolbar.ivRight2.performClick()
        // The second right icon opens the share sheet, and the link carries this major's id 1.
        shareToWechat("http://wx.share.example/#/profession-detail/1")
    }

    @Test
    fun searchAMajorKeepsTheKeywordInTheHistoryForTheNextSearch() {
        val lib = open<MajorLibActivity> { MajorLibActivity.startActivity(it) }
        lib.findViewById<MyToolBar>(R.id.toolbar_major_lib).ivRight.performClick()
        // The search screen is built from the intent the library sent, so it has the library's
        // search type; reusing that intent later reopens the same kind of search.
        val intent = shadowOf(lib).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val results = search.findViewById<RecyclerView>(R.id.rc_common)
        search.search("软件")
        awaitTexts(results, R.id.tv_major_child_name, "软件工程", "软件技术")
        // Finishing the first screen before opening a second one shows that the keyword was
        // stored, not only kept in memory.
        search.finish()

        val again = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val history = again.findViewById<RecyclerView>(R.id.rc_search_history)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ll_search_history).visibility)
        awaitTexts(history, R.id.tv_search_history_content, "软件")
        // Tapping a history keyword fills the search box and searches again.
        history.row(R.id.tv_search_history_content, "软件").performClick()
        val found = again.findViewById<RecyclerView>(R.id.rc_common)
        awaitTexts(found, R.id.tv_major_child_name, "软件工程", "软件技术")
        assertEquals("软件", again.findViewById<EditText>(R.id.et_search_content).text.toString())
        found.row(R.id.tv_major_child_name, "软件技术").performClick()
        val next = shadowOf(again).nextStartedActivity
        assertEquals(MajorDetailActivity::class.java.name, next.component!!.className)
        // 软件技术 leads to the detail screen with major id 13 as its MAJOR_ID extra.
        assertEquals(13, next.getIntExtra(MajorDetailActivity.MAJOR_ID, 0))
    }

    @Test
    fun collegeHeatRanksByProvinceAndYearAndMajorsRankByIncome() {
        val ranks = open<RankListActivity> { RankListActivity.startActivity(it) }
        val heat = ranks.rankPage(RankListFragment.rank_university)
        val rows = heat.findViewById<RecyclerView>(R.id.rc_rank)
        // Only five rows appear at first, because the heat tab starts on 湖北省 and the current year.
        TestSupport.waitUntil { rows.texts(R.id.tv_rank_name).size == 5 }
        assertEquals(setOf("武汉大学", "华中科技大学", "华中师范大学", "中南财经政法大学", "武汉职业技术学院"),
            rows.texts(R.id.tv_rank_name).toSet())
        assertEquals("湖北省", heat.text(R.id.tv_heat_province))
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), heat.text(R.id.tv_heat_year))

        heat.findViewById<View>(R.id.tv_heat_province).performClick()
        pickInPopup("全国")
        TestSupport.waitUntil { rows.texts(R.id.tv_rank_name).size == 10 }
        // The year is looked up in the backend's college_applicants rows instead of being fixed:
        // the row for college 7 with 4206 applicants decides it, so the top counts 4206, 3977 and
        // 3000 belong to the year that is picked.
        val year = backend.table("college_applicants").map { it.asJsonObject }
            .first { it["college_id"].asInt == 7 && it["num"].asInt == 4206 }["year"].asString
        heat.findViewById<View>(R.id.tv_heat_year).performClick()
        pickInPopup(year)
        TestSupport.waitUntil { rows.texts(R.id.tv_rank_hot_num).take(3) == listOf("4206", "3977", "3000") }
        assertEquals(listOf("清华大学", "北京大学", "华中科技大学", "武汉大学", "南京大学", "东南大学", "北京师范大学",
            "华中师范大学", "中南财经政法大学", "武汉职业技术学院"), rows.texts(R.id.tv_rank_name))
        assertEquals("全国", heat.text(R.id.tv_heat_province))
        assertEquals(year, heat.text(R.id.tv_heat_year))

        // Setting the pager directly turns to the major income page without a swipe.
        ranks.findViewById<ViewPager>(R.id.vp_rank_list).currentItem = 1
        val income = ranks.rankPage(RankListFragment.rank_major).findViewById<RecyclerView>(R.id.rc_rank)
        TestSupport.waitUntil { income.texts(R.id.tv_rank_name).size == 15 }
        assertEquals(listOf("计算机科学与技术", "软件工程", "金融学"), income.texts(R.id.tv_rank_name).take(3))
        // Income is shown as a salary range; the first three rows run 10k, 9k, 8k by lower bound.
        assertEquals(listOf("¥10k - 22k", "¥9k - 20k", "¥8k - 20k"), income.texts(R.id.tv_rank_hot_num).take(3))
    }

    @Test
    fun noticesListOpensANoticeToShareAndANewsItemIsLikedAndUnliked() {
        val notices = open<NoticeListActivity> { NoticeListActivity.startActivity(it, "gaokao") }
        val list = notices.findViewById<RecyclerView>(R.id.rc_common)
        awaitTexts(list, R.id.tv_notice_title, "2026年普通高校招生志愿填报时间安排", "高考成绩查询及复核办法",
            "谨防高考志愿填报诈骗", "本平台志愿专家一对一咨询上线")
        list.row(R.id.tv_notice_title, "高考成绩查询及复核办法").performClick()
        val notice = next<NewsOrNoticeDetailActivity>(notices)
        TestSupport.waitUntil { notice.text(R.id.tv_major_news_detail_title) == "高考成绩查询及复核办法" }
        assertEquals("官方公告", notice.text(R.id.tv_major_news_detail_author))
        // The browse count is compared with the backend's view_count for official 2, not with a
        // fixed number.
        assertEquals(backend.byId("officials", 2)["view_count"].asString, notice.text(R.id.tv_major_news_detail_browse))
        // The like button is hidden on a notice.
        assertEquals(View.GONE, notice.findViewById<View>(R.id.btn_major_news_detail_zan).visibility)
        notice.findViewById<MyToolBar>(R.id.toolbar_major_news_detail).ivRight.performClick()
        shareToWechat("http://wx.share.example/#/announcement-detail/2")

        // Signing in only now shows that reading and sharing a notice need no token.
        signIn("13800000002", "654321")
        val news = open<NewsOrNoticeDetailActivity> {
            NewsOrNoticeDetailActivity.startActivity(it, NewsOrNoticeDetailActivity.TYPE_COLLEGE_NEWS, 3)
        }
        TestSupport.waitUntil { news.text(R.id.tv_major_news_detail_title) == "华中科技大学强基计划招生简章" }
        // The starting count is read first, so the checks hold whatever the backend starts with. A
        // like adds one both on screen and in the news row's favorite_count, and a second click
        // takes it back.
        val likes = news.text(R.id.tv_major_news_detail_zan)!!.toInt()
        val like = news.findViewById<ImageView>(R.id.btn_major_news_detail_zan)
        like.performClick()
        TestSupport.waitUntil { news.text(R.id.tv_major_news_detail_zan) == "${likes + 1}" }
        assertTrue(favorite(2, "news", 3) && like.shows(R.mipmap.icon_zan))
        assertEquals(likes + 1, backend.byId("news", 3)["favorite_count"].asInt)
        like.performClick()
        TestSupport.waitUntil { news.text(R.id.tv_major_news_detail_zan) == "$likes" }
        assertTrue(!favorite(2, "news", 3) && like.shows(R.mipmap.icon_no_zan))
    }

    // ------------------------------------------------------------------ rules: majors

    @Test
    fun onlyOneCategoryOfTheLibraryIsOpenAtATime() {
        val lib = open<MajorLibActivity> { MajorLibActivity.startActivity(it) }
        val list = lib.findViewById<RecyclerView>(R.id.rc_common)
        awaitTexts(list, R.id.tv_major_name, "工学", "理学", "经济学", "文学")
        list.row(R.id.tv_major_name, "文学").performClick()
        awaitTexts(list, R.id.tv_major_child_name, "汉语言文学", "英语")
        // Opening 经济学 closes 文学, so only 经济学's children show; clicking it again collapses it and
        // no child names remain.
        list.row(R.id.tv_major_name, "经济学").performClick()
        awaitTexts(list, R.id.tv_major_child_name, "经济学", "金融学")
        list.row(R.id.tv_major_name, "经济学").performClick()
        awaitTexts(list, R.id.tv_major_child_name)
    }

    @Test
    fun aMajorWithoutNewsShowsItsDetailAboveTheEmptyNote() {
        val detail = open<MajorDetailActivity> { MajorDetailActivity.startActivity(it, 3) }
        val page = detail.findViewById<RecyclerView>(R.id.rc_common)
        TestSupport.waitUntil { detail.text(R.id.tv_major_detail_name) == "电气工程及其自动化" }
        awaitTexts(page, R.id.tv_grid_name, "华中科技大学", "清华大学", "东南大学")
        // Major 3 has colleges but no news, so the empty tip shows under the college grid.
        awaitTexts(page, R.id.tv_empty_tip, "暂无专业资讯")
    }

    @Test
    fun aMajorThatCannotLoadSaysWhyAndShowsNoDetail() {
        deadBackend {
            val detail = open<MajorDetailActivity> { MajorDetailActivity.startActivity(it, 1) }
            // With nothing listening, the app shows its network error toast and the detail name is
            // never filled.
            TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接异常" }
            assertTrue(detail.text(R.id.tv_major_detail_name).isNullOrEmpty())
        }
    }

    // ------------------------------------------------------------------ rules: search

    @Test
    fun historyKeepsTheFiveNewestKeywordsOfItsTypeOnceEach() {
        val search = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_NORMAL_COLLEGE) }
        // 武汉 is searched twice: the repeat moves it to the front instead of adding a second entry.
        // With 清华 as the sixth distinct keyword, 北京, the oldest, drops out, leaving 清华, 武汉, 东南,
        // 南京, 华中.
        for (word in listOf("武汉", "北京", "华中", "南京", "东南", "武汉", "清华")) {
            search.search(word)
            // Each search waits for results before the next keyword is typed.
            TestSupport.waitUntil { search.findViewById<RecyclerView>(R.id.rc_common).texts(R.id.tv_lib_name).isNotEmpty() }
        }
        val again = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_NORMAL_COLLEGE) }
        awaitTexts(again.findViewById(R.id.rc_search_history), R.id.tv_search_history_content,
            "清华", "武汉", "东南", "南京", "华中")
    }

    @Test
    fun clearingTheHistoryEmptiesOnlyThatSearchsHistory() {
        val colleges = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_NORMAL_COLLEGE) }
        colleges.search("武汉")
        awaitTexts(colleges.findViewById(R.id.rc_common), R.id.tv_lib_name, "武汉大学", "武汉职业技术学院")
        val majors = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_MAJOR) }
        majors.search("金融")
        awaitTexts(majors.findViewById(R.id.rc_common), R.id.tv_major_child_name, "金融学")

        val again = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_NORMAL_COLLEGE) }
        again.findViewById<View>(R.id.tv_clear_search_history).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        TestSupport.waitUntil { again.findViewById<View>(R.id.ll_search_history).visibility == View.GONE }
        // Only the college history is cleared; the major keyword 金融 stays in the table.
        assertEquals(listOf("金融"), LitePal.findAll(SearchHistoryBean::class.java).map { it.keyword })
    }

    @Test
    fun aBlankKeywordIsNotSearchedNorKept() {
        val search = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_MAJOR) }
        // A keyword of spaces counts as blank: the app shows a prompt toast, stores nothing and
        // lists no results.
        search.search("   ")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "请输入搜索内容" }
        assertTrue(LitePal.findAll(SearchHistoryBean::class.java).isEmpty())
        assertEquals(0, search.findViewById<RecyclerView>(R.id.rc_common).texts(R.id.tv_major_child_name).size)
    }

    @Test
    fun aSearchWithoutMatchesShowsTheEmptyView() {
        val search = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_HEAT_COLLEGE) }
        search.search("不存在的大学")
        // tvContent is the text of the empty view placed inside the result list.
        awaitTexts(search.findViewById(R.id.rc_common), R.id.tvContent, "暂无数据")
    }

    @Test
    fun collegeResultsPageByEightUntilTheLastPage() {
        val search = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_NORMAL_COLLEGE) }
        val results = search.findViewById<RecyclerView>(R.id.rc_common)
        search.search("大学")
        // Nine college names plus the load-more end marker means a page of eight, then a last page
        // with one.
        TestSupport.waitUntil { results.texts(R.id.tv_lib_name).size == 9 && results.texts(R.id.brvah_load_more_end).size == 1 }
        results.row(R.id.tv_lib_name, "东南大学").performClick()
        val next = shadowOf(search).nextStartedActivity
        assertEquals(UniversityDetailActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun anIntendedCollegeIsHandedBackToTheForm() {
        // The subscriber collects what the intention search posts back; unregistering in finally
        // keeps it from receiving events in later tests.
        val picked = mutableListOf<SelectCollegeEvent>()
        val receiver = object {
            @Subscribe
            fun on(event: SelectCollegeEvent) {
                picked.add(event)
            }
        }
        EventBus.getDefault().register(receiver)
        try {
            val search = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_INTENTION_COLLEGE) }
            val results = search.findViewById<RecyclerView>(R.id.rc_common)
            search.search("华中")
            awaitTexts(results, R.id.tv_lib_name, "华中科技大学", "华中师范大学")
            results.row(R.id.tv_lib_name, "华中师范大学").performClick()
            // Exactly one event arrives, for college id 3, and the search screen finishes.
            assertEquals(listOf(3), picked.map { it.college.id })
            assertTrue(search.isFinishing)
        } finally {
            EventBus.getDefault().unregister(receiver)
        }
    }

    @Test
    fun expertsOpenAllAndAreFilteredByProvince() {
        val search = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_SPECIALIST) }
        val results = search.findViewById<RecyclerView>(R.id.rc_common)
        // The expert search lists everyone without a keyword, and it stores no history.
        awaitTexts(results, R.id.tv_specialist_name, "王志远", "陈静", "刘海波")
        assertTrue(LitePal.findAll(SearchHistoryBean::class.java).isEmpty())
        search.findViewById<View>(R.id.tv_search_scope).performClick()
        TestSupport.waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Waits until the scope dialog's list has its four entries before picking one.
        TestSupport.waitUntil { dialog.recyclerView.texts(R.id.md_title).size == 4 }
        dialog.recyclerView.row(R.id.md_title, "北京市").performClick()
        awaitTexts(results, R.id.tv_specialist_name, "陈静")
        assertEquals("北京市", search.text(R.id.tv_search_scope))
    }

    @Test
    fun aFailedSearchKeepsTheLastResults() {
        val search = open<SearchActivity> { SearchActivity.startActivity(it, SearchActivity.SEARCH_MAJOR) }
        val results = search.findViewById<RecyclerView>(R.id.rc_common)
        search.search("工程")
        awaitTexts(results, R.id.tv_major_child_name, "软件工程", "电气工程及其自动化", "土木工程")
        deadBackend {
            // With the backend unreachable, the new search fails with a toast, and the earlier
            // results stay.
            search.search("技术")
            TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接异常" }
        }
        awaitTexts(results, R.id.tv_major_child_name, "软件工程", "电气工程及其自动化", "土木工程")
    }

    // ------------------------------------------------------------------ rules: rankings

    @Test
    fun theSearchIconSearchesWhatTheShownTabRanks() {
        val ranks = open<RankListActivity> { RankListActivity.startActivity(it) }
        ranks.findViewById<View>(R.id.iv_search).performClick()
        // The search type follows the pager's current page: heat colleges on page 0, heat majors
        // on page 1.
        assertEquals(SearchActivity.SEARCH_HEAT_COLLEGE, shadowOf(ranks).nextStartedActivity.getStringExtra(SearchActivity.SEARCH_TYPE))
        ranks.findViewById<ViewPager>(R.id.vp_rank_list).currentItem = 1
        ranks.findViewById<View>(R.id.iv_search).performClick()
        assertEquals(SearchActivity.SEARCH_HEAT_MAJOR, shadowOf(ranks).nextStartedActivity.getStringExtra(SearchActivity.SEARCH_TYPE))
    }

    @Test
    fun aRankingThatCannotLoadShowsTheErrorView() {
        deadBackend {
            val ranks = open<RankListActivity> { RankListActivity.startActivity(it) }
            val heat = ranks.rankPage(RankListFragment.rank_university)
            TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接异常" }
            // When loading fails, the rank page's status view switches to its error state.
            assertEquals(MultipleStatusView.STATUS_ERROR, heat.findViewById<MultipleStatusView>(R.id.status_view_rank).viewStatus)
        }
    }

    // ------------------------------------------------------------------ rules: notices

    @Test
    fun pullingTheNoticesDownReloadsTheFirstPageInPlace() {
        val notices = open<NoticeListActivity> { NoticeListActivity.startActivity(it, "peixun") }
        val list = notices.findViewById<RecyclerView>(R.id.rc_common)
        awaitTexts(list, R.id.tv_notice_title, "寒假培训课程报名开启", "培训机构入驻须知")
        // autoRefresh starts a pull-down refresh from code. RefreshState.None means the refresh
        // has finished, and the list must then show the same first page once.
        notices.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.srf_common).autoRefresh()
        TestSupport.waitUntil {
            notices.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.srf_common).state ==
                com.scwang.smartrefresh.layout.constant.RefreshState.None
        }
        awaitTexts(list, R.id.tv_notice_title, "寒假培训课程报名开启", "培训机构入驻须知")
    }

    @Test
    fun aLikeWithoutSigningInChangesNothing() {
        val news = open<NewsOrNoticeDetailActivity> {
            NewsOrNoticeDetailActivity.startActivity(it, NewsOrNoticeDetailActivity.TYPE_MAJOR_NEWS, 3)
        }
        TestSupport.waitUntil { news.text(R.id.tv_major_news_detail_title) == "金融学专业就业面解析" }
        val likes = news.text(R.id.tv_major_news_detail_zan)
        news.findViewById<View>(R.id.btn_major_news_detail_zan).performClick()
        // Without a token the like is refused with the expired-login toast; neither the count on
        // screen nor specialty_news' favorite_count changes.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "登录已过期，请重新登录" }
        assertEquals(likes, news.text(R.id.tv_major_news_detail_zan))
        assertEquals(likes, backend.byId("specialty_news", 3)["favorite_count"].asString)
    }

    // ------------------------------------------------------------------ helpers

    private fun signIn(mobile: String, password: String) {
        // Logs in directly through the user center API, blocking for the reply, and stores the
        // access token under the token preference key.
        val token = RetrofitHelper.getUserCenterApi().login(mobile, password).blockingFirst().data.access_token
        SPUtils.putString(app, "token", token)
    }

    /**
     * Locks the backend object while scanning favorites for a row of this user, type and item;
     * item_id is compared as a string.
     */
    private fun favorite(userId: Int, type: String, id: Int): Boolean = synchronized(backend) {
        backend.table("favorites").map { it.asJsonObject }.any {
            it["user_id"].asInt == userId && it["item_type"].asString == type && it["item_id"].asString == "$id"
        }
    }

    /** Runs [block] with the app pointed at a port nobody listens on. */
    private fun deadBackend(block: () -> Unit) {
        // Every request then fails to connect, which the app reports as a network error; the
        // finally restores the backend even when block throws.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, "http://127.0.0.1:9/")
        try {
            block()
        } finally {
            TestSupport.backend()
        }
    }

    /** Starts a screen through [start] from a host screen, as another screen of the app would. */
    private inline fun <reified T : Activity> open(start: (Context) -> Unit): T {
        // A plain Activity serves as the Context, so the screen's own startActivity helper runs as
        // the app calls it, and the shadow records the intent.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return next(host)
    }

    private inline fun <reified T : Activity> next(from: Activity): T {
        // nextStartedActivity takes the intent off the shadow's queue, so each started screen is
        // taken once; a missing intent fails the class check.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun SearchActivity.search(keyword: String) {
        findViewById<EditText>(R.id.et_search_content).setText(keyword)
        // Types the keyword, then taps the search button, as a user would.
        findViewById<View>(R.id.tv_search).performClick()
    }

    /**
     * Returns null when the view is absent, so callers can use isNullOrEmpty.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /**
     * A CenterTextView wraps a TextView, so its text comes from the inner view; any other view
     * must be a TextView.
     */
    private fun View.text(id: Int) = findViewById<View>(id).let { if (it is CenterTextView) it.getTextView() else it as TextView }.text.toString()

    /**
     * Id 0 matches any view, so the tab is found by its title alone, and itself returns the text
     * view rather than a list row.
     */
    private fun Activity.tab(title: String): View = window.decorView.row(0, title, itself = true)

    /** The page of the given rank type in the ranking screen's pager. */
    private fun RankListActivity.rankPage(type: Int): View {
        // Waits until a fragment with this FRAGMENT_TYPE argument exists and has a view, then
        // returns that view.
        TestSupport.waitUntil {
            supportFragmentManager.fragments
                .any { it.arguments?.getInt("FRAGMENT_TYPE") == type && it.view != null }
        }
        return supportFragmentManager.fragments.first { it.arguments?.getInt("FRAGMENT_TYPE") == type }.view!!
    }

    /** The texts the shown views with this id show, in layout order. */
    private fun View.texts(id: Int): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not visible is skipped along with all its children, so hidden rows
            // never count.
            if (v.visibility != View.VISIBLE) return
            if (v.id == id && v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        return out
    }

    private fun awaitTexts(view: View, id: Int, vararg expected: String) {
        try {
            // Lists must match in order and count; with no expected texts, it waits until none are
            // shown.
            TestSupport.waitUntil { view.texts(id) == expected.toList() }
        } catch (e: AssertionError) {
            // Rethrows with the texts shown at the end, and keeps the wait's failure as the cause.
            throw AssertionError("expected ${expected.toList()} but shows ${view.texts(id)}", e)
        }
    }

    /**
     * The row of a list (the child of a RecyclerView) whose view with this id shows [text]; with
     * itself, the text view.
     */
    private fun View.row(id: Int, text: String, itself: Boolean = false): View {
        var found: View? = null
        fun walk(v: View) {
            // Stops at the first visible match, in depth-first order.
            if (found != null || v.visibility != View.VISIBLE) return
            // Id 0 matches a TextView with any id.
            if ((id == 0 || v.id == id) && v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        var view = found ?: throw AssertionError("no row shows $text")
        if (itself) return view
        // Climbs up to the direct child of the RecyclerView, so the click lands on the whole row.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /**
     * Robolectric records the resource a drawable was made from; that id is compared.
     */
    private fun ImageView.shows(resId: Int) = shadowOf(drawable).createdFromResId == resId

    private fun pickInPopup(name: String) {
        // Waits for the app's latest popup, then for its list to have rows, clicks the named row,
        // and waits for the popup to close.
        TestSupport.waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(app).latestPopupWindow
        val items = popup.contentView.findViewById<RecyclerView>(R.id.rc_popup_province)
        TestSupport.waitUntil { popup.isShowing && items.childCount > 0 }
        items.row(0, name).performClick()
        TestSupport.waitUntil { !popup.isShowing }
    }

    /** The share sheet is open: sharing to WeChat hands the link over (no WeChat app here, so it fails). */
    private fun shareToWechat(url: String) {
        val sheet: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.tvShareWechat).performClick()
        // Sharing fails with the 分享错误 toast, yet the last ShareUtil log line still records the URL
        // handed over; the sheet has closed by then.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "分享错误" }
        assertEquals("shareUrl:$url", ShadowLog.getLogsForTag("ShareUtil").last().msg)
        assertFalse(sheet.isShowing)
    }
}
