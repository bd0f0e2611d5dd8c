/*
 * Shows one category of the user's saved items (colleges, majors, training courses, live sessions
 * or community posts) as a paged list, chosen by an integer passed in the fragment arguments.
 * initData reads that integer once, binds the matching adapter to the single RecyclerView and
 * starts the first request. Each category has a get method that fetches one page from the
 * user-center API and a set method that appends the rows and decides whether more pages exist. All
 * categories share one page counter, which the load-more listeners increment before each request
 * and the error handlers roll back. Live items also get a long-press dialog to cancel the saved
 * item, which reloads from page 1, or to share it.
 */
package com.rallavik.app.usercenter.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavik.app.common.api.CommonApiHelper
import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.CollegeEntity
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.CourseEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.common.entity.community.CommunityListEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.adapter.CommunityCollectionAdapter
import com.rallavik.app.usercenter.adapter.SubjectCollectionAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Must be created through newInstance, because initData force-unwraps arguments and would throw if
 * they were never set.
 */
class CollectionFragment : BaseFragment() {

    companion object {
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        // 收藏类型，1院校,2专业,3培训,4直播,5社区
        const val TYPE_UNIVERSITY = 1
        const val TYPE_SUBJECT = 2
        const val TYPE_TRAINING = 3
        const val TYPE_LIVE = 4
        const val TYPE_COMMUNITY = 5

        /**
         * Stores the category in the arguments Bundle so that initData can read it.
         */
        fun newInstance(fragmentType: Int): CollectionFragment {
            val fragment = CollectionFragment()
            val bundle = Bundle()
            bundle.putInt(FRAGMENT_TYPE, fragmentType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_collection
    }

    /**
     * Left empty: the RecyclerView and status view are set up in initData, which reaches them
     * through view!!.
     */
    override fun initView(view: View?) {

    }

    // 类型
    private var type = TYPE_UNIVERSITY
    /**
     * Every category gets its own list and adapter, built when the fragment is constructed, but
     * only the one picked in initData is ever attached or filled.
     */
    private val schoolData = ArrayList<CollegeBean>()
    private val schoolAdapter = RouterService.mainRouter.getCollegeAdapter(schoolData)
    private val subjectData = ArrayList<MajorBean>()
    private val subjectCollectionAdapter = SubjectCollectionAdapter(subjectData)
    private val trainData = ArrayList<CourseBean>()
    private val trainCollectionAdapter = RouterService.trainRouter.getCourseAdapter(trainData)
    private val liveData = ArrayList<LiveEntity.DataBean>()
    private val liveCollectionAdapter = RouterService.mainRouter.getLiveAdapter(liveData)
    private val communityData = ArrayList<CommunityBean>()
    private val communityCollectionAdapter = CommunityCollectionAdapter(communityData)

    /**
     * Needs the fragment's view to exist, since every branch looks up rvCollection and statusView
     * through view!!.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // getInt returns 0 when the key is absent, and 0 matches no constant, so such a fragment
        // falls into the else branch and shows community items.
        type = arguments!!.getInt(FRAGMENT_TYPE)
        view!!.findViewById<RecyclerView>(R.id.rvCollection).layoutManager = LinearLayoutManager(activity)
        when (type) {
            TYPE_UNIVERSITY -> {
                view!!.findViewById<RecyclerView>(R.id.rvCollection).adapter = schoolAdapter
                // The listener increments page before fetching, so the first scroll to the bottom
                // asks for page 2; the get method's error handler undoes the increment if that
                // request fails.
                schoolAdapter.setOnLoadMoreListener({
                    page++
                    getSchoolCollectionList()
                }, view!!.findViewById(R.id.rvCollection))
                // The click is resolved through schoolData, the list handed to the adapter, so
                // position must index the same rows the adapter shows.
                schoolAdapter.setOnItemClickListener { _, _, position ->
                    RouterService.mainRouter.startCollegeDetailActivity(activity, schoolData[position].id)
                }
                getSchoolCollectionList()
            }
            TYPE_SUBJECT -> {
                view!!.findViewById<RecyclerView>(R.id.rvCollection).adapter = subjectCollectionAdapter
                subjectCollectionAdapter.setOnLoadMoreListener({
                    page++
                    getSubjectCollectionList()
                }, view!!.findViewById(R.id.rvCollection))
                subjectCollectionAdapter.setOnItemClickListener { _, _, position ->
                    RouterService.mainRouter.startMajorDetailActivity(activity, subjectData[position].id)
                }
                getSubjectCollectionList()
            }
            TYPE_TRAINING -> {
                view!!.findViewById<RecyclerView>(R.id.rvCollection).adapter = trainCollectionAdapter
                trainCollectionAdapter.setOnLoadMoreListener({
                    page++
                    getTrainCollectionList()
                }, view!!.findViewById(R.id.rvCollection))
                trainCollectionAdapter.setOnItemClickListener { _, _, position ->
                    RouterService.trainRouter.startCourseDetailActivity(activity, trainData[position].id)
                }
                getTrainCollectionList()
            }
            TYPE_LIVE -> {
                view!!.findViewById<RecyclerView>(R.id.rvCollection).adapter = liveCollectionAdapter
                liveCollectionAdapter.setOnLoadMoreListener({
                    page++
                    getLiveCollectionList()
                }, view!!.findViewById(R.id.rvCollection))
                // Reads the row from the adapter's own data, not from liveData, and opens its url
                // in a browser instead of a detail screen.
                liveCollectionAdapter.setOnItemClickListener { _, _, position ->
                    CommonUtils.intentBrowser(activity, liveCollectionAdapter.data[position].url)
                }
                // Returning true consumes the long press, so a normal click is not also fired for
                // the same touch.
                liveCollectionAdapter.setOnItemLongClickListener { _, _, position ->
                    showLiveCollectDialog(liveCollectionAdapter.data[position])
                    true
                }
                getLiveCollectionList()
            }
            else -> {
                // TYPE_COMMUNITY and any unrecognised type value both end up here.
                view!!.findViewById<RecyclerView>(R.id.rvCollection).adapter = communityCollectionAdapter
                communityCollectionAdapter.setOnLoadMoreListener({
                    page++
                    getCommunityCollectionList()
                }, view!!.findViewById(R.id.rvCollection))
                communityCollectionAdapter.setOnItemClickListener { _, _, position ->
                    val item = communityData[position]
                    // Community items with a null id are ignored on click, since the community
                    // screen is opened by id.
                    if (item.id != null) {
                        RouterService.communityRouter.startCommunityActivity(activity, item.id, item.title)
                    }
                }
                getCommunityCollectionList()
            }
        }
    }

    /**
     * Shared by all five categories; this works because each fragment instance only ever loads the
     * one category picked in initData.
     */
    private var page = 1
    /**
     * Page 1 uses the full-screen status view for loading, content and error states, while later
     * pages use the base class's loading indicator so the rows already shown stay visible.
     */
    private fun getSchoolCollectionList() {
        if (page == 1) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showLoading()
        } else {
            showLoading()
        }
        // The request runs on the IO scheduler and its results are delivered on the main thread,
        // so both callbacks may touch views.
        RetrofitHelper.getUserCenterApi()
                .getSchoolCollection(page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError<CollegeEntity>(activity!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // page is read again when the response arrives, so the branch follows the
                    // current value of the counter.
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showContent()
                    } else {
                        hideLoading()
                    }
                    setSchoolData(it.data)
                }, {
                    // When a later page fails, the list is left as it is, and page is stepped back
                    // so the next load-more requests the same page again.
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showError()
                    } else {
                        hideLoading()
                        page--
                        schoolAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(activity, it.message)
                })
    }

