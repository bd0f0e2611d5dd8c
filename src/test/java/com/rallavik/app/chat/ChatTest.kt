/*
 * Drives the chat module's screens in Robolectric against the local backend server and the IM
 * client. Before each test, fresh snapshots the four backend tables the tests write and signs in
 * as each IM account in turn to delete its conversations. After each test, restore destroys every
 * screen built through build, newest first, and puts those snapshots back. Tests share three kinds
 * of state: the backend's tables, which are read and written under a lock on the server object;
 * the IM client, which has one signed-in user at a time; and the default EventBus, whose sticky
 * events are cleared on both sides of each test. Because only one IM user is signed in at a time,
 * each test switches users with signIn, imAs or sendAs, and messages reach a user once that user
 * is signed in again.
 */
package com.rallavik.app.chat

import com.rallavik.app.rows
import com.rallavik.app.row
import com.rallavik.app.toast
import com.rallavik.app.text
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.HeaderViewListAdapter
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.api.BasicCallback
import com.rallavik.app.common.dialogs.CancelOrOkDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.rallavik.app.TestSupport
import com.rallavik.app.chat.activity.AccessActivity
import com.rallavik.app.chat.activity.ChatActivity
import com.rallavik.app.chat.activity.CommunityMessageActivity
import com.rallavik.app.chat.adapter.ChattingListAdapter
import com.rallavik.app.chat.entity.MsgEvent
import com.rallavik.app.chat.fragment.CommunityMessageFragment
import com.rallavik.app.chat.fragment.CommunityNotificationFragment
import com.rallavik.app.chat.utils.SimpleCommonUtils
import com.rallavik.app.chat.widget.EmoticonsKeyBoardBar
import com.rallavik.app.common.entity.event.PaySuccessToWechatEvent
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.SPUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.community.activity.PostDetailActivity
import com.rallavik.app.community.activity.UserCenterActivity
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.main.view.activity.SpecialistDetailActivity
import com.rallavik.app.train.activity.CourseDetailActivity
import com.rallavik.app.usercenter.fragment.MineMvpFragment
import com.rallavik.app.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The chat module against the backend stand-in and the IM stand-in, with the stand-in's IM accounts:
 * chats with an expert, a merchant and a user, the consultation's finish exchange and evaluation, the
 * message centre (comment messages, private conversations, notifications) and WeChat Pay's result entry.
 * Two users of one device take turns (one IM user is signed in at a time); a message sent meanwhile
 * reaches the other at their next login.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Starts the server on the first call in this class loader and sets the app's backend URL
     * setting. It runs as a field initializer, so the setting is in place before any screen is
     * built.
     */
    private val backend = TestSupport.backend()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tables these tests add rows to or change. Each one is snapshotted in fresh and rebuilt
     * in restore.
     */
    private val touched = listOf("specialist_orders", "specialist_comments", "comment_messages", "topic_notifications")
    /**
     * Holds one deep copy per name in touched. restore reads it with getValue, which throws if a
     * name was never saved.
     */
    private val saved = HashMap<String, JsonArray>()
    /**
     * Every controller made by build is kept here, so that restore can destroy it. close removes a
     * screen from this list first, so it is not destroyed twice.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()
    /**
     * Every IM user these tests sign in as. Their conversations are wiped before each test.
     */
    private val imAccounts = listOf("user_1", "user_2", "user_101", "jmessage_specialist_1", "merchant_1")

    @Before
    fun fresh() {
        SPUtils.clear(app)
        // deepCopy keeps the snapshot apart from the live rows that tests and the server go on
        // changing. The lock is the same one that rowsOf and consultBought take.
        synchronized(backend) { touched.forEach { saved[it] = backend.table(it).deepCopy() } }
        // getConversationList lists only the signed-in user's conversations, so each account must
        // be signed in before its conversations can be deleted.
        imAccounts.forEach { name -> // no conversations left from another test
            imAs(name)
            JMessageClient.getConversationList().forEach { JMessageClient.deleteSingleConversation(it.targetId) }
        }
        // Tests begin with no IM user signed in. Each test then signs in the user it needs.
        JMessageClient.logout()
        // Runs the main-looper callbacks that the logins and deletions queued, so that they do not
        // land inside the test.
        idle()
        // Stops a sticky event left by the previous test from reaching screens that register in
        // this one. One example is the unread-count refresh posted by the comment-message test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @After
    fun restore() {
        // runCatching lets the remaining screens still close, and the tables still be restored, if
        // one destroy throws.
        opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        // The backend's own JsonArray is emptied and refilled in place instead of being replaced.
        // Rows added during the test, such as consultBought's order, are dropped, and edited rows
        // go back to their saved copies.
        synchronized(backend) {
            touched.forEach { name ->
                val table = backend.table(name)
                while (table.size() > 0) table.remove(0)
                table.addAll(saved.getValue(name))
            }
        }
        // Clears the sticky events this test posted, for example the unread-count refresh checked
        // in commentMessagesAreMarkedReadAndOpenTheirPost.
        EventBus.getDefault().removeAllStickyEvents()
    }

    // ------------------------------------------------------------------ helpers

    private fun signIn(mobile: String, password: String = "123456") = TestSupport.signIn(mobile, password, im = true)

    /** Signs [name] into the IM service (user name as password) */
    private fun imAs(name: String) {
        // Starts at -1, so the wait below holds until the callback has run. Any result code other
        // than 0 is never accepted, so a failed login ends in waitUntil's timeout error.
        var code = -1
        JMessageClient.login(name, name, object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?) {
                code = responseCode
            }
        })
        // Runs the main looper while waiting, so the callback can run if it is posted there.
        TestSupport.waitUntil { code == 0 }
    }

    /**
     * Lets the main looper run 50 ms of its clock. Posted layout and adapter updates then take
     * effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * A bare activity that is only used to start other screens. It is not put in opened, so
     * restore does not destroy it.
     */
    private fun host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** Builds the screen of [type] that the app has just started. */
    private fun <T : Activity> next(type: Class<T>): T = build(type, TestSupport.started(type))

    /**
     * setup takes the screen through create, start and resume.
     */
    private fun <T : Activity> build(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    /** The main screen: the app's receiver of the IM events. */
    private fun mainScreen() = build(MainActivity::class.java, Intent(app, MainActivity::class.java))

    /** The chat that [start] opens through the chat router from a bare screen. */
    private fun chat(start: (Activity) -> Unit): ChatActivity {
        // The started ChatActivity intent is found through TestSupport.started, which consumes the
        // app's started-activity queue until it reaches an intent for that class.
        start(host())
        return next(ChatActivity::class.java)
    }

    /**
     * The chat's ListView wraps its adapter in a HeaderViewListAdapter because the list has a
     * header. Unwrapping it gives positions that count messages only.
     */
    private fun ChatActivity.list() = (findViewById<ViewGroup>(R.id.lv_chat) as android.widget.ListView).adapter
        .let { (it as HeaderViewListAdapter).wrappedAdapter as ChattingListAdapter }

    /**
     * Lists the messages in the order the adapter shows them, oldest first.
     */
    private fun ChatActivity.messages() = list().let { a -> (0 until a.count).map { a.getItem(it) } }

    /**
     * Text messages give their text. Any other message is rendered by finishOf, so a custom
     * message with finish 2 reads "finish=2".
     */
    private fun ChatActivity.texts() = messages().map { (it.content as? TextContent)?.text ?: finishOf(it) }

    private fun ChatActivity.bar() = findViewById<EmoticonsKeyBoardBar>(R.id.ek_bar)

    /**
     * Fills the keyboard bar's input and taps its send button, as a user would.
     */
    private fun ChatActivity.send(text: String) {
        bar().etChat.setText(text)
        bar().btnSend.performClick()
    }

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Returns, in this order: the finish button, the ended marker, the evaluated marker and the
     * input row. For example, [true, false, false, true] is a consult in progress, and [false,
     * true, true, false] is one ended and evaluated.
     */
    private fun ChatActivity.state() = listOf(R.id.tvChatFinish, R.id.tvAccess, R.id.tvAccessFinish, R.id.chat_keyboard_input_row).map { shown(it) }

    /** The row view of the chat's message [position] */
    private fun ChatActivity.row(position: Int): View = list().getView(position, null, findViewById(R.id.lv_chat))

    /**
     * A custom message with finish "1" gives "finish=1". A message that is neither text nor custom
     * gives "finish=null".
     */
    private fun finishOf(m: Message) = "finish=" + (m.content as? CustomContent)?.getStringValue("finish")

    /** The conversation [owner] has with [target], as the IM service keeps it. */
    private fun conversation(owner: String, target: String): Conversation? =
        cn.zensaro.biz.conversation2.ConversationImpl.getSingle(owner, target)

    /**
     * The same mapping as the chat's texts(), applied to every message the conversation holds.
     */
    private fun texts(c: Conversation) = c.allMessage.map { (it.content as? TextContent)?.text ?: finishOf(it) }

    /** [from] (signed in to the IM for it) sends [texts] to [to]. */
    private fun sendAs(from: String, to: String, texts: List<String>) {
        // Signing in as the sender signs out whoever was signed in. Callers sign the receiver in
        // again with imAs or signIn before checking the receiver's screens.
        imAs(from)
        val c = Conversation.createSingleConversation(to)
        texts.forEach { t ->
            val m = c.createSendMessage(TextContent(t))
            // Marks each message as private. The expert chat's own messages carry "special"
            // instead, which is checked after the first chat test.
            m.content.setStringExtra("messageType", "private")
            JMessageClient.sendMessage(m)
        }
    }

    /** The message of the confirm dialog showing, if one is. */
    private fun prompt(): String? = (ShadowDialog.getLatestDialog() as? CancelOrOkDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.tvCancelOrOkMessage)?.text?.toString()

    /** The confirm dialog showing [message], OK'd. */
    private fun confirm(message: String) {
        // Waits up to 5 s because some prompts come from an incoming IM message rather than from
        // the tap itself.
        TestSupport.waitUntil(5_000) { prompt() != null }
        assertEquals(message, prompt())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancelOrOkOk).performClick()
    }

    /** Closes [screen] as the system does once it is left. */
    private fun close(screen: Activity) {
        // first throws if the screen was not built through build.
        val controller = opened.first { it.get() === screen }
        opened.remove(controller)
        // Takes the screen through pause, stop and destroy, so its teardown runs as it would once
        // the screen is left.
        controller.pause().stop().destroy()
    }

    private fun View.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The list is new, but its JsonObjects are the server's live rows. A later read of one of
     * them, such as message["read"], sees the server's updates.
     */
    private fun rowsOf(table: String, match: (JsonObject) -> Boolean): List<JsonObject> = synchronized(backend) {
        backend.table(table).map { it.asJsonObject }.filter(match)
    }

    /** User 1 has bought a consultation with expert 1 (paid, in progress). */
    private fun consultBought() = synchronized(backend) {
        // Copies order row 1 with a fresh id and expert 1. The live row is returned, so tests can
        // watch its status change from 1 to 2 as the app calls the server.
        val row = backend.byId("specialist_orders", 1).deepCopy()
        row.addProperty("id", backend.nextId("specialist_orders"))
        row.addProperty("specialist_id", 1)
        backend.table("specialist_orders").add(row)
        row
    }

    /**
     * Opens the chat the way the expert-consultation entry does, with the IM target and the title
     * shown in the toolbar.
     */
    private fun expertChat(target: String, title: String) =
        chat { RouterService.chatRouter.startChatActivityFromSpecialist(it, target, title) }

    /** The message centre opened from the mine tab's "my messages" row (private conversations) or its community messages row. */
    private fun myMessages(row: Int = R.id.mine_item_message): CommunityMessageActivity {
        // Adds the mine tab to a bare host with commitNow, so its rows exist at once. A tap on a
        // row then starts the message centre through the chat router.
        val host = host()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineMvpFragment.newInstance()).commitNow()
        host.findViewById<View>(row).performClick()
        return next(CommunityMessageActivity::class.java)
    }

    /**
     * single fails unless exactly one CommunityMessageFragment is attached.
     */
    private fun CommunityMessageActivity.messageList() =
        supportFragmentManager.fragments.filterIsInstance<CommunityMessageFragment>().single().view!!.findViewById<RecyclerView>(R.id.rvCommunityMessage)

    /** The notifications, after tapping their tab. */
    private fun CommunityMessageActivity.notifications(): RecyclerView {
        ((findViewById<ViewGroup>(R.id.community_message_tabs)).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Child 0 of the tab layout holds the tab views, and its child 1 is the second tab. After
        // idle runs, the pager should show page 1.
        idle()
        assertEquals(1, findViewById<ViewPager>(R.id.community_message_pager).currentItem)
        return supportFragmentManager.fragments.filterIsInstance<CommunityNotificationFragment>().single().view!!
            .findViewById(R.id.rvCommunityNotification)
    }

    /**
     * Reads the next PostDetailActivity intent the app starts and checks which community and which
     * post it opens.
     */
    private fun postOpened(communityId: String, postId: String) {
        val post = TestSupport.started(PostDetailActivity::class.java)
        assertEquals(communityId to postId, post.getStringExtra(PostDetailActivity.COMMUNITY_ID) to post.getStringExtra(PostDetailActivity.POST_ID))
    }

    /** A pull down on the chat's list, from its top. */
    private fun ChatActivity.pullDown() {
        val list = findViewById<View>(R.id.lv_chat)
        // setSelection(0) brings the first message into view. Scrolling by -200 then pulls the
        // list's header in, which the firstVisiblePosition check confirms.
        idle()
        (list as android.widget.ListView).setSelection(0) // to the top (its first message), then its header in view
        idle()
        list.scrollListBy(-200)
        idle()
        assertEquals(0, list.firstVisiblePosition)
        // A drag from y 5 to y 400 (395 px) is sent as a down event and then an up event 50 ms
        // later. After that, 1100 ms of looper time lets the refresh load and show the older page.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 5f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 400f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    // ------------------------------------------------------------------ chats

    @Test
    fun aBoughtConsultOpensTheExpertsChatWhichSendsTextAndEmoji() {
        // The order must exist before sign-in, so that the detail screen finds the paid consult
        // and labels its button as consulting.
        consultBought()
        signIn("13800000001")
        SpecialistDetailActivity.startActivity(host(), 1)
        val detail = next(SpecialistDetailActivity::class.java)
        val consult = detail.findViewById<TextView>(R.id.btn_specialist_consult)
        // The button's label changes only after the detail and order data have come in. Clicking
        // it earlier would not start the chat.
        TestSupport.waitUntil { consult.text.toString() == "咨询中" }
        consult.performClick()
        val chat = next(ChatActivity::class.java)
        assertEquals(listOf("jmessage_specialist_1", "王志远", "special"),
            listOf(ChatActivity.TARGET_ID, ChatActivity.TARGET_TITLE, ChatActivity.TARGET_TYPE).map { chat.intent.getStringExtra(it) })
        assertEquals("王志远", chat.findViewById<TextView>(R.id.jmui_title).text.toString())
        // A consult in progress shows the finish button and the input row.
        assertEquals(listOf(true, false, false, true), chat.state())

        chat.send("老师好")
        chat.bar().etChat.setText("谢谢")
        // Puts the cursor after the two typed characters, so that the picked emoji is appended at
        // the end of the text.
        chat.bar().etChat.setSelection(2) // typed: the cursor after the text
        chat.findViewById<View>(R.id.chat_keyboard_iv_emoticon).performClick()
        // A breadth-first walk of the keyboard bar. Each level is the children of the previous
        // level's ViewGroups, and the walk stops at the first empty level. Exactly one GridView
        // must be found: the emoji page.
        val grid = generateSequence(listOf<View>(chat.bar())) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<GridView>().single()
        grid.adapter.getView(0, null, grid).performClick()
        val emoji = SimpleCommonUtils.emojis[0].emoji
        assertEquals("谢谢$emoji", chat.bar().etChat.text.toString())
        // The emoji is shown as exactly one ImageSpan over the input text.
        assertEquals(1, chat.bar().etChat.text.getSpans(0, chat.bar().etChat.length(), ImageSpan::class.java).size)
        chat.bar().btnSend.performClick()
        assertEquals(listOf("老师好", "谢谢$emoji"), chat.texts())
        // Sending clears the input.
        assertEquals("", chat.bar().etChat.text.toString())

        val expertSide = conversation("jmessage_specialist_1", "user_1")!!
        assertEquals(listOf("老师好", "谢谢$emoji"), texts(expertSide))
        // The expert has not opened the chat, so both messages still count as unread on the
        // expert's side.
        assertEquals(listOf("special", "special"), expertSide.allMessage.map { it.content.getStringExtra("messageType") })
        assertEquals(2, expertSide.unReadMsgCnt)
    }

    @Test
    fun aCourseConsultOpensTheMerchantsChatAndTheirReplyArrives() {
        // Signing in passes im = true, so this also signs user 1 into the IM. The main screen is
        // built so the app has its receiver of IM events.
        signIn("13800000001")
        mainScreen()
        CourseDetailActivity.startActivity(host(), 1)
        val detail = next(CourseDetailActivity::class.java)
        // The consult row is tapped only after the course name is filled in, which shows that the
        // course detail has loaded.
        TestSupport.waitUntil { detail.findViewById<TextView>(R.id.tv_course_detail_name).text.isNotEmpty() }
        detail.findViewById<View>(R.id.ll_course_detail_consult).performClick()
        val chat = next(ChatActivity::class.java)
        assertEquals(listOf("merchant_1", "启航教育培训中心", "merchant"),
            listOf(ChatActivity.TARGET_ID, ChatActivity.TARGET_TITLE, ChatActivity.TARGET_TYPE).map { chat.intent.getStringExtra(it) })
        // A merchant chat has no finish button. Only the input row shows.
        assertEquals(listOf(false, false, false, true), chat.state())
        chat.send("请问周末有课吗")

        // After this call the merchant is the IM user, so user 1 receives the reply only once
        // signed in again on the next line.
        sendAs("merchant_1", "user_1", listOf("周六上午有一个班"))
        assertEquals(listOf("请问周末有课吗", "周六上午有一个班"), texts(conversation("merchant_1", "user_1")!!))
        imAs("user_1") // back on this device: the reply arrives in the open chat
        TestSupport.waitUntil { chat.texts() == listOf("请问周末有课吗", "周六上午有一个班") }
        chat.send("好的，我报名")
        // Closing and reopening checks that the stored history is shown, each message once and in
        // the order sent.
        close(chat)
        detail.findViewById<View>(R.id.ll_course_detail_consult).performClick() // reopened: the history once
        assertEquals(listOf("请问周末有课吗", "周六上午有一个班", "好的，我报名"), next(ChatActivity::class.java).texts())
    }

    @Test
    fun aUsersPageOpensAPrivateChatWhoseMessageIsReadWithAReceipt() {
        signIn("13800000001")
        UserCenterActivity.start(host(), "2", "李思雨", "", 0, "", null)
        val page = next(UserCenterActivity::class.java)
        // The toolbar's right-hand button on a user's page starts the private chat with that user.
        page.findViewById<MyToolBar>(R.id.toolbarUser).tvRight.performClick()
        val chat = next(ChatActivity::class.java)
        assertEquals(listOf("user_2", "李思雨", "private"),
            listOf(ChatActivity.TARGET_ID, ChatActivity.TARGET_TITLE, ChatActivity.TARGET_TYPE).map { chat.intent.getStringExtra(it) })
        chat.send("你好，想请教数学")
        val sent = chat.messages().single()
        // The sent message has one receipt outstanding until the receiver reads it.
        assertEquals(1, sent.unreceiptCnt)

        // Signs user 2 in on the same device, with the IM login, so user 1 is signed out of the
        // IM.
        signIn("13800000002", "654321")
        val theirs = myMessages().messageList()
        TestSupport.waitUntil { theirs.rows<Conversation>().size == 1 }
        val row = theirs.row(0)
        // The row shows the latest message and an unread count of 1.
        assertEquals(listOf("你好，想请教数学", "1"), listOf(R.id.community_private_message_item_content, R.id.community_private_message_item_unread).map { row.text(it) })
        row.performClick()
        val reading = next(ChatActivity::class.java)
        assertEquals(listOf("你好，想请教数学"), reading.texts())
        // Opening the chat does not send the receipt yet. Leaving it through the return button
        // does, as the check after the tap shows.
        assertEquals(1, sent.unreceiptCnt)
        reading.findViewById<View>(R.id.jmui_return_btn).performClick()
        assertTrue(reading.isFinishing)
        assertEquals(0, sent.unreceiptCnt)
    }

    @Test
    fun theHistoryLoadsOlderPagesOnPullDownUntilTheFirstMessage() {
        // Of 40 messages, the first page shows the last 18, numbers 23 to 40. The first pull adds
        // the 18 before those (5 to 22). The second pull adds the 4 that remain (1 to 4) and sets
        // isHasLastPage.
        sendAs("user_2", "user_1", (1..40).map { "第${it}条" })
        signIn("13800000001")
        val chat = chat { RouterService.chatRouter.startChatActivityFromPrivate(it, "user_2", "李思雨") }
        assertEquals((23..40).map { "第${it}条" }, chat.texts())
        chat.pullDown()
        assertEquals((5..40).map { "第${it}条" }, chat.texts())
        chat.pullDown()
        assertEquals((1..40).map { "第${it}条" }, chat.texts())
        assertTrue(chat.list().isHasLastPage)
    }

    @Test
    fun aPickedImageIsSentToTheOtherUser() {
        signIn("13800000001")
        val chat = chat { RouterService.chatRouter.startChatActivityFromPrivate(it, "user_2", "李思雨") }
        // The more panel holds the image button. The picker is started with ACTION_GET_CONTENT and
        // request code 188, and the result is later returned under that code.
        chat.findViewById<View>(R.id.chat_keyboard_iv_more).performClick()
        chat.findViewById<View>(R.id.ivSendImage).performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to 188, request.intent.action to request.requestCode)
        val file = File(app.cacheDir, "picked.png")
        // A 40 by 30 PNG in the cache directory is handed back as the picked content's URI.
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The image message shows up in the chat's list once it has been sent.
        TestSupport.waitUntil { chat.messages().size == 1 }
        assertTrue(chat.messages().single().content is ImageContent)
        assertTrue(chat.row(0).isShown(R.id.chatting_list_item_image))
        val theirs = conversation("user_2", "user_1")!!
        // The receiver's conversation shows the image placeholder as its latest text, and the
        // received image's local file is not empty.
        assertEquals("[图片]", theirs.latestText)
        val received = theirs.latestMessage.content as ImageContent
        assertTrue(File(received.localPath).length() > 0)
        // Signing in as the receiver checks that the conversation list uses the same placeholder
        // for its row.
        signIn("13800000002", "654321") // the receiver's private conversations list it
        val theirList = myMessages().messageList()
        assertEquals(listOf("[图片]"), theirList.rows<Conversation>().map { it.latestText })
        assertEquals("[图片]", theirList.row(0).text(R.id.community_private_message_item_content))
    }

    // ------------------------------------------------------------------ the consultation's end

    @Test
    fun theExpertsFinishRequestIsAgreedToAndEndsTheConsult() {
        // The main screen is built so that the finish request, which arrives later over the IM,
        // reaches the customer's open chat.
        val order = consultBought()
        signIn("13800000001")
        mainScreen()
        val customer = expertChat("jmessage_specialist_1", "王志远")
        customer.send("方案我收到了")

        // The expert's account, signed in along with its IM user. From this side the chat's target
        // is user 1.
        signIn("13800000003") // the expert, on their side
        val expert = expertChat("user_1", "张晓明")
        assertEquals(listOf("方案我收到了"), expert.texts())
        expert.findViewById<View>(R.id.tvChatFinish).performClick()
        // Once the expert confirms, a custom message with finish=1 reaches the customer's
        // conversation. The order stays at status 1 until the customer agrees.
        confirm("是否结束聊天")
        assertEquals("finish=1", texts(conversation("user_1", "jmessage_specialist_1")!!).last())
        assertEquals(1, order["status"].asInt) // only asked

        signIn("13800000001") // the request arrives in the customer's open chat
        // Agreeing moves the order to status 2 and sends finish=2. The chat then shows the ended
        // state and, in its last row, the ended notice.
        confirm("王志远已发起本次咨询结束，是否同意结束本次咨询？")
        TestSupport.waitUntil { order["status"].asInt == 2 }
        TestSupport.waitUntil { customer.shown(R.id.tvAccess) }
        assertEquals(listOf(false, true, false, false), customer.state())
        assertEquals("finish=2", customer.texts().last())
        assertEquals("本次咨询已结束", customer.row(customer.messages().size - 1).text(R.id.chatting_list_item_notice))

        close(customer) // reopened, the ended consult asks nothing again
        val reopened = expertChat("jmessage_specialist_1", "王志远")
        assertNull(prompt())
        assertEquals(listOf(false, true, false, false), reopened.state())
        close(reopened)
        signIn("13800000003") // the expert is told
        // When the expert signs in again, a MaterialDialog tells them the customer ended the chat.
        TestSupport.waitUntil { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        assertEquals("张晓明结束了本次聊天", (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString())
    }

    @Test
    fun theCustomerEndsTheConsultAndEvaluatesItOnce() {
        val order = consultBought()
        signIn("13800000001")
        val chat = expertChat("jmessage_specialist_1", "王志远")
        // When the customer ends the consult, the order goes straight to status 2, with no
        // agreement step.
        chat.findViewById<View>(R.id.tvChatFinish).performClick()
        confirm("是否结束聊天")
        TestSupport.waitUntil { chat.shown(R.id.tvAccess) }
        assertEquals(2, order["status"].asInt)
        // The last row is the ended notice. Its evaluate link opens AccessActivity.
        val notice = chat.row(chat.messages().size - 1)
        assertTrue(notice.isShown(R.id.chatting_list_item_access))
        notice.findViewById<View>(R.id.chatting_list_item_access).performClick()
        val access = next(AccessActivity::class.java)
        access.findViewById<TextView>(R.id.access_content).text = "王老师讲得很细，方案很实用"
        access.findViewById<View>(R.id.access_submit).performClick()
        TestSupport.waitUntil { access.isFinishing }
        assertEquals("评价成功", toast())
        // The evaluation is stored as one specialist_comments row for this order, with the expert,
        // the user and the text.
        val comment = rowsOf("specialist_comments") { it["order_id"]?.asInt == order["id"].asInt }.single()
        assertEquals(listOf("1", "1", "王老师讲得很细，方案很实用"), listOf("specialist_id", "user_id", "content").map { comment[it].asString })
        // After the evaluation, the chat shows the ended and evaluated markers, and finish=3 has
        // been sent to the expert.
        assertEquals(listOf(false, true, true, false), chat.state())
        assertEquals("finish=3", texts(conversation("jmessage_specialist_1", "user_1")!!).last())
        // Empties the app's queue of started screens, so the check below sees only what the second
        // tap starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        notice.findViewById<View>(R.id.chatting_list_item_access).performClick() // no second evaluation
        assertNull(shadowOf(app).nextStartedActivity)

        signIn("13800000003") // the expert's chat shows it ended
        // Seen from the expert's side, the chat shows only the ended state.
        assertEquals(listOf(false, true, false, false), expertChat("user_1", "张晓明").state())
    }

    // ------------------------------------------------------------------ the message centre

    @Test
    fun commentMessagesAreMarkedReadAndOpenTheirPost() {
        // User 2 owns the seeded comment messages, some of them unread.
        signIn("13800000002", "654321")
        val centre = myMessages(R.id.mine_item_community_message)
        assertEquals("圈子消息", centre.findViewById<TextView>(R.id.community_message_title).text.toString())
        val list = centre.messageList()
        TestSupport.waitUntil { list.rows<Any>().isNotEmpty() }
        // Captured before the tap, so the later check proves the opened message was one of the
        // unread ones.
        val unread = rowsOf("comment_messages") { it["user_id"].asInt == 2 && it["read"].asInt == 0 }
        val position = (list.rows<Any>().indices).first { list.row(it).isShown(R.id.community_message_item_dot) }
        val row = list.row(position)
        // The backend row is matched on its content, so single requires that content to be unique
        // among user 2's messages.
        val message = rowsOf("comment_messages") { it["user_id"].asInt == 2 && it["content"].asString == row.text(R.id.community_message_item_content) }.single()
        assertTrue(message in unread)
        row.performClick()
        postOpened(message["topic_id"].asString, message["topic_post_id"].asString)
        // Opening the message marks its row read on the server, and its dot disappears. The screen
        // sets RESULT_OK and posts a sticky event asking for the unread count to be refreshed.
        assertEquals(1, message["read"].asInt)
        assertFalse(list.row(position).isShown(R.id.community_message_item_dot))
        assertEquals(Activity.RESULT_OK, shadowOf(centre).resultCode)
        assertTrue(EventBus.getDefault().getStickyEvent(MsgEvent.RefreshCommunityUnReadMsgCountEvent::class.java) != null)
    }

    @Test
    fun aNotificationOpensItsPost() {
        signIn("13800000001")
        val list = myMessages().notifications()
        // The three seeded notifications are listed. The first one's detail link opens post 25 in
        // community 3.
        TestSupport.waitUntil { list.rows<Any>().size == 3 }
        assertEquals(listOf("帖子被设为精华", "帖子被设为精华", "圈子公告"), (0..2).map { list.row(it).text(R.id.community_notification_item_title) })
        list.row(0).findViewById<View>(R.id.tvSeeDetail).performClick()
        postOpened("3", "25")
    }

    @Test
    fun privateConversationsOpenAndAreDeleted() {
        // Both senders write before user 1 signs in. The order of the rows is not fixed, so the
        // test finds each row by its content.
        sendAs("user_2", "user_1", listOf("周末一起去图书馆吗"))
        sendAs("user_101", "user_1", listOf("志愿表看过了"))
        signIn("13800000001")
        val centre = myMessages()
        assertEquals("我的消息", centre.findViewById<TextView>(R.id.community_message_title).text.toString())
        val list = centre.messageList()
        val shown = (0..1).map { list.row(it).text(R.id.community_private_message_item_content) }
        assertEquals(setOf("志愿表看过了", "周末一起去图书馆吗"), shown.toSet())
        list.row(shown.indexOf("周末一起去图书馆吗")).performClick()
        val chat = next(ChatActivity::class.java)
        assertEquals(listOf("user_2", "private"), listOf(ChatActivity.TARGET_ID, ChatActivity.TARGET_TYPE).map { chat.intent.getStringExtra(it) })
        assertEquals(listOf("周末一起去图书馆吗"), chat.texts())

        // A long press asks for confirmation. Confirming removes the row and deletes the IM
        // conversation.
        list.row(shown.indexOf("志愿表看过了")).performLongClick()
        confirm("确定删除该对话？")
        assertEquals(listOf("user_2"), list.rows<Conversation>().map { it.targetId })
        assertNull(JMessageClient.getSingleConversation("user_101"))
    }

    @Test
    fun aNewMessageShowsItsUnreadDotInTheListUntilRead() {
        signIn("13800000001")
        // The main screen is built so the new messages reach the open list once user 1 is signed
        // in again.
        mainScreen()
        val centre = myMessages()
        val list = centre.messageList()
        assertTrue(list.rows<Conversation>().isEmpty())
        sendAs("user_2", "user_1", listOf("在吗", "明天考试加油"))
        imAs("user_1")
        TestSupport.waitUntil { list.rows<Conversation>().size == 1 }
        val row = list.row(0)
        // The row shows the newer of the two messages and an unread count of 2.
        assertEquals(listOf("明天考试加油", "2"), listOf(R.id.community_private_message_item_content, R.id.community_private_message_item_unread).map { row.text(it) })
        assertTrue(row.isShown(R.id.community_private_message_item_unread))

        row.performClick()
        val chat = next(ChatActivity::class.java)
        // Leaving the chat with back and then destroying it clears the unread count. The list's
        // row then hides its badge.
        chat.onBackPressed()
        close(chat)
        idle()
        assertEquals(0, list.rows<Conversation>().single().unReadMsgCnt)
        assertFalse(list.row(0).isShown(R.id.community_private_message_item_unread))
    }

    // ------------------------------------------------------------------ WeChat Pay

    class PaidListener {
        /**
         * Counts each PaySuccessToWechatEvent the shared bus delivers while this listener is
         * registered.
         */
        var events = 0

        @Subscribe
        fun paid(event: PaySuccessToWechatEvent) {
            events++
        }
    }

    /** WeChat's callback intent to the pay entry with [errCode], as WeChat sends it. */
    private fun payResult(errCode: Int): Intent {
        val extras = Bundle()
        // The pay response is written into the intent's extras together with the fields the WeChat
        // SDK reads to accept it. The checksum is computed by the SDK's own routine over the same
        // content, version and package values.
        PayResp().apply { this.errCode = errCode; prepayId = "wx-prepay-1" }.toBundle(extras)
        return Intent(app, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", 0x25010000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_content", "")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("", 0x25010000, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 5)
    }

    @Test
    fun wechatPaysResultEntryPostsItsEventOrSaysWhyNot() {
        val listener = PaidListener()
        EventBus.getDefault().register(listener)
        try {
            // errCode 0 finishes the screen and posts the paid event once. -1 and -2 also finish
            // it, each with its toast and no event, so the count stays at 1.
            val done = build(WXPayEntryActivity::class.java, payResult(0))
            assertTrue(done.isFinishing)
            assertEquals(1, listener.events)
            for ((code, said) in listOf(-1 to "支付失败", -2 to "支付取消")) {
                assertTrue(build(WXPayEntryActivity::class.java, payResult(code)).isFinishing)
                assertEquals(said, toast())
            }
            assertEquals(1, listener.events)
        } finally {
            // Unregistering in finally keeps the listener off the shared bus if an assertion
            // fails.
            EventBus.getDefault().unregister(listener)
        }
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    fun reopeningAConsultShowsTheStateOfItsLatestFinishMessage() {
        // (finish value, the customer's controls: finish button, ended, evaluated, input row)
        signIn("13800000001")
        // A latest finish of 2 reopens the chat as ended, and 3 as ended and evaluated. A text
        // sent after either brings back the in-progress controls.
        for ((finish, shown) in listOf("2" to listOf(false, true, false, false), "3" to listOf(false, true, true, false))) {
            imAs("jmessage_specialist_1")
            // Sent as the expert, a custom message whose finish value is the one under test.
            JMessageClient.sendMessage(JMessageClient.createSingleCustomMessage("user_1", mapOf("finish" to finish)))
            imAs("user_1")
            // The finish value is used as the assertion's message, so a failure names the case.
            assertEquals(finish, shown, expertChat("jmessage_specialist_1", "王志远").state())
        }
        sendAs("jmessage_specialist_1", "user_1", listOf("还有问题随时问")) // a later text hides the state
        imAs("user_1")
        assertEquals(listOf(true, false, false, true), expertChat("jmessage_specialist_1", "王志远").state())
    }

    @Test
    fun aFinishRequestOfAnotherConsultLeavesTheOpenChatAlone() {
        // A finish request from a second expert arrives while the chat with the first expert is
        // open.
        signIn("13800000001")
        mainScreen()
        val chat = expertChat("jmessage_specialist_1", "王志远")
        imAs("jmessage_specialist_2")
        JMessageClient.sendMessage(JMessageClient.createSingleCustomMessage("user_1", mapOf("finish" to "1")))
        signIn("13800000001")
        // Waiting for user 1's conversation with the second expert shows that the request was
        // delivered. No prompt follows, and the open chat stays.
        TestSupport.waitUntil { conversation("user_1", "jmessage_specialist_2") != null }
        idle()
        assertNull(prompt())
        assertFalse(chat.isFinishing)
    }

    @Test
    fun aFinishRequestFoundOnOpeningPromptsOnlyWhileUnseen() {
        imAs("jmessage_specialist_1")
        // The request is sent before user 1 signs in, so it is already there when the chat opens.
        JMessageClient.sendMessage(JMessageClient.createSingleCustomMessage("user_1", mapOf("finish" to "1")))
        signIn("13800000001")
        expertChat("jmessage_specialist_1", "王志远")
        assertNull(prompt()) // nothing unseen
        // Marks one finish request as unseen for this expert. Reopening then prompts, and
        // dismissing the prompt sets the count back to 0, so a third opening asks nothing.
        UserUtils.getFinishUnReadCount("jmessage_specialist_1").apply { unReadMsgCount = 1 }.save()
        expertChat("jmessage_specialist_1", "王志远")
        assertEquals("王志远请求结束聊天，是否同意？", prompt())
        ShadowDialog.getLatestDialog().dismiss()
        expertChat("jmessage_specialist_1", "王志远")
        assertNull(prompt())
        assertEquals(0, UserUtils.getFinishUnReadCount("jmessage_specialist_1").unReadMsgCount)
    }

    @Test
    fun anEvaluationNeedsText() {
        consultBought()
        signIn("13800000001")
        // Opens the evaluation for order "1" directly.
        AccessActivity.start(host(), "1")
        val access = next(AccessActivity::class.java)
        access.findViewById<View>(R.id.access_submit).performClick()
        assertEquals("请输入评价内容", toast())
        // Gives a possible delayed close time to run before checking that the screen stayed open
        // and no comment row was added.
        Thread.sleep(300)
        idle()
        assertFalse(access.isFinishing)
        assertEquals(saved.getValue("specialist_comments").size(), rowsOf("specialist_comments") { true }.size)
    }

    @Test
    fun unreadCountsGrowOnTheReceiversSideOnlyAndClearWhenTheChatIsLeft() {
        // Three messages count as unread on the receiver's side only. Opening the chat keeps the
        // count at 3, and going back clears it.
        sendAs("user_2", "user_1", listOf("一", "二", "三"))
        assertEquals(0, conversation("user_2", "user_1")!!.unReadMsgCnt)
        assertEquals(3, conversation("user_1", "user_2")!!.unReadMsgCnt)
        signIn("13800000001")
        val chat = chat { RouterService.chatRouter.startChatActivityFromPrivate(it, "user_2", "李思雨") }
        assertEquals(3, conversation("user_1", "user_2")!!.unReadMsgCnt) // open, not yet left
        chat.onBackPressed()
        assertEquals(0, conversation("user_1", "user_2")!!.unReadMsgCnt)
    }

    @Test
    fun aShortHistoryHasNoOlderPageToLoad() {
        // 18 messages fit in the first page. A pull then loads nothing more, leaves isHasLastPage
        // unset, and keeps offset at 0.
        sendAs("user_2", "user_1", (1..18).map { "第${it}条" })
        signIn("13800000001")
        val chat = chat { RouterService.chatRouter.startChatActivityFromPrivate(it, "user_2", "李思雨") }
        chat.pullDown()
        assertEquals((1..18).map { "第${it}条" }, chat.texts())
        assertFalse(chat.list().isHasLastPage)
        assertEquals(0, chat.list().offset)
    }

    @Test
    fun commentMessagesPageOnToTheEnd() {
        synchronized(backend) {
            // Adds 14 copies of user 2's comment message 2, each with a new id and its own
            // created_at.
            repeat(14) { i ->
                val row = backend.byId("comment_messages", 2).deepCopy()
                row.addProperty("id", backend.nextId("comment_messages"))
                row.addProperty("created_at", "2026-10-%02d 10:00:00".format(i + 1))
                backend.table("comment_messages").add(row)
            }
        }
        val mine = rowsOf("comment_messages") { it["user_id"].asInt == 2 }.size
        // With 16 to 29 rows, the list needs exactly two loads: a first page of 15 rows, then the
        // rest once row 14 is scrolled into view.
        assertTrue(mine in 16..29)
        signIn("13800000002", "654321")
        RouterService.chatRouter.startCommunityMessageActivity(host())
        val list = next(CommunityMessageActivity::class.java).messageList()
        TestSupport.waitUntil { list.rows<Any>().size == 15 }
        list.row(14)
        TestSupport.waitUntil { list.rows<Any>().size == mine }
        // The row after the last message is the load-more footer, which shows the end state.
        assertTrue(list.row(mine).isShown(R.id.brvah_load_more_end))
    }

    @Test
    fun aNotificationWithoutAPostHasNoDetailLink() {
        // Setting able_id to "1" on notification 1 hides that row's detail link, while the other
        // two rows keep theirs.
        synchronized(backend) { backend.byId("topic_notifications", 1).addProperty("able_id", "1") }
        signIn("13800000001")
        val list = myMessages().notifications()
        TestSupport.waitUntil { list.rows<Any>().size == 3 }
        assertEquals(listOf(true, false, true), (0..2).map { list.row(it).isShown(R.id.tvSeeDetail) })
    }
}
