/*
 * Shows another user's profile page: a header built from intent extras (name, avatar, sex, school,
 * signature) above a paged list of that user's posts. start packs the extras, initView reads them
 * into fields, and initData wires the adapter, header and listeners, then loads page 1. The page
 * counter is shared by getUserPost, the load-more callback and setUserPostData to decide between
 * replacing the list and appending to it. Rows can be opened, deleted or have their images viewed.
 * The toolbar's right button looks up a chat id and opens a private chat. Every request runs on
 * the io scheduler, is bound to the activity lifecycle and delivers its result on the main thread.
 */
package com.rallavik.app.community.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cc.shinichi.library.bean.ImageInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.community.PostBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.BigImageUtil
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.community.R
import com.rallavik.app.community.adapter.PostAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_center.*

import org.jetbrains.anko.startActivity

/**
 * 用户主页面
 */
class UserCenterActivity : BaseActivity() {

    companion object {
        const val USER_ID = "USER_ID"
        const val USER_NAME = "USER_NAME"
        const val USER_AVATAR = "USER_AVATAR"
        const val USER_SIGN = "USER_SIGN"
        const val USER_SEX = "USER_SEX"
        const val USER_SCHOOL = "USER_SCHOOL"
        /**
         * Null sign and school are replaced with empty strings, so the profile header never
         * receives a null for these extras.
         */
        fun start(
            context: Context, userId: String, userName: String,
            userAvatar: String, userSex: Int, userSign: String?, userSchool: String?
        ) {
            context.startActivity<UserCenterActivity>(
                USER_ID to userId,
                USER_NAME to userName,
                USER_AVATAR to userAvatar,
                USER_SIGN to (userSign ?: ""),
                USER_SEX to userSex,
                USER_SCHOOL to (userSchool ?: "")
            )
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_user_center

    override fun initView(savedInstanceState: Bundle?) {
        userId = intent.getStringExtra(USER_ID)
        userName = intent.getStringExtra(USER_NAME)
        userAvatar = intent.getStringExtra(USER_AVATAR)
        // When the extra is missing, sex falls back to 1, which the header shows with the male
        // icon.
        userSex = intent.getIntExtra(USER_SEX, 1)
        userSchool = intent.getStringExtra(USER_SCHOOL)
        userSign = intent.getStringExtra(USER_SIGN)
        toolbarUser.tvTitle.text = userName
        toolbarUser.ivBack.setOnClickListener { finish() }
        // The logged-in user's id is compared as a string, so the chat button is hidden when users
        // view their own profile.
        if (UserUtils.getUserInfo().userId.toString() == userId) {
            toolbarUser.tvRight.visibility = View.GONE
        }
        toolbarUser.tvRight.setOnClickListener {
            getJChatId()
        }
        initData()
    }

    private fun initData() {
        rvUser.layoutManager = LinearLayoutManager(this)
        rvUser.adapter = postAdapter
        // The header is inflated against rvUser without attaching it, so its layout params come
        // from the RecyclerView while the adapter adds it as a header.
        val header = LayoutInflater.from(this).inflate(R.layout.header_user_center, rvUser, false)
        postAdapter.addHeaderView(header)
        header.apply {
            val tvUserName = findViewById<TextView>(R.id.tvUserName)
            val ivAvatar = findViewById<ImageView>(R.id.ivUserAvatar)
            val ivSex = findViewById<ImageView>(R.id.ivSex)
            val tvSchool = findViewById<TextView>(R.id.tvSchool)
            val tvSign = findViewById<TextView>(R.id.tvSign)
            ivSex.setImageResource(if (userSex == 1) R.mipmap.icon_man else R.mipmap.icon_women)
            tvUserName.text = userName
            GlideUtil.loadCircleImage(
                this@UserCenterActivity, userAvatar, ivAvatar)
            tvSchool.text = "学校：$userSchool"
            tvSign.text = "个性签名：$userSign"
        }
        // Here the position is used directly as an index into postData, while the image callback
        // below subtracts one for the header row.
        postAdapter.setOnItemClickListener { _, _, position ->
            PostDetailActivity.start(this, postData[position].id, postData[position].topic_id)
        }
        // Keeps the profile header visible together with the empty view when the user has no
        // posts.
        postAdapter.setHeaderAndEmpty(true)
        // The page number is raised before fetching, and getUserPost's error path lowers it again,
        // so a retry asks for the same page.
        postAdapter.setOnLoadMoreListener({
            page++
            getUserPost()
        }, rvUser)
        postAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.tvDel) {
                    delPost(postData[position].id, position)
                }
            }
        // The adapter reports the row position including the header, hence position - 1;
        // subPosition is the tapped image's index, where the viewer opens.
        postAdapter.setOnImageClickListener(object : PostAdapter.IImageClickListener {
            override fun onItemClick(position: Int, subPosition: Int) {
                val imageList = arrayListOf<ImageInfo>()
                val itemList = postData[position - 1].img
                // A null image list yields an empty viewer list; each URL serves as both thumbnail
                // and original.
                itemList?.forEach {
                    val info = ImageInfo()
                    info.thumbnailUrl = it
                    info.originUrl = it
                    imageList.add(info)
                }
                BigImageUtil.initMultiConfig(this@UserCenterActivity, imageList, subPosition)
            }
        })
        getUserPost()
    }