    /**
     * Appends the new page and then checks the list given to the adapter: an empty list after the
     * first page shows the empty state; otherwise the size of this page decides whether load-more
     * continues.
     */
    private fun setSchoolData(data: List<CollegeBean>) {
        schoolAdapter.addData(data)
        if (schoolData.isEmpty()) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showEmpty()
        } else {
            // 15 is treated as a full page. For example, 15 rows call loadMoreComplete and the
            // next scroll asks for the next page, while 9 rows call loadMoreEnd and no further
            // page is requested.
            if (data.size < 15) {
                schoolAdapter.loadMoreEnd()
            } else {
                schoolAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * Same flow as the college list, against the major collection endpoint and MajorEntity.
     */
    private fun getSubjectCollectionList() {
        if (page == 1) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showLoading()
        } else {
            showLoading()
        }
        RetrofitHelper.getUserCenterApi()
                .getSpecialtyCollection(page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError<MajorEntity>(activity!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showContent()
                    } else {
                        hideLoading()
                    }
                    setSubjectData(it.data)
                }, {
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showError()
                    } else {
                        hideLoading()
                        // Stepping page back keeps the counter matched to the last page that
                        // loaded, so the next load-more retries the one that failed.
                        page--
                        subjectCollectionAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(activity, it.message)
                })
    }

