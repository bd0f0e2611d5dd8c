/*
 * Runs a search screen whose search type, passed in by the caller, decides two things: whether
 * queries go to the community search API or the in-community post search API, and which adapter
 * shows the results. A query can come from the search button, the keyboard action key or a tapped
 * history chip. The button and keyboard paths reset page to 1. Each search method first records a
 * first-page query in a per-user history list stored through SPUtils, then requests that page.
 * Each successful response advances page, so load-more calls reuse the stored searchText with the
 * next page number. Clearing the input empties the results and shows the history chips again, read
 * back from the same SPUtils key the search wrote.
 */
package com.rallavik.app.community.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.common.entity.community.CommunityListEntity
import com.rallavik.app.common.entity.community.PostBean
import com.rallavik.app.common.entity.community.PostListEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.community.R
import com.rallavik.app.community.adapter.CommunityAdapter
import com.rallavik.app.community.adapter.CommunitySearchAdapter
import com.rallavik.app.community.adapter.PostAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_community_search.*
import org.jetbrains.anko.startActivity

class CommunitySearchActivity : BaseActivity() {

    /**
     * Backs the history chips; the adapter is built on this same list, so the list is changed in
     * place and then notifyDataSetChanged is called.
     */
    private val historyData = arrayListOf<CommunityBean>()
    private val searchAdapter = CommunitySearchAdapter(historyData)

    private val communityData = arrayListOf<CommunityBean>()
    private val communityAdapter = CommunityAdapter(communityData)

    private val postData = arrayListOf<PostBean>()
    private val postAdapter = PostAdapter(postData)

    /**
     * Next page to request. It is reset to 1 for a new query and incremented only after a
     * successful response, so a failed request leaves it unchanged.
     */
    private var page = 1
    /**
     * Last query actually sent; the load-more listeners search with this value rather than the
     * live input text.
     */
    private var searchText = ""
    private var searchType = SEARCH_COMMUNITY
    /**
     * Scopes post searches and is passed on to the post detail screen; start defaults it to ""
     * when no community is given.
     */
    private var communityId = ""

    companion object {
        fun start(context: Context, searchType: String, communityId: String = "") {
            context.startActivity<CommunitySearchActivity>(SEARCH_TYPE to searchType, COMMUNITY_ID to communityId)
        }

        const val SEARCH_TYPE = "SEARCH_TYPE"
        const val COMMUNITY_ID = "COMMUNITY_ID"

        const val SEARCH_COMMUNITY = "SEARCH_COMMUNITY"
        const val SEARCH_POST = "SEARCH_POST"
    }

    override fun setLayoutId(): Int = R.layout.activity_community_search

    override fun initView(savedInstanceState: Bundle?) {
        // The extras must be read before initData, because initData chooses the result adapter and
        // the hint from searchType.
        searchType = intent.getStringExtra(SEARCH_TYPE)
        communityId = intent.getStringExtra(COMMUNITY_ID)
        initData()
        listener()
    }

    override fun onResume() {
        super.onResume()
        // Opens the keyboard on the search field every time the screen resumes; onPause hides it
        // again.
        CommonUtils.showSoftInput(etSearchCommunity, this)
    }

    override fun onPause() {
        super.onPause()
        CommonUtils.hideSoftInput(this)
    }

    private fun setHistoryData() {
        historyData.clear()
        // History is stored per user under a key chosen by search type, so community and post
        // searches keep separate lists.
        var stringList = SPUtils.getStringList(this, UserUtils.getUserInfo().userId.toString(), "sp_community_search_history")
        if (searchType == SEARCH_POST) stringList = SPUtils.getStringList(this, UserUtils.getUserInfo().userId.toString(), "sp_POST_search_history")
        // Only the first five stored entries become chips; each is wrapped in a CommunityBean
        // carrying only a title.
        stringList.forEachIndexed { index, str ->
            if (index < 5) {
                val communityBean = CommunityBean()
                communityBean.title = str
                historyData.add(communityBean)
            }
        }
        searchAdapter.notifyDataSetChanged()
    }

    private fun initData() {
        val flexLayoutManager = FlexboxLayoutManager(this)
        flexLayoutManager.flexWrap = FlexWrap.WRAP
        flexLayoutManager.flexDirection = FlexDirection.ROW
        flexLayoutManager.alignItems = AlignItems.STRETCH
        // The flexbox manager wraps the history chips across rows instead of making them scroll.
        rcSearchHistory.layoutManager = flexLayoutManager
        rcSearchHistory.adapter = searchAdapter
        rcSearchResult.layoutManager = LinearLayoutManager(this)
        if (searchType == SEARCH_COMMUNITY) {
            rcSearchResult.adapter = communityAdapter
        } else {
            etSearchCommunity.setHint("社区内搜索")
            rcSearchResult.adapter = postAdapter
        }
        // Results stay hidden until a search succeeds; until then the history section is what the
        // user sees.
        rcSearchResult.visibility = View.GONE
        setHistoryData()
    }

