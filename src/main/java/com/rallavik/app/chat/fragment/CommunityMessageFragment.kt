/*
 * One fragment class serves two tabs, picked by a type stored in its arguments. The message tab
 * loads community notifications from the server page by page; the private tab shows local chat
 * conversations from JMessageClient. newInstance stores the type, and initData reads it, attaches
 * one of the two adapters and wires its listeners. Message rows go through getMessageList and
 * setMessageData, and tapping an unread row goes through setCommunityMessageAsRead before the post
 * opens. The private list is rebuilt by getPrivateMessageList at start-up and again on each
 * red-dot event.
 */
package com.rallavik.app.chat.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo

import com.rallavik.app.chat.R
import com.rallavik.app.chat.activity.ChatActivity
import com.rallavik.app.chat.activity.CommunityMessageActivity
import com.rallavik.app.chat.adapter.CommunityMessageAdapter
import com.rallavik.app.chat.adapter.CommunityPrivateMessageAdapter
import com.rallavik.app.chat.entity.MsgEvent
import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.dialogs.CancelOrOkDialog
import com.rallavik.app.common.entity.RedDotEvent
import com.rallavik.app.common.entity.community.CommunityMessageEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_community_message.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityMessageFragment : BaseFragment() {

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_community_message
    }

    /**
     * Replaced in initData; TYPE_MESSAGE gives the message tab and any other value gives the
     * private tab.
     */
    private var type = 1
    /**
     * One-based page counter shared by the load-more listener and the failure handler in
     * getMessageList.
     */
    private var page = 1
    private val messageList = arrayListOf<CommunityMessageEntity.DataBean>()
    /**
     * The adapter wraps messageList, so addData appends to the same list that setMessageData
     * checks afterwards.
     */
    private val communityMessageAdapter = CommunityMessageAdapter(messageList)


    override fun initData(savedInstanceState: Bundle?) {
        // Needs the arguments set by newInstance; a fragment built any other way throws here.
        type = arguments!!.getInt(FRAGMENT_TYPE)

        view!!.rvCommunityMessage.layoutManager = LinearLayoutManager(activity)
        if (type == TYPE_MESSAGE) {
            view!!.rvCommunityMessage.adapter = communityMessageAdapter
            //获取消息列表
            getMessageList()
            // page is raised before the request, so getMessageList always asks for the next page.
            communityMessageAdapter.setOnLoadMoreListener({
                page++
                getMessageList()
            }, view!!.rvCommunityMessage)

            communityMessageAdapter.setOnItemClickListener { _, _, position ->
                val it = messageList[position]
                // Read rows open the post at once; unread rows are first marked read on the
                // server, and the post opens only if that call succeeds.
                if (it.read == 1) {
                    RouterService.communityRouter.startPostDetailActivity(activity, messageList[position].topic_id.toString(), messageList[position].topic_post_id.toString())
                } else {
                    setCommunityMessageAsRead(it.id.toString(), messageList[position].topic_id.toString(), messageList[position].topic_post_id.toString(), position)
                }

            }
        } else {
            // Reached for every type other than TYPE_MESSAGE, including TYPE_MESSAGE_PRIVATE.
            view!!.rvCommunityMessage.adapter = communityPrivateMessageAdapter

            //空白视图
            val emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, view!!.rvCommunityMessage, false)
            emptyView.findViewById<TextView>(R.id.tvContent).text = "暂无消息"
            communityPrivateMessageAdapter.setEmptyView(emptyView)
            //获取私聊列表
            getPrivateMessageList()

            communityPrivateMessageAdapter.setOnItemClickListener { adapter, _, position ->
                val username = privateMessageList[position].targetId
                val title = privateMessageList[position].title
                ChatActivity.start(activity, username, title, "private")
            }

            communityPrivateMessageAdapter.setOnItemLongClickListener { adapter, view, position ->

                CancelOrOkDialog(activity, "确定删除该对话？").apply {
                    setOnOKClickListener(object : CancelOrOkDialog.IClickListener {
                        override fun onOkClickListener() {
                            // Assumes a single conversation whose target is a UserInfo, because
                            // deletion is by user name.
                            val targetInfo = privateMessageList[position].targetInfo as UserInfo
                            JMessageClient.deleteSingleConversation(targetInfo.userName)
                            communityPrivateMessageAdapter.remove(position)
                        }
                    })
                }.show()
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }


    private fun getMessageList() {
        // The full-screen loading state is shown only for the first page; later pages use the
        // adapter's load-more footer.
        if (page == 1) {
            view!!.statusView.showLoading()
        }

        RetrofitHelper.getCommunityApi().getCommunityMessage(page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (page == 1) {
                        view!!.statusView.showContent()
                    }
                    setMessageData(it.data)
                }, {
                    if (page == 1) {
                        view!!.statusView.showError()
                    } else {
                        // Undoes the earlier increment. For example, if page 2 fails, page goes
                        // back to 1, and the next load-more asks for page 2 again.
                        page--
                        communityMessageAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(activity, it.message)
                })
    }

    private fun setMessageData(commMessageList: MutableList<CommunityMessageEntity.DataBean>) {
        communityMessageAdapter.addData(commMessageList)
        // This is tested after appending, so the empty view appears only when the list is still
        // empty. A full page of 15 keeps load-more open; a page of 7, or an empty later page, ends
        // it.
        if (messageList.isEmpty()) {
            view!!.statusView.showEmpty()
        } else if (commMessageList.size < 15) {
            communityMessageAdapter.loadMoreEnd()
        } else {
            communityMessageAdapter.loadMoreComplete()
        }
    }

    /**
     * 已读消息
     */
    private fun setCommunityMessageAsRead(communityMessageId: String, communityId: String, postId: String, position: Int) {
        // The progress indicator stays up until either the success or the error callback hides it.
        showLoading()
        RetrofitHelper.getCommunityApi().setCommunityMessageAsReaded(communityMessageId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    (activity as CommunityMessageActivity).setUnReadMsgCountChange(true)
                    // Posted as sticky, so subscribers that register later still receive the
                    // latest refresh event.
                    EventBus.getDefault().postSticky(MsgEvent.RefreshCommunityUnReadMsgCountEvent())
                    // Updating the local flag means the next tap on this row opens the post
                    // without another request.
                    messageList[position].read = 1
                    communityMessageAdapter.notifyItemChanged(position)
                    RouterService.communityRouter.startPostDetailActivity(activity, communityId, postId)
                }, {
                    hideLoading()
                    CommonUtils.toast(activity, it.message)
                })
    }

    /**
     * Backing list for the private-chat adapter.
     */
    internal val privateMessageList = ArrayList<Conversation>()
    internal val communityPrivateMessageAdapter = CommunityPrivateMessageAdapter(privateMessageList)

    /**
     * 获取私聊会话列表
     */
    private fun getPrivateMessageList() {
        val conversationList = ArrayList<Conversation>()
        val list = JMessageClient.getConversationList()
        for (conversation in list) {
            val message = conversation.latestMessage
            // Keeps only conversations whose latest message carries the extra messageType
            // "private". Conversations with no latest message are skipped.
            if (message != null && message.content.getStringExtra("messageType") == "private") {
                conversationList.add(conversation)
            }
        }
        // Clearing before addData makes each call a full rebuild, so repeated refreshes never
        // duplicate rows.
        privateMessageList.clear()
        communityPrivateMessageAdapter.notifyDataSetChanged()
        communityPrivateMessageAdapter.addData(conversationList)
    }


    //监听刷新未读消息红点事件
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshMerchantMsgCount(event: RedDotEvent.RefreshMineRedDotEvent) {
        // Runs on the main thread and rebuilds the private list whichever tab this fragment shows.
        getPrivateMessageList()
    }


    override fun initView(view: View) {
    }

    companion object {
        const val TYPE_MESSAGE = 1
        const val TYPE_MESSAGE_PRIVATE = 2
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"

        /**
         * This factory is the only shown way to give the fragment the arguments that initData
         * requires.
         */
        fun newInstance(fragmentType: Int): CommunityMessageFragment {
            val fragment = CommunityMessageFragment()
            val args = Bundle()
            args.putInt(FRAGMENT_TYPE, fragmentType)
            fragment.arguments = args
            return fragment
        }
    }
}
