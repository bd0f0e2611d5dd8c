/*
 * Shows one community post with its paged comments, and lets the user comment, reply to a comment,
 * delete comments and delete the post when they wrote it. initView reads the post and community
 * ids from the intent. initData then attaches the comment list and calls getData, which loads the
 * post and the first comment page together. The fields page, parentId, topId and toUserId are
 * shared by the handlers: they decide which comment page is fetched and what the next comment
 * answers. After a successful comment or comment deletion, the list is reloaded from page 1 and a
 * list refresh event is posted on EventBus.
 */
package com.rallavik.app.community.activity

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cc.shinichi.library.bean.ImageInfo

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.community.CommentBean
import com.rallavik.app.common.entity.community.CommentEntity
import com.rallavik.app.common.entity.community.PostBean
import com.rallavik.app.common.entity.community.PostDetailEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.BigImageUtil
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.community.R
import com.rallavik.app.community.adapter.CommentAdapter
import com.rallavik.app.community.adapter.ImageAdapter
import com.rallavik.app.community.dialog.MoreCommentsDialog
import com.rallavik.app.community.event.CommunityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_post_detail.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class PostDetailActivity : BaseActivity() {

    /**
     * Ids sent with the next comment; 0 for both means a comment on the post itself. Tapping a
     * comment's text sets both to that comment's id, and tapping the post text resets both to 0.
     */
    internal var parentId = 0
    internal var topId = 0
    internal val commentData = ArrayList<CommentBean>()
    private val commentAdapter = CommentAdapter(commentData)
    /**
     * Both ids come from the launching intent in initView and stay empty until then; every request
     * in this class uses them.
     */
    private var communityId = ""
    private var postId = ""
    /**
     * 1-based comment page for the next request; setCommentData clears the list only when this is
     * 1.
     */
    private var page = 1
    /**
     * Filled with the post author's id by setPostData, so a comment committed before the post has
     * loaded carries an empty value. initToUserId keeps the author id so the tvContent click can
     * restore it.
     */
    private var toUserId = ""
    private var initToUserId = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_post_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        postId = intent.getStringExtra(POST_ID)
        communityId = intent.getStringExtra(COMMUNITY_ID)

        immersionBar.statusBarColor(R.color.white)
            .statusBarDarkFont(true).fitsSystemWindows(true).keyboardEnable(true).init()
        initData()
        listener()
    }

    private fun listener() {
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                // fade the top bar avatar and name in over the first 200px of scrolling
                val onePartDistance = 200
                // Example: offset -100 gives 0.5, so the avatar and name are half visible; offset
                // 0 gives 0, so both are hidden; offset -300 gives 1.5, so the else branch fixes
                // alpha at 1.
                val scale = Math.abs(verticalOffset) / onePartDistance.toFloat()
                if (scale < 1) {
                    ivTopAvatar.alpha = scale
                    tvTopName.alpha = scale
                    if (scale == 0f) {
                        ivTopAvatar.visibility = View.GONE
                        tvTopName.visibility = View.GONE
                    } else {
                        ivTopAvatar.visibility = View.VISIBLE
                        tvTopName.visibility = View.VISIBLE
                    }
                } else {
                    ivTopAvatar.alpha = 1f
                    tvTopName.alpha = 1f
                }
            }
        })

        iv_back.setOnClickListener { finish() }

        commentAdapter.setOnLoadMoreListener({
            // The page number is advanced before the request is made and stepped back on failure.
            page++
            getCommentData()
        }, rvComment)

        // Position indexes commentData directly because the adapter was built on that same list.
        commentAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivAvatar, R.id.tvName -> {
                    UserCenterActivity.start(
                        this, commentData[position].user_info.userId.toString(),
                        commentData[position].user_info.name,
                        commentData[position].user_info.avatar,
                        commentData[position].user_info.sex,
                        commentData[position].user_info.tags,
                        commentData[position].user_info.highschool
                    )
                }

                R.id.tvContent, R.id.tvReplyCount -> {
                    // Both ids are set to the tapped comment, so the next commit replies to it.
                    // Integer.parseInt throws if the id is not numeric.
                    parentId = Integer.parseInt(commentData[position].id)
                    topId = Integer.parseInt(commentData[position].id)
                    etContent.requestFocus()
                    etContent.hint = "给${commentData[position].user_info.name}评论"
                    CommonUtils.showSoftInput(etContent, this)
                }

                R.id.tvDel -> {
                    delMyComment(commentData[position].id)
                }

                R.id.viewReply -> {
                    // The dialog's callbacks route back into comment and delMyComment, so a reply
                    // or deletion made there reloads this screen's list and posts the same refresh
                    // event.
                    val dialog =
                        MoreCommentsDialog(this, commentData[position], position + 1)
                    dialog.show()
                    dialog.setOnCommentCommitClickListener(object :
                        MoreCommentsDialog.ICommentCommitClick {
                        override fun comment(
                            content: String, toUserId: String,
                            parentId: String, topId: String
                        ) {
                            this@PostDetailActivity.comment(
                                content,
                                toUserId,
                                Integer.parseInt(parentId),
                                Integer.parseInt(topId)
                            )
                        }

                        override fun delComment(commentId: String) {
                            this@PostDetailActivity.delMyComment(commentId)
                        }
                    })
                }
            }
        }

        // tvDel is shown only to the post's author; setPostData decides this.
        tvDel.setOnClickListener {
            delPost(postId)
        }


        tvCommit.setOnClickListener {
            // Commits the trimmed text to whatever target parentId, topId and toUserId currently
            // hold, so a comment tap earlier turns this into a reply.
            if (etContent.text.toString().trim().isNotEmpty()) {
                comment(etContent.text.toString().trim(), toUserId, parentId, topId)
            } else {
                CommonUtils.toast(this, "请输入内容")
            }
        }
        // Resets the reply target to the post itself.
        tvContent.setOnClickListener {
            etContent.requestFocus()
            etContent.hint = "说出你的看法"
            toUserId = initToUserId
            parentId = 0
            topId = 0
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only shows a warning at 500 characters or more; it neither truncates the text
                // nor blocks tvCommit.
                if (etContent.text.length >= 500) {
                    CommonUtils.toast(this@PostDetailActivity, "字数不能超过500字")
                }
            }
        })
    }

    private fun initData() {
        rvComment.layoutManager = LinearLayoutManager(this)
        rvComment.adapter = commentAdapter
        getData()
    }

    /**
     * Merge emits the two responses in whichever order they arrive; each is dispatched by type,
     * and anything that is not PostDetailEntity is cast to CommentEntity. showContent runs once
     * per emission, and an error from either request puts the whole screen into the error state.
     */
    private fun getData() {
        status_post_detail.showLoading()
        val postDetail = RetrofitHelper.getCommunityApi().getPostDetail(postId)
        val postCommentList =
            RetrofitHelper.getCommunityApi().getPostCommentList(postId, page)
        Observable.merge(postDetail, postCommentList).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle())
            .subscribe({
                status_post_detail.showContent()
                when (it) {
                    is PostDetailEntity -> {
                        setPostData(it.data)
                    }

                    else -> {
                        setCommentData(it as CommentEntity)
                    }
                }
            }, {
                status_post_detail.showError()
                CommonUtils.toast(this, it.message)
            })
    }

    /**
     * The caller sets page before this runs. On failure the page is stepped back only for
     * load-more pages (page > 1), so the next scroll retries the same page; a failed page 1 only
     * shows a toast.
     */
    private fun getCommentData() {
        showLoading()
        RetrofitHelper.getCommunityApi().getPostCommentList(postId, page)
            .subscribeOn(Schedulers.io())
            .compose(this.bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                hideLoading()
                setCommentData(it)
            }, {
                hideLoading()
                if (page > 1) {
                    page--
                    commentAdapter.loadMoreFail()
                }
                CommonUtils.toast(this, it.message)
            })
    }

    /**
     * Besides filling the header, this sets toUserId and initToUserId, which the comment box
     * depends on.
     */
    private fun setPostData(postBean: PostBean) {

        GlideUtil.loadCircleImage(this, postBean.user_info.avatar, ivAvatar)

        GlideUtil.loadCircleImage(this, postBean.user_info.avatar, ivTopAvatar)

        toUserId = postBean.user_info.userId.toString()
        initToUserId = toUserId

        tvTopName.text = postBean.user_info.name
        tvName.text = postBean.user_info.name
        tvTime.text = postBean.created_at.toString()
        tvContent.text = postBean.content

        // The delete button appears only when the logged-in user's id equals the post's user_id.
        if (UserUtils.getUserInfo().userId == postBean.user_id) {
            tvDel.visibility = View.VISIBLE
        } else {
            tvDel.visibility = View.GONE
        }

        if (postBean.img == null || postBean.img.size == 0) {
            rvPostImage.visibility = View.GONE
        } else {
            // Span count is the image count, capped at 3: 2 images give 2 columns, 5 images give 3
            // columns.
            rvPostImage.layoutManager = GridLayoutManager(
                this,
                if (postBean.img.size <= 3) postBean.img.size else 3
            )
            val adapter =
                ImageAdapter(postBean.img)
            rvPostImage.adapter = adapter
            adapter.setOnItemClickListener { _, _, position ->
                val list = ArrayList<ImageInfo>()
                postBean.img.forEach {
                    val info = ImageInfo()
                    info.thumbnailUrl = it
                    info.originUrl = it
                    list.add(info)
                }
                BigImageUtil.initMultiConfig(this, list, position)
            }
        }

        // These five click handlers open the same profile. They read the toUserId field when
        // clicked, not when the listener is set up.
        ivAvatar.setOnClickListener {
            gotoUserCenterActivity(
                toUserId, postBean.user_info.name,
                postBean.user_info.avatar, postBean.user_info.sex,
                postBean.user_info.tags, postBean.user_info.highschool
            )
        }

        ivTopAvatar.setOnClickListener {
            gotoUserCenterActivity(
                toUserId, postBean.user_info.name,
                postBean.user_info.avatar, postBean.user_info.sex,
                postBean.user_info.tags, postBean.user_info.highschool
            )
        }

        tvName.setOnClickListener {
            gotoUserCenterActivity(
                toUserId, postBean.user_info.name,
                postBean.user_info.avatar, postBean.user_info.sex,
                postBean.user_info.tags, postBean.user_info.highschool
            )
        }

        tvTopName.setOnClickListener {
            gotoUserCenterActivity(
                toUserId, postBean.user_info.name,
                postBean.user_info.avatar, postBean.user_info.sex,
                postBean.user_info.tags, postBean.user_info.highschool
            )
        }

        tvUserStatus.setOnClickListener {
            gotoUserCenterActivity(
                toUserId, postBean.user_info.name,
                postBean.user_info.avatar, postBean.user_info.sex,
                postBean.user_info.tags, postBean.user_info.highschool
            )
        }

        // Shares a web link built from the post id, with the post content as the description.
        iv_share_post.setOnClickListener {
            ShareUtil.shareWeb(
                this,
                ShareUtil.getPostShareUrl(postBean.id),
                "哪尚学",
                postBean.content
            )
        }
    }

    private fun gotoUserCenterActivity(
        userId: String, name: String,
        avatar: String, sex: Int, sign: String, school: String
    ) {
        UserCenterActivity.start(
            this, userId, name, avatar,
            sex, sign, school
        )
    }

    /**
     * A page with fewer than 15 items ends load-more. For example, 15 items allow another page,
     * while 7 items mark the end. On page 1 the old items are cleared first, so a reload replaces
     * the list instead of appending to it.
     */
    private fun setCommentData(commentEntity: CommentEntity) {
        if (page == 1) {
            commentData.clear()
            commentAdapter.notifyDataSetChanged()
        }
        commentAdapter.addData(commentEntity.data)
        if (commentEntity.data.size < 15) {
            commentAdapter.loadMoreEnd()
        } else {
            commentAdapter.loadMoreComplete()
        }
    }

    /**
     * The API call receives topId before parentId, the reverse of this method's parameter order.
     * On success the input is cleared and comments reload from page 1, but the reply target fields
     * keep their values.
     */
    internal fun comment(
        content: String,
        toUserId: String,
        parentId: Int = 0,
        topId: Int = 0
    ) {
        showLoading()
        RetrofitHelper.getCommunityApi()
            .comment(communityId, postId, content, toUserId, topId, parentId)
            .subscribeOn(Schedulers.io())
            .compose(this.bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                hideLoading()
                page = 1
                etContent.setText("")
                getCommentData()
                EventBus.getDefault().post(CommunityEvent.RefreshPostListEvent())
            }, {
                hideLoading()
                CommonUtils.toast(this, it.message)
            })
    }

    /**
     * Takes the same success path as comment, including clearing any text being typed.
     */
    internal fun delMyComment(commentId: String) {
        showLoading()
        RetrofitHelper.getCommunityApi().delComment(commentId)
            .subscribeOn(Schedulers.io())
            .compose(this.bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                hideLoading()
                page = 1
                etContent.setText("")
                getCommentData()
                EventBus.getDefault().post(CommunityEvent.RefreshPostListEvent())
            }, {
                hideLoading()
                CommonUtils.toast(this, it.message)
            })
    }

    /**
     * On success, posts both the post list and community refresh events before closing the screen.
     */
    private fun delPost(postId: String) {
        showLoading()
        RetrofitHelper.getCommunityApi().delPost(postId)
            .subscribeOn(Schedulers.io())
            .compose(this.bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                hideLoading()
                EventBus.getDefault().post(CommunityEvent.RefreshPostListEvent())
                EventBus.getDefault().post(CommunityEvent.RefreshCommunityEvent())
                finish()
            }, {
                hideLoading()
                CommonUtils.toast(this, it.message)
            })
    }

    /**
     * start passes the ids as extras under these keys, and initView reads them back, so both keys
     * must stay in step.
     */
    companion object {
        const val POST_ID = "POST_ID"
        const val COMMUNITY_ID = "COMMUNITY_ID"

        fun start(context: Context, postId: String, communityId: String) {
            context.startActivity<PostDetailActivity>(
                POST_ID to postId,
                COMMUNITY_ID to communityId
            )
        }
    }

}