    /**
     * Page 1 means a first load: it drives the full-screen loading, content and error states, and
     * clears old data on success.
     */
    private var page = 1

    private fun getUserPost() {
        if (page == 1) {
            status_user_post.showLoading()
        }
        // bindToLifecycle disposes the request when the activity ends, so callbacks do not touch
        // views afterwards.
        RetrofitHelper.getCommunityApi()
            .getUserPostList(userId, page)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (page == 1) {
                    status_user_post.showContent()
                }
                // The list is made visible on every success, including pages after the first.
                rvUser.visibility = View.VISIBLE
                it.data.run {
                    setUserPostData(this)
                }
            }, {
                // For later pages, a failure leaves the content already on screen, steps the page
                // back and marks load-more as failed so the footer offers a retry.
                if (page == 1) {
                    // "1400" is the error message used for a missing network connection
                    when (it.message) {
                        "1400" -> {
                            status_user_post.showNoNetwork()
                        }
                        else -> {
                            status_user_post.showError()
                        }
                    }
                } else {
                    page--
                    postAdapter.loadMoreFail()
                }
                // The toast is shown for every failure, whether the first page or a later page
                // failed.
                CommonUtils.toast(this@UserCenterActivity, it.message)
            })
    }

    /**
     * Example: page 1 returns 15 posts, so the list is cleared, filled and load-more completes;
     * page 2 returns 7, which is fewer than 15, so loadMoreEnd stops further loads.
     */
    private fun setUserPostData(data: MutableList<PostBean>) {
        if (page == 1) {
            // Clearing postData works because the adapter shows this same list, so addData then
            // replaces the old rows.
            postData.clear()
        }
        postAdapter.setEnableLoadMore(true)
        postAdapter.addData(data)
        rvUser.stopScroll()
        if (data.size < 15) {
            postAdapter.loadMoreEnd()
        } else {
            postAdapter.loadMoreComplete()
        }
    }

    /**
     * The adapter is built over this list, and the click handlers index it, so both must stay in
     * step.
     */
    private val postData = arrayListOf<PostBean>()
    private val postAdapter = PostAdapter(postData)

    /**
     * Defaults only; initView overwrites them from the intent before any view uses them.
     */
    private var userId = ""
    private var userName = ""
    private var userSex = 1
    private var userSchool = ""
    private var userSign = ""
    private var userAvatar = ""


    /**
     * A blocking loader covers the request. On success the row at the adapter position is removed;
     * on failure the list is left unchanged and the error is toasted.
     */
    private fun delPost(postId: String, position: Int) {
        showLoading()
        RetrofitHelper.getCommunityApi()
            .delPost(postId)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this@UserCenterActivity))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                postAdapter.remove(position)
            }, {
                hideLoading()
                CommonUtils.toast(this@UserCenterActivity, it.message)
            })
    }

    /**
     * Fetches the chat username for the profile's userId, then opens a private chat with that
     * username and passes the profile name along.
     */
    private fun getJChatId() {
        showLoading()
        RetrofitHelper.getUserCenterApi()
            .getJChatIdByUserId(userId)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this@UserCenterActivity))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                RouterService.chatRouter.startChatActivityFromPrivate(
                    this@UserCenterActivity,
                    it.data.username,
                    userName
                )
            }, {
                hideLoading()
                CommonUtils.toast(this@UserCenterActivity, it.message)
            })
    }
}
