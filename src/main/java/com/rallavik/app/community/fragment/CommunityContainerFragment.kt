package com.rallavik.app.community.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import com.rallavik.app.common.adapter.MyViewPagerAdapter
import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.community.PostListEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.community.R
import com.rallavik.app.community.activity.CommunitySearchActivity
import com.rallavik.app.community.activity.PostActivity
import com.rallavik.app.community.event.ClearPostListEvent
import com.rallavik.app.community.event.CommunityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_community_container.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * One community (topic): its post lists as tabs of [CommunityInnerFragment] (全部 / 图文 / 精华), a
 * search over its posts and the publish button. The posts are loaded here, page by page for each
 * list, and handed to the lists with [CommunityEvent.PostListEvent].
 *
 * The community comes from a [CommunityEvent.SearchCommunityEvent] (the community tab), or, in a
 * screen of its own, from that screen's intent (CommunityActivity's COMMUNITY_ID / COMMUNITY_NAME
 * extras).
 */
class CommunityContainerFragment : BaseFragment() {

    /**
     * Empty means no community yet; then loading, search and publish do nothing.
     */
    private var communityId = ""
    private var communityName = ""

    /** the list types in tab order */
    private val types = intArrayOf(CommunityInnerFragment.TYPE_ALL, CommunityInnerFragment.TYPE_IMAGE, CommunityInnerFragment.TYPE_ESSENCE)
    private val titles = arrayOf("全部", "图文", "精华")
    /** the post lists in tab order; kept for the fragment's life so that the pager finds them again */
    private val innerFragments = ArrayList<Fragment>()

    /** by list type: the next page to load, the request in flight, and the pages that came before the list could take them */
    private val pages = IntArray(types.size) { 1 }
    /**
     * A non-null entry marks a page in flight for that type.
     */
    private val calls = arrayOfNulls<Disposable>(types.size)
    private val pending = Array(types.size) { ArrayList<CommunityEvent.PostListEvent>() }

    /** the lists must be loaded again before they show */
    private var stale = true

    override fun setFragmentLayoutId(): Int = R.layout.fragment_community_container

    override fun initView(view: View?) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // This runs only the first time. The fragment outlives its view, so initData can run again
        // with the list already built.
        if (innerFragments.isEmpty()) {
            types.forEachIndexed { i, type ->
                val restored = savedInstanceState?.let { childFragmentManager.getFragment(it, "inner$i") }
                innerFragments.add(restored ?: CommunityInnerFragment.newInstance(type))
            }
            childFragmentManager.registerFragmentLifecycleCallbacks(listReady, false)
        }
        // All three lists stay alive, so their views exist and take their pages.
        vpCommunity.offscreenPageLimit = types.size - 1
        vpCommunity.adapter = MyViewPagerAdapter(childFragmentManager, titles, innerFragments)
        tabCommunity.setViewPager(vpCommunity)

        // In the community tab the community comes from SearchCommunityEvent, not from the intent.
        if (communityId.isEmpty() && parentFragment !is CommunityOuterContainerFragment) {
            val intent = activity?.intent
            communityId = intent?.getStringExtra("COMMUNITY_ID") ?: ""
            communityName = intent?.getStringExtra("COMMUNITY_NAME") ?: ""
        }
        tvCommunityName.text = communityName

