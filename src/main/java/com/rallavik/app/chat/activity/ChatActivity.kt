/*
 * Runs a one-to-one chat screen over a JMessage single conversation. initView reads the target id,
 * app key, title and chat type from the launching Intent, finds or creates the conversation, and
 * wires the message list, the emoticon keyboard bar and the finish and rating buttons. Every
 * outgoing text, image or custom message is created on mConv, tagged with a messageType extra
 * equal to type, sent through JMessageClient and shown through ChattingListAdapter. Custom
 * messages that carry a finish value drive the end-of-chat flow: initView checks the newest stored
 * message once, and the sticky EventBus subscriber getNewMsg handles incoming ones after isInit is
 * set. onResume enters the conversation and onPause exits it.
 */
package com.rallavik.app.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.ImageView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.ConversationType
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.android.api.options.MessageSendingOptions
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.rallavik.app.chat.R
import com.rallavik.app.chat.adapter.ChattingListAdapter
import com.rallavik.app.chat.adapter.SimpleAppsGridView
import com.rallavik.app.chat.entity.ChatEvent
import com.rallavik.app.chat.entity.EmoticonEntity
import com.rallavik.app.chat.utils.Constants
import com.rallavik.app.chat.utils.EmoticonClickListener
import com.rallavik.app.chat.utils.EmoticonsKeyboardUtils
import com.rallavik.app.chat.utils.SimpleCommonUtils
import com.rallavik.app.chat.utils.ToastUtil
import com.rallavik.app.chat.widget.DropDownListView
import com.rallavik.app.chat.widget.EmoticonsEditText
import com.rallavik.app.chat.widget.FuncLayout
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.dialogs.CancelOrOkDialog
import com.rallavik.app.common.entity.RedDotEvent
import com.rallavik.app.common.entity.event.RefreshSpecialistDetailEvent
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.PictureSelectorConfig
import com.rallavik.app.common.utils.UserUtils
import com.sj.emoji.EmojiBean
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_chat.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Implements View.OnClickListener for the return button only, and
 * FuncLayout.OnFuncKeyBoardListener so the list scrolls to the bottom when the function panel
 * opens.
 */
class ChatActivity : BaseActivity(), View.OnClickListener, FuncLayout.OnFuncKeyBoardListener {

    /**
     * Set in initView only when the target id is non-empty; most later uses dereference it with
     * !!, so those paths expect initView to have found or created it.
     */
    private var mConv: Conversation? = null
    /**
     * When true, the next text send creates an at-all message and the flag is cleared in the same
     * step.
     */
    private var mAtAll = false
    private var mUnreadMsgCnt: Int = 0
    /**
     * Checked together with the sender name in getNewMsg before a plain message is appended.
     */
    private var mIsSingle: Boolean = true
    /**
     * Passed as the mention list for text messages and emptied after every send, along with
     * forDel.
     */
    private var mAtList: ArrayList<UserInfo>? = ArrayList()
    /**
     * Doubles as the peer's user name: compared with sender names in getNewMsg and split on
     * jmessage_specialist_ to get the id sent to the server.
     */
    private var mTargetId: String = ""
    private var mTargetAppKey: String = ""
    private var mTitle: String = ""
    private val mUIHandler = UIHandler(this)
    /**
     * Only dismissSoftInput reads or resets it; while it is false, hiding the keyboard is skipped.
     */
    private var mShowSoftInput = false
    private var mImm: InputMethodManager? = null
    /**
     * Set once a rating has been sent in accessFinish; the rating click handler then returns
     * early, so the rating screen is not opened twice.
     */
    private var isAccessed = false
    /**
     * Assigned in initView when the target id is non-empty; every other use expects that
     * assignment to have happened.
     */
    private lateinit var mChatAdapter: ChattingListAdapter
    private val forDel = arrayListOf<UserInfo>()
    /**
     * One of the TYPE_ constants, taken from the Intent; it is written as the messageType extra on
     * each message sent here and stored as the conversation extra when that is empty.
     */
    private var type = TYPE_PRIVATE
    /**
     * Gates getNewMsg: that subscriber is sticky, so a queued event could otherwise be delivered
     * before the views and adapter exist.
     */
    private var isInit = false


