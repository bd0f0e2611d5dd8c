/*
 * Shows one filtered tab of community posts in two lists: pinned posts (is_top == 1) go to
 * rvTopPost and all others go to rvPost. The fragment does not fetch pages itself. It asks for the
 * next page by posting LoadMorePostListEvent over EventBus, tagged with its fragmentType. Pages
 * arrive as PostListEvent, and the fragment keeps only those whose fragmentType matches its own. A
 * ClearPostListEvent empties both lists, and deleting a post calls the community API and removes
 * that row once the call succeeds.
 */
package com.rallavik.app.community.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import cc.shinichi.library.bean.ImageInfo

import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.community.PostBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.BigImageUtil
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.community.R
import com.rallavik.app.community.activity.PostDetailActivity
import com.rallavik.app.community.adapter.PostAdapter
import com.rallavik.app.community.adapter.TopPostAdapter
import com.rallavik.app.community.event.ClearPostListEvent
import com.rallavik.app.community.event.CommunityEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_inner_community.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityInnerFragment : BaseFragment() {
    private val TAG: String = "CommunityInnerFragment"

    /**
     * Stays 0 until initData reads it from arguments; it then both filters incoming pages and tags
     * load-more requests.
     */
    private var fragmentType: Int = 0

    /**
     * Each adapter is built over its list, so setData changes these lists in place and then calls
     * notifyDataSetChanged.
     */
    private val topPostData = ArrayList<PostBean>()
    private val topPostAdapter: TopPostAdapter = TopPostAdapter(topPostData)

    private val postData = ArrayList<PostBean>()
    private val postAdapter = PostAdapter(postData)

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_inner_community
    }

    override fun initView(view: View?) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // Throws if arguments is null, so the fragment must be created through newInstance.
        fragmentType = arguments!!.getInt(FRAGMENT_TYPE)

        rvPost.layoutManager = LinearLayoutManager(activity)
        rvPost.adapter = postAdapter

        rvTopPost.layoutManager = LinearLayoutManager(activity)
        rvTopPost.adapter = topPostAdapter


        // The position indexes topPostData directly, which is correct only while the adapter shows
        // that same list.
        topPostAdapter.setOnItemClickListener { _, _, position ->
            PostDetailActivity.start(activity!!, topPostData[position].id, topPostData[position].topic_id)
        }

        postAdapter.setOnItemClickListener { _, _, position ->
            PostDetailActivity.start(activity!!, postData[position].id, postData[position].topic_id)
        }

        // The requested page comes back later as a PostListEvent and is handled by setData.
        postAdapter.setOnLoadMoreListener({
            EventBus.getDefault().post(CommunityEvent.LoadMorePostListEvent(fragmentType))
        }, rvPost)

        postAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvDel) {
                // The position is captured at click time and reused in delPost when the request
                // succeeds.
                delPost(postData[position].id, position)
            }
        }

        postAdapter.setOnImageClickListener(object : PostAdapter.IImageClickListener {
            override fun onItemClick(position: Int, subPosition: Int) {
                val infoList = ArrayList<ImageInfo>()
                // subPosition is the tapped image's index among this post's images; each path
                // serves as both thumbnail and original URL.
                for (path in postData[position].img) {
                    val imageInfo = ImageInfo()
                    imageInfo.thumbnailUrl = path
                    imageInfo.originUrl = path
                    infoList.add(imageInfo)
                }
                //点击显示大图
                BigImageUtil.initMultiConfig(activity as Activity, infoList, subPosition)
            }
        })
    }

    /**
     * Delivered on the main thread, so the lists and adapters are only changed there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getPostData(event: CommunityEvent.PostListEvent) {
        setData(event)
    }

    private fun setData(event: CommunityEvent.PostListEvent) {

        Log.e("更新帖子列表", "fragmentType:" + event.fragmentType)

        // Pages for other tabs are ignored; for example, a fragment of type 2 drops a page
        // carrying fragmentType 0.
        if (event.fragmentType == fragmentType) {
            // A refresh replaces both lists; otherwise the page is appended to what is already
            // shown.
            if (event.isRefresh) {
                postData.clear()
                topPostData.clear()
            }

            // Pinned posts from later pages are also appended to the top list, not only those from
            // the first page.
            for (postBean in event.postBeanList) {
                if (postBean.is_top == 1) {
                    topPostData.add(postBean)
                } else {
                    postData.add(postBean)
                }
            }

            topPostAdapter.notifyDataSetChanged()
            postAdapter.notifyDataSetChanged()
            rvPost.stopScroll()
            // The page size decides paging: 14 items (or an empty page) ends load-more, while 15
            // or more keeps it enabled.
            if (event.postBeanList.size < 15) {
                postAdapter.loadMoreEnd()
            } else {
                postAdapter.loadMoreComplete()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearPostDataWithSelectExternalTitles(event: ClearPostListEvent) {
        Log.e(TAG, "清空列表数据")
        // Not filtered by fragmentType, so every inner fragment that receives this event empties
        // both of its lists.
        topPostAdapter.data.clear()
        postAdapter.data.clear()
        topPostAdapter.notifyDataSetChanged()
        postAdapter.notifyDataSetChanged()
    }

    private fun delPost(postId: String, position: Int) {
        // Both the success path and the error path call hideLoading, so the indicator is dismissed
        // either way.
        showLoading()
        RetrofitHelper.getCommunityApi().delPost(postId)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(activity))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<EmptyEntity> { result ->
                    hideLoading()
                    postAdapter.remove(position)
                },
                        Consumer { e ->
                            hideLoading()
                            CommonUtils.toast(activity, e.message)
                        }
                )
    }


    companion object {
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        /**
         * These values must match the fragmentType carried by PostListEvent, so they are not
         * in tab order: essence is 1 and image is 2.
         */
        const val TYPE_ALL = 0//全部
        const val TYPE_IMAGE = 2//图文
        const val TYPE_ESSENCE = 1//精华

        /**
         * The type is stored in arguments so that it is restored when the system recreates the
         * fragment.
         */
        fun newInstance(fragmentType: Int): CommunityInnerFragment {
            val communityInnerFragment = CommunityInnerFragment()
            val bundle = Bundle()
            bundle.putInt(FRAGMENT_TYPE, fragmentType)
            communityInnerFragment.arguments = bundle
            return communityInnerFragment
        }
    }
}