        ivCommunityBack.setOnClickListener {
            val outer = parentFragment
            if (outer is CommunityOuterContainerFragment) outer.backToSearchFragment() else activity?.finish()
        }
        tvCommunitySearch.setOnClickListener {
            if (communityId.isNotEmpty()) {
                CommunitySearchActivity.start(activity!!, CommunitySearchActivity.SEARCH_POST, communityId)
            }
        }
        tvCommunityPost.setOnClickListener {
            if (communityId.isNotEmpty()) PostActivity.start(activity!!, communityId)
        }
    }

    override fun onResume() {
        super.onResume()
        reloadIfStale()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        innerFragments.forEachIndexed { i, f ->
            if (f.fragmentManager === childFragmentManager) childFragmentManager.putFragment(outState, "inner$i", f)
        }
    }

    override fun onDestroyView() {
        // A disposed call never clears its entry, so the entry is cleared here; otherwise loading
        // more stays blocked. stale makes the lists reload when the view comes back.
        calls.forEachIndexed { i, call -> call?.dispose(); calls[i] = null }
        stale = true
        super.onDestroyView()
    }

    /**
     * The lists listen to every container's pages: when another container has fed them since, or
     * the posts changed meanwhile, load this community's lists again.
     */
    private fun reloadIfStale() {
        if (communityId.isNotEmpty() && (stale || lastPoster?.get() !== this)) refreshAll()
    }

    private fun refreshAll() {
        stale = false
        types.forEach { loadPosts(it, true) }
    }

    /** Loads the first page (refresh) or the next page of the list of [type]. */
    private fun loadPosts(type: Int, refresh: Boolean) {
        if (communityId.isEmpty()) return
        if (refresh) {
            // The page in flight is cancelled, so an older page cannot arrive after the new first
            // page.
            calls[type]?.dispose()
            pages[type] = 1
        } else if (calls[type] != null) {
            return
        }
        val page = pages[type]
        calls[type] = RetrofitHelper.getCommunityApi()
            .getPostList(communityId, page, "", filterOf(type), "", "")
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError<PostListEntity>(activity!!))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                calls[type] = null
                // The page advances only on success, so after a failure the same page is asked for
                // again. After page 1 loads, the next is 2.
                pages[type] = page + 1
                // Page 1 replaces the list; later pages are appended.
                deliver(CommunityEvent.PostListEvent(type, page == 1, it.data))
            }, {
                calls[type] = null
                CommonUtils.toast(activity, it.message)
            })
    }

    /** the API's post filter of each list */
    private fun filterOf(type: Int): String = when (type) {
        CommunityInnerFragment.TYPE_ESSENCE -> "essence"
        CommunityInnerFragment.TYPE_IMAGE -> "image"
        else -> ""
    }

    /** Posts the page to the lists, or keeps it until the list of its type has its view (and listens). */
    private fun deliver(event: CommunityEvent.PostListEvent) {
        lastPoster = WeakReference(this)
        val list = pending[event.fragmentType]
        // A refresh replaces anything still waiting for that list.
        if (event.isRefresh) list.clear()
        if (innerFragments[types.indexOf(event.fragmentType)].view != null) {
            EventBus.getDefault().post(event)
        } else {
            list.add(event)
        }
    }

    private val listReady = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            val index = innerFragments.indexOf(f)
            if (index < 0) return
            val list = pending[types[index]]
            // The list is copied and cleared before posting, so a delivery caused by a post does
            // not change the list while it is being walked.
            val events = ArrayList(list)
            list.clear()
            events.forEach { EventBus.getDefault().post(it) }
        }
    }

    /** A community was chosen (on the community tab): show its posts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCommunity(event: CommunityEvent.SearchCommunityEvent) {
        // only the screen in front chose it
        if (!isResumed) return
        // Only a different community resets the tab and tells the lists to clear; the same one
        // just reloads.
        if (event.communityId != communityId) {
            communityId = event.communityId
            communityName = event.communityName
            tvCommunityName.text = communityName
            vpCommunity.currentItem = 0
            EventBus.getDefault().post(ClearPostListEvent())
        }
        refreshAll()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPostList(event: CommunityEvent.RefreshPostListEvent) {
        // When not resumed the flag is only set, and onResume reloads.
        stale = true
        if (isResumed) reloadIfStale()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadMorePostList(event: CommunityEvent.LoadMorePostListEvent) {
        // the lists of the container in front asked
        if (isResumed && !isHidden) loadPosts(event.fragmentType, false)
    }

    companion object {
        /** the container whose pages the lists took last */
        private var lastPoster: WeakReference<CommunityContainerFragment>? = null

        fun newInstance(): CommunityContainerFragment = CommunityContainerFragment()
    }
}