    companion object {
        /**
         * The only what-code UIHandler acts on; it is posted with a one-second delay when the list
         * is pulled down.
         */
        const val REFRESH_LAST_PAGE = 4131
        const val TARGET_ID = "TARGET_ID"
        const val TARGET_APP_KEY = "TARGET_APP_KEY"
        const val TARGET_TITLE = "TARGET_TITLE"
        const val TARGET_TYPE = "TARGET_TYPE"
        const val TYPE_PRIVATE = "private"//普通用户聊天
        const val TYPE_SPECIAL = "special"//专家聊天
        const val TYPE_MERCHANT = "merchant"//店铺支持聊天

        /**
         * Always passes all four extras; an empty targetAppKey makes initView use the lookups that
         * take no app key.
         */
        fun start(context: Context, targetId: String, title: String, type: String, targetAppKey: String = "") {
            context.startActivity<ChatActivity>(
                    TARGET_ID to targetId,
                    TARGET_APP_KEY to targetAppKey,
                    TARGET_TITLE to title,
                    TARGET_TYPE to type
            )
        }
    }

    /**
     * 1、基础设置聊天模块
     * 2、获取传递过来的targetId
     */
    override fun initView(savedInstanceState: Bundle?) {
        // The chat view is set up first so its return button reaches onClick.
        chat_view.initModule()
        chat_view.setListeners(this)

        //初始化表情键盘
        SimpleCommonUtils.initEmoticonsEditText(ek_bar.etChat)
        //获取传递过来的targetId
        mTargetId = intent.getStringExtra(TARGET_ID)
        // All four extras are expected to be present and non-null, as start always supplies them.
        mTargetAppKey = intent.getStringExtra(TARGET_APP_KEY)
        mTitle = intent.getStringExtra(TARGET_TITLE)
        type = intent.getStringExtra(TARGET_TYPE)

        //设置用户主动结束聊天
        if (type == TYPE_SPECIAL) {
            // Only the special type shows the finish button at once; other types can show it later
            // through finish value 4.
            tvChatFinish.visibility = View.VISIBLE
        }

        mImm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Sets up the status bar, the keyboard bar and the send handlers; those handlers read
        // mConv only when clicked, after it has been set below.
        initEmoticonsKeyBoardBar()
        if (!TextUtils.isEmpty(mTargetId)) {
            mIsSingle = true
            chat_view.setChatTitle(mTitle)
            // With an app key the lookup is scoped to that application; an empty key uses the
            // lookup without one.
            mConv = if (mTargetAppKey.isNullOrEmpty()) {
                JMessageClient.getSingleConversation(mTargetId)
            } else {
                JMessageClient.getSingleConversation(mTargetId, mTargetAppKey)
            }
            // Looks up first and creates only on a miss, so reopening the screen reuses the stored
            // history.
            if (mConv == null) {
                mConv = if (mTargetAppKey.isNullOrEmpty()) {
                    Conversation.createSingleConversation(mTargetId)
                } else {
                    Conversation.createSingleConversation(mTargetId, mTargetAppKey)
                }
            }
            //填充聊天类型
            mConv?.let {
                // Writes the chat type only when the conversation has no extra yet, so an existing
                // type is never overwritten.
                if (it.extra == null || it.extra.isEmpty()) {
                    it.updateConversationExtra(type)
                }
            }

            // Long presses on message content are received but ignored.
            mChatAdapter = ChattingListAdapter(this, mConv, object : ChattingListAdapter.ContentLongClickListener() {
                override fun onContentLongClick(position: Int, view: View) {
                }
            })


            //判断请求结束聊天 finish = 1
            val latestMessage: Message? = mConv!!.latestMessage
            // Restores the end-of-chat state from the newest message only; older finish messages
            // have no effect here.
            latestMessage?.let {
                if (it.contentType == ContentType.custom) {
                    val mCustomContent = it.content as CustomContent
                    val finish: String? = mCustomContent.getStringValue("finish")
                    val userName = JMessageClient.getMyInfo().userName
                    // The role is decided by substring: a name containing user takes this branch,
                    // otherwise one containing specialist takes the expert branch, and a name with
                    // neither changes nothing.
                    if (userName.contains("user")) {//如果是客户
                        when (finish) {
                            "1" -> {//结束聊天
                                if (finish == "1") {
                                    //判断是否日志消息还没有阅读
                                    val unReadMsgCount =
                                        UserUtils.getFinishUnReadCount(mTargetId).unReadMsgCount
                                    // The dialog appears only while the stored unread count for
                                    // this target is above zero; the end of initView resets that
                                    // count to 0, so each pending request prompts once.
                                    if (unReadMsgCount > 0) {
                                        CancelOrOkDialog(
                                                this@ChatActivity,
                                                "${mTitle}请求结束聊天，是否同意？"
                                        ).setOnOKClickListener(object : CancelOrOkDialog.IClickListener {
                                            override fun onOkClickListener() {
                                                //传递给服务器
                                                userFinishToServer()
                                            }
                                        }).show()
                                    }
                                }
                            }
                            "2" -> {//专家主动结束/客户确认结束 --显示结束
                                // Value 2 locks the chat: the finish button is hidden, rating is
                                // shown and the input bar is dismissed.
                                if (finish == "2") {
                                    tvChatFinish.visibility = View.GONE
                                    tvAccess.visibility = View.VISIBLE
                                    ek_bar.dismissEtChat()
                                }
                            }
                            "3" -> {//专家主动结束(通知客户去评价)
                                // Value 3 gives the same locked state as value 2 and also shows
                                // tvAccessFinish.
                                if (finish == "3") {
                                    tvChatFinish.visibility = View.GONE
                                    tvAccessFinish.visibility = View.VISIBLE
                                    //1、显示评价 2、不可继续聊天
                                    tvAccess.visibility = View.VISIBLE
                                    ek_bar.dismissEtChat()
                                }
                            }
                            "4" -> {//专家主动请求结束
                                if (finish == "4") {
                                    // Value 4 only shows the finish button again, letting this
                                    // side end the chat.
                                    tvChatFinish.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {//是专家
                        // On the expert side, values 2 and 3 produce the same locked view, and
                        // values 1 and 4 change nothing.
                        if (userName.contains("specialist")) {
                            when (finish) {
                                "2" -> {//客户确认结束专家也需要结束
                                    tvChatFinish.visibility = View.GONE
                                    tvAccess.visibility = View.VISIBLE
                                    ek_bar.dismissEtChat()
                                }
                                "3" -> {//客户确认结束专家也需要结束
                                    tvChatFinish.visibility = View.GONE
                                    tvAccess.visibility = View.VISIBLE
                                    ek_bar.dismissEtChat()
                                }
                            }
                        }
                    }
                }

            }

        }

        // initListView binds mChatAdapter, so it must run after the adapter is created above.
        initListView()
        chat_view.setChatListAdapter(mChatAdapter)
        chat_view.listView.setOnDropDownListener(object : DropDownListView.OnDropDownListener {
            override fun onDropDown() {
                // A pull-down loads nothing directly: it posts REFRESH_LAST_PAGE one second later,
                // and UIHandler loads the older page and sets the list position.
                mUIHandler.sendEmptyMessageDelayed(REFRESH_LAST_PAGE, 1000)
            }
        })
        chat_view.setToBottom()
        chat_view.setConversation(mConv)
        // Set only after the views and adapter are ready; getNewMsg drops events until this point.
        isInit = true
        //1、结束当前聊天（不能再发送消息，需要显示评价）
        tvChatFinish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CancelOrOkDialog(this@ChatActivity, "是否结束聊天")
                        .setOnOKClickListener(object : CancelOrOkDialog.IClickListener {
                            override fun onOkClickListener() {
                                //自定义一条消息
                                val jMessageBean = JMessageClient.getMyInfo()
                                val map = HashMap<String, String>()
                                // An expert sends finish 1 as a request and waits for the peer to
                                // agree; anyone else ends the chat through userFinishToServer,
                                // whose success sends finish 2.
                                if (jMessageBean.userName.contains("specialist")) {
                                    map["finish"] = "1"
                                    val message = JMessageClient.createSingleCustomMessage(mTargetId, map)
                                    // The extra is set on the content before sending and repeated
                                    // on the stored message, as every send in this class does.
                                    message.content.setStringExtra("messageType", type)
                                    JMessageClient.sendMessage(message)
                                    mConv!!.updateMessageExtra(message, "messageType", type)
                                } else {
                                    //请求服务器
                                    userFinishToServer()
                                }
                            }
                        }).show()
            }

        })

        //评价
        mChatAdapter.setAccessClickListener(object : ChattingListAdapter.IAccessClickListener {
            override fun access() {
                // A rating already sent in this session blocks the rating screen from opening
                // again.
                if (isAccessed) {
                    return
                }
                //获取真实userId
                val idParts = mTargetId.split("jmessage_specialist_")
                val specialistId = if (idParts.size > 1) {
                    idParts[1]
                } else {
                    ""
                }
                AccessActivity.start(this@ChatActivity, specialistId)
            }
        })
        //清空消息不提示
        val bean = UserUtils.getFinishUnReadCount(mTargetId)
        bean.unReadMsgCount = 0
        bean.save()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_chat
    }

    /**
     * Only the chat view's return button id is handled.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.jmui_return_btn -> {
                returnBtn()
            }
        }
    }

    /**
     * 监听物理返回键
     */
    override fun onBackPressed() {
        // super.onBackPressed runs first, then returnBtn resets the unread count, exits the
        // conversation and calls finish.
        super.onBackPressed()
        returnBtn()
    }

    /**
     * 重置未读数并退出会话
     */
    private fun returnBtn() {
        mConv?.resetUnreadCount()
        dismissSoftInput()
        // Mirrors the enterSingleConversation call in onResume.
        JMessageClient.exitConversation()
        finish()
    }

    private fun dismissSoftInput() {
        // Does nothing unless mShowSoftInput is true.
        if (mShowSoftInput) {
            if (mImm != null) {
                mImm!!.hideSoftInputFromWindow(ek_bar.etChat.windowToken, 0)
                mShowSoftInput = false
            }
            try {
                // Pauses 200 ms after hiding the keyboard before returnBtn goes on to exit.
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }


    private fun initListView() {
        lv_chat.adapter = mChatAdapter
        // A touch scroll collapses the keyboard bar through ek_bar.reset; idle and fling states
        // are ignored.
        lv_chat.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                when (scrollState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                    }
                    AbsListView.OnScrollListener.SCROLL_STATE_FLING -> {
                    }
                    AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> {
                        ek_bar.reset()
                    }
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
    }

    private fun initEmoticonsKeyBoardBar() {
        // Init status bar
        immersionBar
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .init()
        // Init emoticon
        ek_bar.setAdapter(SimpleCommonUtils.getCommonAdapter(this, emoticonClickListener))
        // Registers this activity for OnFuncPop and OnFuncClose.
        ek_bar.addOnFuncKeyBoardListener(this)
        // More func
        val appsGridView = SimpleAppsGridView(this)
        ek_bar.addFuncView(appsGridView)
        // When the input box grows or shrinks, the list scrolls so the newest message stays
        // visible.
        ek_bar.etChat.setOnSizeChangedListener(object : EmoticonsEditText.OnSizeChangedListener {
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                scrollToBottom()
            }
        })
        ek_bar.btnSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val input = ek_bar.etChat.text.toString()
                scrollToBottom()
                // Empty input sends nothing, though the list has already been scrolled to the
                // bottom.
                if (input == "") {
                    return
                }
                val msg: Message
                val txtContent = TextContent(input)
                // The message kind is chosen in order: at-all first, then the mention list, then a
                // plain message.
                if (mAtAll) {
                    mAtAll = false
                    msg = mConv!!.createSendMessageAtAllMember(txtContent, null)
                } else if (mAtList != null) {
                    msg = mConv!!.createSendMessage(txtContent, mAtList, null)
                } else {
                    msg = mConv!!.createSendMessage(txtContent)
                }
                val messageSendingOptions = MessageSendingOptions()
                // Read receipts are requested for text messages only; the other sends here use
                // default options.
                messageSendingOptions.isNeedReadReceipt = true
                // The extra is written to the content after the message is created but before it
                // is sent.
                txtContent.setStringExtra("messageType", type)
                JMessageClient.sendMessage(msg, messageSendingOptions)
                mConv!!.updateMessageExtra(msg, "messageType", type)
                // The adapter gets the message at once instead of waiting for an incoming event.
                mChatAdapter.addMsgFromReceiptToList(msg)
                // Clearing the input and both lists afterwards keeps them out of the next message.
                ek_bar.etChat.setText("")
                mAtList?.apply {
                    clear()
                }
                forDel.clear()
            }
        })
        //点击发送图片
        ek_bar.findViewById<ImageView>(R.id.ivSendImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Opens the multi-image picker with a limit of 9; the chosen images come back in
                // onActivityResult.
                PictureSelectorConfig.initMultiConfig(this@ChatActivity, 9)
            }

        })
    }

    /**
     * 聊天消息处理
     * 1、自定义消息：处理结束聊天请求
     * 2、单聊消息：添加到消息列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getNewMsg(event: RedDotEvent.GetNewMsgInChatEvent) {
        if (!isInit) {
            return
        }
        val msg = event.event.message
        // Custom messages are handled only when they come from this single conversation's peer;
        // all others are dropped.
        if (msg.contentType == ContentType.custom) {
            if (msg.targetType != ConversationType.single || (msg.targetInfo as UserInfo).userName != mTargetId) {
                return
            }
            val finish: String? = (msg.content as CustomContent).getStringValue("finish")
            // Finish 1 prompts only when the peer id contains specialist; agreeing calls
            // userFinishToServer.
            if (finish == "1" && mTargetId.contains("specialist")) {
                CancelOrOkDialog(
                        this@ChatActivity,
                        "${mTitle}已发起本次咨询结束，是否同意结束本次咨询？"
                ).setOnOKClickListener(object : CancelOrOkDialog.IClickListener {
                    override fun onOkClickListener() {
                        userFinishToServer()
                    }
                }).show()
            } else if (finish == "2") {
                // Finish 2 shows a notice that cannot be cancelled, and its button closes the
                // screen.
                MaterialDialog.Builder(this)
                        .content("${mTitle}结束了本次聊天")
                        .cancelable(false)
                        .positiveText("确定")
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                this@ChatActivity.finish()
                            }
                        }).show()
            }
        } else if (msg.targetType == ConversationType.single) {
            val userInfo = msg.targetInfo as UserInfo
            val msgTargetId = userInfo.userName
            // A message whose id equals the adapter's last message only refreshes the list, so a
            // repeat delivery of the message already shown does not add a second row.
            if (mIsSingle && msgTargetId == mTargetId) {
                val message = mChatAdapter.lastMsg
                if (message != null && msg.id == message.id) {
                    mChatAdapter.notifyDataSetChanged()
                } else {
                    mChatAdapter.addMsgToList(msg)
                }
            }
        }
    }

    /**
     * 评价完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun accessFinish(event: ChatEvent.AccessEvent) {
        //重新刷新评价
        val map = HashMap<String, String>()
        // After a rating, finish 3 is sent to the peer; initView's check of the latest message
        // treats 3 as an ended chat on both sides.
        map["finish"] = "3"
        val message = JMessageClient.createSingleCustomMessage(mTargetId, map)
        message.content.setStringExtra("messageType", type)
        JMessageClient.sendMessage(message)
        mConv!!.updateMessageExtra(message, "messageType", type)
        // Whatever latestMessage returns after the send above is removed from the list.
        val latestMessage: Message? = mConv!!.latestMessage
        mChatAdapter.removeMessage(latestMessage)
        tvAccessFinish.visibility = View.VISIBLE
        //不可重复评价
        isAccessed = true
    }

    /**
     * 用户结束聊天
     */
    private fun userFinishChat() {
        // Sends finish 2, adds it to the list, and puts the screen into the same locked state that
        // initView restores for value 2.
        val map = HashMap<String, String>()
        map["finish"] = "2"
        val message = JMessageClient.createSingleCustomMessage(mTargetId, map)
        message.content.setStringExtra("messageType", type)
        JMessageClient.sendMessage(message)
        mConv!!.updateMessageExtra(message, "messageType", type)
        mChatAdapter.addMsgFromReceiptToList(message)
        //不显示结束按钮
        tvChatFinish.visibility = View.GONE
        //不能继续聊天
        ek_bar.dismissEtChat()
        //显示评价
        tvAccess.visibility = View.VISIBLE
    }


    /**
     * 用户点击结束
     * 1、通知服务器结束聊天
     * 2、向专家发送信息
     */
    fun userFinishToServer() {
        //真实的服务器id
        val idParts = mTargetId.split("jmessage_specialist_")
        val specialistId = if (idParts.size > 1) {
            idParts[1]
        } else {
            ""
        }
        // showLoading is paired with hideLoading in both the success and the error callback.
        showLoading()
        // The request runs on the io scheduler, is bound to the activity lifecycle and passes
        // through the global error handler before results reach the main thread.
        RetrofitHelper.getUserCenterApi()
                .chatFinish(specialistId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Success means the server accepted the end: finish 2 goes to the peer through
                    // userFinishChat, and RefreshSpecialistDetailEvent tells other screens to
                    // refresh.
                    hideLoading()
                    //同意结束聊天
                    userFinishChat()
                    //通知详情页刷新订单数据
                    EventBus.getDefault().post(RefreshSpecialistDetailEvent())
                }, Consumer {
                    hideLoading()
                    // On failure the chat stays open and only the error text is shown.
                    CommonUtils.toast(this@ChatActivity, it.message)
                })
    }

    /**
     * Holds the activity weakly, so a delayed REFRESH_LAST_PAGE does not keep a finished activity
     * alive; if the reference is cleared, the message does nothing.
     */
    private class UIHandler(activity: ChatActivity) : Handler() {

        private val mActivity: WeakReference<ChatActivity>

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            val activity = mActivity.get()
            activity?.apply {
                when (msg.what) {
                    REFRESH_LAST_PAGE -> {
                        // Loads the previous page into the adapter, then ends the pull-down state
                        // of the list.
                        mChatAdapter.dropDownToRefresh()
                        chat_view.listView.onDropDownComplete()
                        // When an older page existed, the list moves to the adapter's offset,
                        // placed below the header on Lollipop and later, and the adapter's start
                        // position is refreshed; otherwise it moves to the top.
                        if (mChatAdapter.isHasLastPage) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                chat_view.listView.setSelectionFromTop(mChatAdapter.offset,
                                        chat_view.listView.headerHeight)
                            } else {
                                chat_view.listView.setSelection(mChatAdapter.offset)
                            }
                            mChatAdapter.refreshStartPosition()
                        } else {
                            chat_view.listView.setSelection(0)
                        }
                        // The list is given the adapter's offset in both cases.
                        chat_view.listView.setOffset(mChatAdapter.offset)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun scrollToBottom() {
        lv_chat.requestLayout()
        // requestLayout runs first, and the selection is posted so it is applied after that layout
        // pass.
        lv_chat.post {
            lv_chat.setSelection(lv_chat.bottom)
        }
    }

    /**
     * Opening the function panel shrinks the list area, so the list scrolls to keep the newest
     * message visible.
     */
    override fun OnFuncPop(height: Int) {
        scrollToBottom()
    }

    override fun OnFuncClose() {
    }

    /**
     * 图片消息
     */
    private fun onSendImage(iconUri: String) {
        val imagePath = iconUri.substring("file://".length)
        val args = object : ImageContent.CreateImageContentCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String, imageContent: ImageContent) {
                // Response code 0 means the image content was created; a message is then made on
                // mConv and its id is passed to handleSendMsg.
                if (responseCode == 0) {
                    imageContent.setStringExtra("jiguang", "xiong")
                    if (mConv != null) {
                        val message = mConv!!.createSendMessage(imageContent)
                        handleSendMsg(message.id)
                    }
                } else {//创建出错
                    // On failure only a toast with the response message is shown, and no message
                    // is created.
                    ToastUtil.shortToast(UMSLEnvelopeBuild.mContext, responseMessage)
                }
            }
        }
        ImageContent.createImageContentAsync(File(imagePath), args)
    }

    /**
     * dispatch key event,very important!!!
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // In full-screen mode the keyboard bar sees key events first; default dispatch runs only
        // when it does not consume them.
        if (EmoticonsKeyboardUtils.isFullScreen(this))
            return ek_bar.dispatchKeyEventInFullScreen(event) || super.dispatchKeyEvent(event)
        return super.dispatchKeyEvent(event)
    }

    private val emoticonClickListener = object : EmoticonClickListener<Any> {
        override fun onEmoticonClick(o: Any?, actionType: Int, isDelBtn: Boolean) {
            // The delete key removes text from the input; any other click with a null item is
            // ignored.
            if (isDelBtn) {
                SimpleCommonUtils.delClick(ek_bar.etChat)
            } else {
                if (o == null) {
                    return
                }
                // Big-image emoticons are sent at once as image messages; all other emoticons
                // insert text at the cursor.
                if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                    if (o is EmoticonEntity) {
                        val iconUri = o.iconUri
                        onSendImage(iconUri)
                    }
                } else {
                    var content: String? = null
                    if (o is EmojiBean) {
                        content = o
                            .emoji
                    } else if (o is EmoticonEntity) {
                        content = o
                            .content
                    }
                    // An item with no text, or of neither known type, inserts nothing.
                    if (TextUtils.isEmpty(content)) {
                        return
                    }
                    // Inserts at the selection start, so text after the cursor is kept.
                    val index = ek_bar.etChat.selectionStart
                    val edit = ek_bar.etChat.text
                    edit.insert(index, content)
                }
            }
        }
    }

    private fun handleSendMsg(msgId: Int) {
        mChatAdapter.setSendMsgs(msgId)
        chat_view.setToBottom()
    }

    override fun onPause() {
        super.onPause()
        // Exiting the conversation on pause pairs with entering it in onResume.
        JMessageClient.exitConversation()
        ek_bar.reset()
        // Posted sticky, so a subscriber that registers later still receives the refresh.
        EventBus.getDefault().postSticky(RedDotEvent.RefreshMineRedDotEvent())
    }

    override fun onResume() {
        // Reads the Intent extras again; a null id skips entering the conversation, while an empty
        // app key is passed through.
        val targetId = intent.getStringExtra(TARGET_ID)
        val targetAppKey = intent.getStringExtra(TARGET_APP_KEY)
        if (targetId != null) {
            JMessageClient.enterSingleConversation(targetId, targetAppKey)
        }
        // Redraws rows that may have changed while the screen was paused.
        mChatAdapter.notifyDataSetChanged()
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled; a cancelled picker does nothing.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    // The picker's request code is the one handled for picked images; each chosen
                    // image is sent from its compressed path.
                    PictureConfig.CHOOSE_REQUEST -> {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        // Each selected image is converted on its own asynchronous callback, and
                        // each success sends one message.
                        if (selectList.size > 0) {
                            for (media: LocalMedia in selectList) {
                                val path = media.compressPath
                                ImageContent.createImageContentAsync(File(path), object : ImageContent.CreateImageContentCallback() {
                                    override fun gotResult(responseCode: Int, responseMessage: String, imageContent: ImageContent) {
                                        // A failed conversion is dropped with no message, unlike
                                        // onSendImage, which shows a toast.
                                        if (responseCode == 0) {
                                            imageContent.setStringExtra("messageType", type)
                                            val message = mConv!!.createSendMessage(imageContent)
                                            handleSendMsg(message.id)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
    }
}