    private fun listener() {
        iv_back.setOnClickListener { finish() }
        tvSearchCommunity.setOnClickListener {
            // The empty check uses the trimmed text, so input made only of spaces shows the toast
            // and sends no request.
            val text = etSearchCommunity.textTrimmed
            if (text.isEmpty()) {
                CommonUtils.toast(this, "请输入搜索内容")
                return@setOnClickListener
            }
            page = 1
            CommonUtils.hideSoftInput(this)
            status_community_search.showLoading()
            if (searchType == SEARCH_COMMUNITY) {
                searchCommunity(etSearchCommunity.text.toString())
            } else {
                searchPost(etSearchCommunity.text.toString())
            }
        }
        // A tapped chip puts its title in the field and searches at once. This path does not
        // itself reset page.
        searchAdapter.setOnItemClickListener { _, _, position ->
            rcSearchResult.visibility = View.GONE
            clHistory.visibility = View.VISIBLE
            etSearchCommunity.setTextEx(historyData[position].title)
            CommonUtils.hideSoftInput(this)
            status_community_search.showLoading()
            if (searchType == SEARCH_COMMUNITY) {
                searchCommunity(etSearchCommunity.text.toString())
            } else {
                searchPost(etSearchCommunity.text.toString())
            }
        }
        communityAdapter.setOnItemClickListener { _, _, position ->
            CommunityActivity.start(this, communityData[position].id, communityData[position].title)
        }

        postAdapter.setOnItemClickListener { _, _, position ->
            PostDetailActivity.start(this, postData[position].id, communityId)
        }
        // The delete button on a post row removes that post on the server and then from the list
        // by its position.
        postAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tvDel -> {
                    delPost(postData[position].id, position)
                }
            }
        }

        // Any edit drops the current results and resets page, so results never stay on screen for
        // text that no longer matches them.
        etSearchCommunity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                page = 1
                if (searchType == SEARCH_COMMUNITY) {
                    communityData.clear()
                    communityAdapter.notifyDataSetChanged()
                } else {
                    postData.clear()
                    postAdapter.notifyDataSetChanged()
                }
                // When the field is emptied, the results are swapped for the history chips, and
                // the history is reloaded to pick up queries saved since.
                if (s.toString().trim().isEmpty()) {
                    //清除搜索
                    status_community_search.showContent()
                    rcSearchResult.visibility = View.GONE
                    clHistory.visibility = View.VISIBLE
                    setHistoryData()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The action IDs or a hardware Enter key-down trigger the search. Returning false leaves
        // the event unconsumed, so default handling still runs.
        etSearchCommunity.setOnEditorActionListener { _, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEND
                || i == EditorInfo.IME_ACTION_DONE
                || keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN) {
                val searchContent = etSearchCommunity.text.toString().trim()
                page = 1
                if (searchType == SEARCH_COMMUNITY) searchCommunity(searchContent) else searchPost(searchContent)
            }
            false
        }

        // Load more passes searchText and the current page, which the last success has already
        // advanced.
        communityAdapter.setOnLoadMoreListener({ searchCommunity(searchText) }, rcSearchResult)
        postAdapter.setOnLoadMoreListener({ searchPost(searchText) }, rcSearchResult)
    }

    private fun searchCommunity(searchContent: String) {
        // A blank query returns before history or network, so keyboard submits of empty input do
        // nothing.
        if (searchContent.isBlank()) return
        searchText = searchContent
        if (page == 1) {
            //加载第一页，保存搜索历史
            val searchHistory = SPUtils.getStringList(this, UserUtils.getUserInfo().userId.toString(), "sp_community_search_history")
            var foundIndex = -1
            // Only the first five entries are checked for a duplicate. With history [a, b, c] and
            // query c, foundIndex is 2 and c swaps places with a, giving [c, b, a]. A new query d
            // is inserted at the front instead, giving [d, a, b, c].
            searchHistory.forEachIndexed { index, it -> if (it == searchContent && index < 5) foundIndex = index }
            if (foundIndex != -1) {
                val lastData = searchHistory[0]
                searchHistory[0] = searchContent
                searchHistory[foundIndex] = lastData
            } else {
                searchHistory.add(0, searchContent)
            }
            SPUtils.putStringList(this, UserUtils.getUserInfo().userId.toString(), "sp_community_search_history", searchHistory)
        }
        // bindToLifecycle ties the request to the activity's lifecycle, and results are delivered
        // on the main thread before any view is touched.
        RetrofitHelper.getCommunityApi().getSearchCommunity(searchContent, page).subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                status_community_search.showContent()
                clHistory.visibility = View.GONE
                rcSearchResult.visibility = View.VISIBLE
                setCommunitySearchData(it)
            }, {
                // A failed load-more marks only the footer as failed. A failed first page replaces
                // the screen: a message of "1400" shows the no-network state and any other message
                // shows the error state.
                if (page > 1) communityAdapter.loadMoreFail() else when (it.message) {
                    "1400" -> status_community_search.showNoNetwork()
                    else -> status_community_search.showError()
                }
                CommonUtils.toast(this, it.message)
            })
    }

    private fun searchPost(searchContent: String) {
        if (searchContent.isBlank()) return
        searchText = searchContent
        if (page == 1) {
            //加载第一页，保存搜索历史
            val searchHistory = SPUtils.getStringList(this, UserUtils.getUserInfo().userId.toString(), "sp_POST_search_history")
            var foundIndex = -1
            searchHistory.forEachIndexed { index, it -> if (it == searchContent && index < 5) foundIndex = index }
            if (foundIndex != -1) {
                val lastData = searchHistory[0]
                searchHistory[0] = searchContent
                searchHistory[foundIndex] = lastData
            } else {
                searchHistory.add(0, searchContent)
            }
            SPUtils.putStringList(this, UserUtils.getUserInfo().userId.toString(), "sp_POST_search_history", searchHistory)
        }
        // Post searches show the loading view here as well, so the keyboard path also gets a
        // spinner.
        status_community_search.showLoading()
        RetrofitHelper.getCommunityApi().searchPostList(communityId, searchContent, page)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                status_community_search.showContent()
                clHistory.visibility = View.GONE
                rcSearchResult.visibility = View.VISIBLE
                setPostSearchData(it)
            }, {
                // On a failed load-more, the status view is put back to content before the footer
                // is marked as failed, so the loaded posts stay visible.
                if (page > 1) {
                    status_community_search.showContent()
                    postAdapter.loadMoreFail()
                } else when (it.message) {
                    "1400" -> status_community_search.showNoNetwork()
                    else -> status_community_search.showError()
                }
                CommonUtils.toast(this, it.message)
            })
    }

    private fun setCommunitySearchData(communityEntity: CommunityListEntity) {
        // Page 1 replaces whatever the adapter held before; later pages append.
        if (page == 1) {
            communityAdapter.data.clear()
            communityAdapter.notifyDataSetChanged()
        }
        // page is incremented before the data is added. After the first success page is 2, the
        // value the next load-more requests.
        page++
        communityAdapter.setEnableLoadMore(true)
        communityAdapter.addData(communityEntity.data)
        // The empty state appears only when this response is empty and nothing was loaded earlier;
        // an empty later page keeps the loaded rows.
        if (communityEntity.data.size == 0 && communityData.size == 0) status_community_search.showEmpty()
        rcSearchResult.stopScroll()
        // Fewer than 15 rows means there are no more pages. For example, 7 rows ends load-more,
        // while exactly 15 leaves it open for another request.
        if (communityEntity.data.size < 15) {
            communityAdapter.loadMoreEnd()
        } else {
            communityAdapter.loadMoreComplete()
        }
    }

    private fun setPostSearchData(postEntity: PostListEntity) {
        if (page == 1) {
            postAdapter.data.clear()
            postAdapter.notifyDataSetChanged()
        }
        page++
        postAdapter.setEnableLoadMore(true)
        postAdapter.addData(postEntity.data)
        if (postEntity.data.size == 0 && postData.size == 0) status_community_search.showEmpty()
        rcSearchResult.stopScroll()
        if (postEntity.data.size < 15) {
            postAdapter.loadMoreEnd()
        } else {
            postAdapter.loadMoreComplete()
        }
    }

    /**
     * A blocking loader covers the screen while the delete request runs.
     */
    private fun delPost(postId: String, position: Int) {
        showLoading()
        RetrofitHelper.getCommunityApi().delPost(postId)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                hideLoading()
                // Removes the row at the position captured when the delete button was tapped; on
                // failure the list is left as it was and the error message is toasted.
                postAdapter.remove(position)
            }, {
                hideLoading()
                CommonUtils.toast(this, it.message)
            })
    }
}