    /**
     * Uses the same 15-row page-size test as setSchoolData.
     */
    private fun setSubjectData(data: List<MajorBean>) {
        subjectCollectionAdapter.addData(data)
        if (subjectData.isEmpty()) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showEmpty()
        } else {
            if (data.size < 15) {
                subjectCollectionAdapter.loadMoreEnd()
            } else {
                subjectCollectionAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * Same flow as the college list, against the training collection endpoint.
     */
    private fun getTrainCollectionList() {
        if (page == 1) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showLoading()
        } else {
            showLoading()
        }
        RetrofitHelper.getUserCenterApi()
                .getTrainCollection(page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError<CourseEntity>(activity!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showContent()
                    } else {
                        hideLoading()
                    }
                    setTrainData(it.data)
                }, {
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showError()
                    } else {
                        hideLoading()
                        page--
                        trainCollectionAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(activity, it.message)
                })
    }

    /**
     * Uses the same empty-state and 15-row end-of-list rules for courses.
     */
    private fun setTrainData(data: List<CourseBean>) {
        trainCollectionAdapter.addData(data)
        if (trainData.isEmpty()) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showEmpty()
        } else {
            if (data.size < 15) {
                trainCollectionAdapter.loadMoreEnd()
            } else {
                trainCollectionAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * Unlike the other get methods, this one is also called after a live item is un-saved, with
     * page set back to 1, to reload the whole list.
     */
    private fun getLiveCollectionList() {
        if (page == 1) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showLoading()
        } else {
            showLoading()
        }
        RetrofitHelper.getUserCenterApi()
                .getLiveCollection(page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError<LiveEntity>(activity!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (page == 1) {
                        // Clearing on page 1 keeps a reload after cancelLiveCollect from appending
                        // the fresh first page to the rows already shown, which would duplicate
                        // them. notifyDataSetChanged redraws the now-empty list before the new
                        // rows arrive.
                        liveCollectionAdapter.data.clear()
                        liveCollectionAdapter.notifyDataSetChanged()
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showContent()
                    } else {
                        hideLoading()
                    }
                    setLiveData(it.data)
                }, {
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showError()
                    } else {
                        hideLoading()
                        page--
                        liveCollectionAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(activity, it.message)
                })
    }

    /**
     * After a cancel empties the last saved live item, the cleared list plus an empty page leaves
     * liveData empty, so the empty state is shown.
     */
    private fun setLiveData(data: List<LiveEntity.DataBean>) {
        liveCollectionAdapter.addData(data)
        if (liveData.isEmpty()) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showEmpty()
        } else {
            if (data.size < 15) {
                liveCollectionAdapter.loadMoreEnd()
            } else {
                liveCollectionAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * Same flow as the college list, against the community collection endpoint and
     * CommunityListEntity.
     */
    private fun getCommunityCollectionList() {
        if (page == 1) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showLoading()
        } else {
            showLoading()
        }
        RetrofitHelper.getUserCenterApi()
                .getCommunityCollection(page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError<CommunityListEntity>(activity!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showContent()
                    } else {
                        hideLoading()
                    }
                    setCommunityData(it.data)
                }, {
                    if (page == 1) {
                        view!!.findViewById<MultipleStatusView>(R.id.statusView).showError()
                    } else {
                        hideLoading()
                        page--
                        communityCollectionAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(activity, it.message)
                })
    }

    /**
     * Uses the same empty-state and 15-row end-of-list rules for community posts.
     */
    private fun setCommunityData(data: List<CommunityBean>) {
        communityCollectionAdapter.addData(data)
        if (communityData.isEmpty()) {
            view!!.findViewById<MultipleStatusView>(R.id.statusView).showEmpty()
        } else {
            if (data.size < 15) {
                communityCollectionAdapter.loadMoreEnd()
            } else {
                communityCollectionAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * The item order matters: position 0 is the cancel-collection entry and position 1 is share.
     * Any other position does nothing.
     */
    private fun showLiveCollectDialog(live: LiveEntity.DataBean) {
        MaterialDialog.Builder(activity)
                .items("取消收藏", "分享")
                .itemsCallback { dialog, itemView, position, text ->
                    when (position) {
                        0 -> cancelLiveCollect(live.id)
                        1 -> shareLive(live)
                    }
                }
                .show()
    }

    /**
     * 取消收藏直播
     * @param id 直播Id
     */
    private fun cancelLiveCollect(id: Int) {
        // Sends the type key "live" with the id as a string. On success the list restarts from
        // page 1, so the removed item drops out of the view.
        CommonApiHelper.getCommonApi()
                .cancelCollect("live", "$id")
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError<EmptyEntity>(activity!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Resetting page before reloading makes getLiveCollectionList take its page-1
                    // path, which clears the old rows and uses the full-screen status view.
                    page = 1
                    getLiveCollectionList()
                }, {
                })
    }

    /**
     * 分享直播
     * @param live 直播
     */
    private fun shareLive(live: LiveEntity.DataBean) {
        // Shares the live item's url with its title and desc through ShareUtil.shareWeb.
        ShareUtil.shareWeb(activity!!, live.url, live.title, live.desc)
    }

}
