/*
 * Shows the detail page for one of three kinds of item (a major news article, a college news
 * article or a notice), chosen by a type string and an id passed in the launching Intent. initView
 * reads both extras, asks the presenter for the matching detail, and wires the praise button and
 * retry action for that kind. The presenter then calls back the matching set…Data method, which
 * fills the shared title, author, time, counter and web content views and installs the share
 * action. pageType stays as state so the share click can later pick the right URL. Loading and
 * content states are shown through the MultipleStatusView.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.NoticeBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.MajorNewsBean
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.presenter.NewsOrNoticeDetailPresenter
import kotlinx.android.synthetic.main.activity_major_news_detail.*

/**
 * Describe: 校园新闻通知详情
 */
class NewsOrNoticeDetailActivity : BaseMvpActivity<NewsOrNoticeDetailPresenter>(), GaoKaoContract.INewsOrNoticeDetailView {
    // Created lazily and handed to the base class through createPresenter, so the base class and
    // this activity work with the same presenter instance.
    private val mPresenter by lazy { NewsOrNoticeDetailPresenter() }
    private var pageType = ""
    private var currentNoticeBean: NoticeBean? = null
    private var currentNewsBean: NewsBean? = null
    private var currentMajorNewsBean: MajorNewsBean? = null
    override fun createPresenter(): NewsOrNoticeDetailPresenter = mPresenter
    override fun setLayoutId(): Int = R.layout.activity_major_news_detail
    override fun initView(savedInstanceState: Bundle?) {
        // startActivity always sets this extra; if it is absent, the !! throws. A value matching
        // none of the TYPE_ constants falls through the when, so nothing is loaded and no
        // listeners are set.
        pageType = intent.getStringExtra(DETAIL_TYPE)!!
        // A missing id defaults to 0, which is then requested like any other id.
        val detailId = intent.getIntExtra(DETAIL_ID, 0)
        immersionBar.reset().statusBarColor(com.rallavik.app.common.R.color.white).statusBarDarkFont(true).fitsSystemWindows(false).titleBar(toolbar_major_news_detail).init()
        toolbar_major_news_detail.ivBack.setOnClickListener { finish() }
        when (pageType) {
            TYPE_MAJOR_NEWS -> {
                mPresenter.getMajorNewsDetailData(detailId)
                // Major news sends the category "specialty_news" when praised, while college news
                // sends "news"; notices hide the button and set no praise listener.
                btn_major_news_detail_zan.setOnClickListener { mPresenter.clickPraise(detailId, "specialty_news") }
                status_view_major_news_detail.setOnRetryClickListener { mPresenter.getMajorNewsDetailData(detailId) }
            }
            TYPE_NOTICE -> {
                btn_major_news_detail_zan.visibility = View.GONE //通知没有点赞
                mPresenter.getNoticeDetailData(detailId)
                status_view_major_news_detail.setOnRetryClickListener { mPresenter.getNoticeDetailData(detailId) }
            }
            TYPE_COLLEGE_NEWS -> {
                mPresenter.getCollegeNewsDetail(detailId)
                btn_major_news_detail_zan.setOnClickListener { mPresenter.clickPraise(detailId, "news") }
                status_view_major_news_detail.setOnRetryClickListener { mPresenter.getCollegeNewsDetail(detailId) }
            }
        }
    }

    override fun showLoadingView() {
        status_view_major_news_detail.showLoading()
    }

    override fun hideLoadingView() {
        // Switches to content only when another state is showing, so repeated calls leave an
        // already visible content view alone.
        if (status_view_major_news_detail.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_major_news_detail.showContent()
        }
    }

    override fun setMajorNewsDetailData(newsData: MajorNewsBean) {
        tv_major_news_detail_title.text = newsData.title
        tv_major_news_detail_author.text = newsData.author
        tv_major_news_detail_time.text = newsData.created_at
        tv_major_news_detail_browse.text = newsData.hits.toString()
        tv_major_news_detail_zan.text = newsData.favorite_count.toString()
        wv_major_news_content.setWebText(newsData.content)
        // The share button gets its click listener only here, once detail data has arrived, so the
        // share action can use the loaded id, title and content.
        setShareListener(newsData.id, newsData.title, newsData.content)
    }

    override fun setPraiseState(isPraise: Boolean) {
        btn_major_news_detail_zan.setImageResource(if (isPraise) R.mipmap.icon_zan else R.mipmap.icon_no_zan)
    }

    override fun setNoticeNewsDetailData(noticeData: NoticeBean) {
        tv_major_news_detail_title.text = noticeData.title
        // Notices fill the author slot with a fixed label instead of a field from the bean.
        tv_major_news_detail_author.text = "官方公告"
        tv_major_news_detail_time.text = noticeData.created_at
        // Notices take the browse count from view_count, while both news beans use hits.
        tv_major_news_detail_browse.text = noticeData.view_count.toString()
        tv_major_news_detail_zan.text = noticeData.favorite_count.toString()
        wv_major_news_content.setWebText(noticeData.content)
        setShareListener(noticeData.id, noticeData.title, noticeData.content)
    }

    override fun setCollegeNewsDetailData(newsBean: NewsBean) {
        tv_major_news_detail_title.text = newsBean.title
        tv_major_news_detail_author.text = newsBean.author
        tv_major_news_detail_time.text = newsBean.created_at
        tv_major_news_detail_browse.text = newsBean.hits.toString()
        tv_major_news_detail_zan.text = newsBean.favorite_count.toString()
        wv_major_news_content.setWebText(newsBean.content)
        setShareListener(newsBean.id, newsBean.title, newsBean.content)
    }

    // Replaces the displayed praise count with the text the presenter passes, for example after a
    // praise click.
    override fun setPraiseCount(count: String) {
        tv_major_news_detail_zan.text = count
    }

    private fun setShareListener(id: Int, name: String, des: String) {
        toolbar_major_news_detail.ivRight.setOnClickListener {
            // Both news types use getNewsShareUrl and only notices use getNoticeShareUrl. For
            // example, COLLEGE_NEWS with id 12 shares getNewsShareUrl(12). Any other type shares
            // an empty URL.
            val url = when (pageType) {
                TYPE_MAJOR_NEWS -> {//  专业新闻分享链接
                    ShareUtil.getNewsShareUrl(id)
                }
                TYPE_COLLEGE_NEWS -> { // 校园新闻分享链接
                    ShareUtil.getNewsShareUrl(id)
                }
                TYPE_NOTICE -> { // 校园通知分享链接
                    ShareUtil.getNoticeShareUrl(id)
                }
                else -> ""
            }
            // The share description is the content with its HTML stripped by deleteHtml.
            ShareUtil.shareWeb(this, url, name, CommonUtils.deleteHtml(des))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed after the base onDestroy has run.
        if (wv_major_news_content != null) {
            wv_major_news_content.destroy()
        }
    }

    companion object {
        const val TYPE_NOTICE = "NOTICE" //校园通知
        const val TYPE_MAJOR_NEWS = "MAJOR_NEWS"//专业新闻
        const val TYPE_COLLEGE_NEWS = "COLLEGE_NEWS"//校园新闻
        const val DETAIL_TYPE = "DETAIL_TYPE"
        const val DETAIL_ID = "DETAIL_ID"

        /**
         * type should be one of the TYPE_ constants, because initView only acts on those three
         * values.
         */
        fun startActivity(context: Context, type: String, detailId: Int) {
            val intent = Intent(context, NewsOrNoticeDetailActivity::class.java)
            intent.putExtra(DETAIL_TYPE, type)
            intent.putExtra(DETAIL_ID, detailId)
            context.startActivity(intent)
        }
    }

}
