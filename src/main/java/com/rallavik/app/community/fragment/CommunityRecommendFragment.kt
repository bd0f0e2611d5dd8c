/*
 * Loads the recommended communities from the community API into a list and lays a status view over
 * it. The status view shows loading on the first load and on retry, empty when a reply has no
 * communities, and the error or no-network view when a load fails while the list is still empty.
 * Pull-to-refresh, the retry click and a RefreshCommunityEvent all run the same request, and each
 * successful reply replaces the whole list. Tapping a community either posts a
 * SearchCommunityEvent and switches the outer container to its post page, or starts
 * CommunityActivity with the community's id and title.
 */
package com.rallavik.app.community.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.common.entity.community.CommunityListEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.community.R
import com.rallavik.app.community.activity.CommunityActivity
import com.rallavik.app.community.activity.CommunitySearchActivity
import com.rallavik.app.community.adapter.CommunityAdapter
import com.rallavik.app.community.event.CommunityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_community_recommend.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The community tab's start: the recommended communities and a search over all of them. A
 * community opens in the tab's post container (CommunityOuterContainerFragment), or in a screen of
 * its own where the fragment has no such parent.
 */
class CommunityRecommendFragment : BaseFragment() {

    private val communityData = ArrayList<CommunityBean>()
    /**
     * The adapter is given this same list, so later loads clear and refill it in place and then
     * notify the adapter instead of creating a new adapter.
     */
    private val communityAdapter = CommunityAdapter(communityData)

    override fun setFragmentLayoutId(): Int = R.layout.fragment_community_recommend

    override fun initView(view: View?) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        rvRecommendCommunity.layoutManager = LinearLayoutManager(activity)
        rvRecommendCommunity.adapter = communityAdapter
        // The position indexes communityData directly, since that list is what the adapter
        // displays.
        communityAdapter.setOnItemClickListener { _, _, position -> openCommunity(communityData[position]) }
        tvRecommendSearch.setOnClickListener {
            CommunitySearchActivity.start(activity!!, CommunitySearchActivity.SEARCH_COMMUNITY)
        }
        srlRecommendCommunity.setOnRefreshListener { getRecommendCommunity() }
        statusRecommendCommunity.setOnRetryClickListener {
            statusRecommendCommunity.showLoading()
            getRecommendCommunity()
        }
        statusRecommendCommunity.showLoading()
        getRecommendCommunity()
    }

    private fun openCommunity(community: CommunityBean) {
        val outer = parentFragment
        if (outer is CommunityOuterContainerFragment) {
            // The container fragment acts on this event only while it is resumed; it then takes
            // over the id and title and reloads its post lists.
            EventBus.getDefault().post(CommunityEvent.SearchCommunityEvent(community.id, community.title))
            outer.gotoCommunityFragment()
        } else {
            CommunityActivity.start(activity!!, community.id, community.title)
        }
    }

    /**
     * Each call starts a fresh request, and the reply arrives on the main thread. The request is
     * bound to the fragment's lifecycle and goes through the global error handling first.
     */
    private fun getRecommendCommunity() {
        RetrofitHelper.getCommunityApi().getRecommendCommunity()
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError<CommunityListEntity>(activity!!))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The refresh indicator is stopped on success and on failure alike, so a
                // pull-to-refresh never stays spinning.
                srlRecommendCommunity.finishRefresh()
                // Clearing and then adding the reply's data makes a reload replace the list rather
                // than append to it.
                communityData.clear()
                communityData.addAll(it.data)
                communityAdapter.notifyDataSetChanged()
                if (communityData.isEmpty()) statusRecommendCommunity.showEmpty() else statusRecommendCommunity.showContent()
            }, {
                srlRecommendCommunity.finishRefresh()
                // When communities are already shown, a failed reload keeps them on screen and
                // only shows the toast.
                if (communityData.isEmpty()) {
                    // An error message equal to "1400" picks the no-network view, and any other
                    // message picks the error view. Both views call the retry listener set above
                    // when tapped.
                    if (it.message == "1400") statusRecommendCommunity.showNoNetwork() else statusRecommendCommunity.showError()
                }
                CommonUtils.toast(activity, it.message)
            })
    }

    /** A post was published or deleted: the post counts changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshCommunity(event: CommunityEvent.RefreshCommunityEvent) {
        // Reloads the whole list so that the changed counts appear.
        getRecommendCommunity()
    }

    companion object {
        fun newInstance(): CommunityRecommendFragment = CommunityRecommendFragment()
    }
}
