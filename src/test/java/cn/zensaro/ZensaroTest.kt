/*
 * Checks the IM layer under Robolectric. One test signs two accounts in turn to send a text with a
 * read receipt and watch it arrive. The other tests call the tree's helpers directly on hand-built
 * messages, conversations and database rows. reply turns a BasicCallback into a blocking wait for
 * its response code, message and conversation build the inputs of the ordering, deduplication and
 * receipt tests, and readBack parses a message's JSON. Each test that touches the database calls
 * signedIn first, since the user id set there decides which store the DAO calls reach.
 */
package cn.zensaro

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.MessageContent
import cn.jpush.im.android.api.content.PromptContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.exceptions.JMessageException
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.GroupAnnouncement
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.android.api.options.MessageSendingOptions
import cn.jpush.im.api.BasicCallback
import cn.zensaro.biz.BizContext
import cn.zensaro.biz.BizSettings
import cn.zensaro.biz.conversation2.ChatMessage
import cn.zensaro.biz.conversation2.ConversationImpl
import cn.zensaro.biz.conversation2.UserInfo2
import cn.zensaro.biz.dispatch.proto.ImResponseProto.ReceiptEntry
import cn.zensaro.biz.dispatch.proto.packet.MessagePacket
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams
import cn.zensaro.biz.httptask.task.JsonModels
import cn.zensaro.biz.message.ConversationDao
import cn.zensaro.biz.message.MemberCleanupHandler
import cn.zensaro.biz.notification.NotificationHelper
import cn.zensaro.biz.sync.user.AbstractSyncHandler
import cn.zensaro.biz.util.CallbackUtils
import cn.zensaro.common.cache.impl.LruCache
import cn.zensaro.support.google.gson.GsonBuilder
import com.rallavik.app.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The IM internals (cn.zensaro) as they run here: the app's chat jobs going through the tree's
 * models and event bus, then the tree's own rules (comparators, LRU cache, message conversion,
 * de-duplication).
 */
@RunWith(RobolectricTestRunner::class)
class ZensaroTest {
    /**
     * Read only by imName, which turns user ids of the backend's users table into IM user names.
     */
    private val backend = TestSupport.backend()

    /** a receiver of the IM client's events, as the app registers its screens */
    class Receiver {
        // A copy-on-write list, so an event added on the main thread and the test thread polling
        // isNotEmpty never meet a concurrent-modification error.
        val events = CopyOnWriteArrayList<MessageEvent>()
        // Appends each MessageEvent handed to it, in the order they arrive.
        fun onEventMainThread(event: MessageEvent) = events.add(event)
    }

    /**
     * Looks up the users row with that id and returns its im_username string; the row must exist
     * and carry that field.
     */
    private fun imName(userId: Int) = backend.byId("users", userId).get("im_username").asString

    /** logs in as the app does (the IM password is the user name) and waits for the reply */
    private fun login(name: String) = assertEquals(0, reply { JMessageClient.login(name, name, it) })

    /** runs the call and waits for the code its callback gets */
    private fun reply(call: (BasicCallback) -> Unit): Int {
        // Null means no reply yet; any response code, including 0 for success, ends the wait.
        var code: Int? = null
        call(object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?) {
                // Runs on whatever thread the client calls back on; the test thread only reads it
                // through the wait below.
                code = responseCode
            }
        })
        TestSupport.waitUntil { code != null }
        // The !! turns a wait that ended without a reply into an exception rather than a made-up
        // code.
        return code!!
    }

    /**
     * Builds a ChatMessage with init() called before content and time are set; the default content
     * names the time, so message(300) carries the text t300 and createTime 300.
     */
    private fun message(time: Long, content: MessageContent = TextContent("t$time")) =
        ChatMessage().apply { init(); setContent(content); setCreateTime(time) }

    /**
     * Both sides come from UserInfo2.obtain with a null app key; each test passes its own pair of
     * names, so no two tests use the same pair.
     */
    private fun conversation(owner: String, target: String) =
        ConversationImpl.obtainSingle(UserInfo2.obtain(owner, null), UserInfo2.obtain(target, null))

    /** what the SDK's parsing does with a message's wire form (JsonUtil.fromExposedJson, MessageFactory) */
    private fun readBack(json: String): Pair<ChatMessage, MessageContent?> {
        // With excludeFieldsWithoutExposeAnnotation, Gson fills only @Expose fields, so anything
        // else stays at its default after the read.
        val parsed = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, ChatMessage::class.java)
        // The content is parsed on its own from contentJson, with its type looked up by enum name
        // from rawContentType; Enum.valueOf throws on an unknown name, so a bad type fails the
        // test.
        return parsed to MessageContent.fromJson(parsed.contentJson, ContentType.valueOf(parsed.rawContentType))
    }

    @Test
    fun twoAccountsExchangeATextThroughTheTreesModels() {
        // Users 104 and 105 of the backend's users table; both need IM accounts for the logins
        // below.
        val sender = imName(104)
        val receiver = imName(105)
        val text = "hello from $sender"
        login(sender)
        // A conversation left from an earlier login is reused; otherwise one is created for this
        // sender.
        val conv = JMessageClient.getSingleConversation(receiver)
            ?: Conversation.createSingleConversation(receiver)
        val sent = conv.createSendMessage(TextContent(text))
        assertEquals(0, reply {
            // The completion callback is attached before sendMessage, so a reply that comes
            // quickly cannot be missed.
            sent.setOnSendCompleteCallback(it)
            // Asking for a read receipt is what gives the sent copy a pending count, checked next.
            JMessageClient.sendMessage(sent, MessageSendingOptions().apply { isNeedReadReceipt = true })
        })
        // A single chat has one other member, so one receipt is pending.
        assertEquals(1, sent.unreceiptCnt)

        // One process plays both sides: the sender logs out before the receiver logs in.
        JMessageClient.logout()
        login(receiver)
        val theirs = JMessageClient.getSingleConversation(sender) as ConversationImpl
        // The receiver's conversation holds the message as one unread, with its text as the
        // latest.
        assertEquals(1, theirs.unReadMsgCnt)
        assertEquals(text, theirs.latestText)
        val got = theirs.latestMessage as ChatMessage
        assertEquals(MessageDirect.receive, got.direct)
        assertEquals(text, (got.content as TextContent).text)
        assertEquals(sender, got.fromUser.userName)
        // The same server id ties the received copy to the one sent.
        assertEquals(sent.serverMessageId, got.serverMessageId)

        // the tree's incoming-message pipeline posts through EventBus2 to the app's receivers
        val app = Receiver()
        // Unregistered in finally, so a failed assertion leaves no receiver behind for later
        // tests.
        JMessageClient.registerEventReceiver(app)
        try {
            NotificationHelper.postMessageEvent(0, "", got)
            TestSupport.waitUntil { app.events.isNotEmpty() }
            // single() also fails when more than one event came; assertSame wants the very object
            // that was posted.
            assertSame(got, app.events.single().message)
        } finally {
            JMessageClient.unRegisterEventReceiver(app)
        }

        // reading it clears the unread count and the sender's copy's pending read receipt
        theirs.resetUnreadCount()
        assertEquals(0, theirs.unReadMsgCnt)
        assertEquals(0, sent.unreceiptCnt)
        // Logs out so no account stays signed in after the test.
        JMessageClient.logout()
    }

    @Test
    fun callbackUtilsComparatorsOrderAsTheirCallersExpect() {
        // Created out of order: 300, 100, 200.
        val messages = mutableListOf<Message>(message(300), message(100), message(200))
        // Sorts ascending by createTime.
        Collections.sort(messages, CallbackUtils.MessageTimeComparator())
        assertEquals(listOf(100L, 200L, 300L), messages.map { it.createTime })

        // ids beyond the int range, where a subtraction-based compare would overflow
        val ids = mutableListOf(Long.MAX_VALUE, -3L, 5_000_000_000L, Long.MIN_VALUE)
        // The values cover both ends of the Long range and one beyond Int; all come out ascending.
        Collections.sort(ids, CallbackUtils.LongComparator())
        assertEquals(listOf(Long.MIN_VALUE, -3L, 5_000_000_000L, Long.MAX_VALUE), ids)

        // A blacklist entry with only the two fields the check reads: ctime and the user id.
        fun blocked(ctime: Long, uid: Long) = JsonModels.BlacklistEntity().apply {
            this.ctime = ctime
            userInfo = UserInfo2().apply { setUserID(uid) }
        }
        val blacklist = mutableListOf(blocked(10, 2), blocked(30, 9), blocked(10, 1), blocked(20, 5))
        Collections.sort(blacklist, CallbackUtils.BlacklistComparator())
        // Newest ctime first; a tie goes to the lower user id, so (10, 2) and (10, 1) end as 1
        // then 2.
        assertEquals(listOf(30L to 9L, 20L to 5L, 10L to 1L, 10L to 2L), blacklist.map { it.ctime to it.userInfo.userID })

        // A local subclass sets topTime and ctime in its init block, the two values the order
        // below is checked on.
        class Notice(top: Long, created: Long) : GroupAnnouncement() {
            init { topTime = top; ctime = created }
            override fun getPublisher(): UserInfo? = null
        }
        val notices = mutableListOf(Notice(0, 50), Notice(7, 10), Notice(0, 90), Notice(9, 5), Notice(7, 40))
        Collections.sort(notices, CallbackUtils.AnnouncementComparator())
        // Higher topTime first (9, then the 7s, then the 0s); within one topTime the newer ctime
        // leads, so (7, 40) precedes (7, 10) and (0, 90) precedes (0, 50), unlike the blacklist,
        // where a tie goes to the lower id.
        assertEquals(listOf(9L to 5L, 7L to 40L, 7L to 10L, 0L to 90L, 0L to 50L), notices.map { it.topTime to it.ctime })
    }

    @Test
    fun callbackUtilsChecksEveryParameter() {
        // A null argument or an empty list makes the check false; a non-empty list passes, and
        // with no arguments after "t" there is nothing to fail.
        assertFalse(CallbackUtils.checkParamsNotNull("t", "a", null))
        assertFalse(CallbackUtils.checkParamsNotNull("t", "a", emptyList<Long>()))
        assertTrue(CallbackUtils.checkParamsNotNull("t", "a", listOf(1L)))
        assertTrue(CallbackUtils.checkParamsNotNull("t"))
    }

    @Test
    fun aReceivedPacketThatCannotBeReadGivesNoMessage() {
        // A signed-in user, so the client's database is set up before receiveMessage runs.
        signedIn(9201)
        BizContext.context = RuntimeEnvironment.getApplication() // as the client's init sets it
        // A packet with only its sender uid set carries no content; receiveMessage returns null
        // for it rather than throwing.
        assertNull(NotificationHelper.getInstance().receiveMessage(MessagePacket.newBuilder().setFromUid(7).build(), false, true, 0))
    }

    @Test
    fun aContactEventSyncWithNoStepStillCallsBack() {
        // forType must return a handler for this type (the !! fails otherwise); given a null and
        // an empty list, it still calls back, with 0.
        assertEquals(0, reply { AbstractSyncHandler.forType(200)!!.sync(false, null, emptyList(), 0, it) })
    }

    @Test
    fun lruCacheDropsTheLeastRecentlyUsedAndUseRefreshesAnEntry() {
        // Capacity 3: a fourth key evicts the entry least recently used, where both get and put
        // count as a use.
        val cache = LruCache<Long, String>(3)
        cache.put(1, "a")
        cache.put(2, "b")
        cache.put(3, "c")
        assertEquals("a", cache.get(1)) // 2 is now the least recently used
        cache.put(3, "c2") // a put refreshes too
        cache.put(4, "d")
        assertNull(cache.get(2))
        // values() order is not part of the check, hence sorted.
        assertEquals(listOf("a", "c2", "d"), cache.values().sorted())
        cache.put(5, "e") // 1 was used before 3 and 4
        assertNull(cache.get(1))
        assertEquals(listOf("c2", "d", "e"), cache.values().sorted())
    }

    @Test
    fun aMessagesWireFormReadsBackWithItsContent() {
        // Sender and target each carry a name and an app key, so the header holds four ids.
        val from = UserInfo2.obtain("zt_from", "key1")
        val to = UserInfo2.obtain("zt_to", "key2")
        // Every message here has createTime 1234 and the same two users.
        fun sent(content: MessageContent) = message(1234, content).apply { setFromUser(from); setTarget(to) }

        // Escaped quotes and both kinds of extra must survive the round trip.
        val text = TextContent("hi \"there\"").apply { setNumberExtra("n", 5); setStringExtra("messageType", "1") }
        val header = readBack(sent(text).toJson()).first
        // Only the header is checked here; the contents are compared in the loop below.
        assertEquals(listOf<Any>(1, 1234L, "zt_from", "key1", "zt_to", "key2"), listOf(header.version,
            header.createTime, header.fromID, header.fromAppKey, header.targetID, header.targetAppKey))

        // One content of each of four types; the image is read from stored JSON with local paths,
        // a media id and a size.
        val contents = listOf(text, image(),
            CustomContent().apply { setStringValue("kind", "card"); setBooleanValue("paid", true) },
            PromptContent("withdrawn", PromptContent.PromptType.message_retract))
        for (content in contents) {
            // The !! fails when no content could be parsed.
            val back = readBack(sent(content).toJson()).second!!
            assertEquals(content.contentType, back.contentType)
            // Comparing the JSON forms shows any field that the round trip drops or changes.
            assertEquals(content.toJson(), back.toJson())
        }
    }

    /** an image as the SDK reads a stored one */
    private fun image() = MessageContent.fromJson("""{"localPath":"/data/img.jpg","localThumbnailPath":"/data/thumb.jpg",
        "mediaID":"qiniu/m1","width":640,"height":480}""", ContentType.image) as ImageContent

    @Test
    fun aClonedMessageChangesWithoutChangingTheOriginal() {
        // TaskDispatcher sends a clone stripped of local paths; the user's copy keeps them
        val original = message(1, image()).apply { idList = mutableListOf(7L) }
        // clone() must copy both content and idList; both are changed on the copy below.
        val copy = original.clone() as ChatMessage
        // A shared content object would let the changes below reach the original.
        assertNotSame(original.content, copy.content)
        (copy.content as ImageContent).apply { localPath = null; localThumbnailPath = null }
        // Shows idList is a separate list: the original keeps just 7.
        copy.idList.add(8L)
        val json = copy.toJson()
        // The copy's JSON has no local path but keeps the media id and width; json is the failure
        // message, so a failing run prints it.
        assertTrue(json, !json.contains("/data/") && json.contains("qiniu/m1") && json.contains("640"))
        assertEquals("/data/img.jpg", (original.content as ImageContent).localPath)
        assertEquals("/data/thumb.jpg", (original.content as ImageContent).localThumbnailPath)
        assertEquals(listOf(7L), original.idList)
    }

    @Test
    fun aConversationKeepsOneCopyOfAMessageAndOfAServerId() {
        // Names used by no other test.
        val conv = conversation("zt_dedup_owner", "zt_dedup_target")
        val local = message(10)
        conv.saveMessage(local)
        // Saving the same object twice keeps one copy.
        conv.saveMessage(local)
        val first = message(20).apply { serverMessageId = 501 }
        // A message with a new server id is kept and returned as is.
        assertSame(first, conv.appendMessage(first, true))
        val again = message(21).apply { serverMessageId = 501 }
        assertSame(first, conv.appendMessage(again, true)) // the server's copy of one already kept
        // Roaming sync brings 501 a third time along with a new 502; only 502, at time 30, is
        // added.
        conv.syncRoamingMessages(0, listOf(message(22).apply { serverMessageId = 501 },
            message(30).apply { serverMessageId = 502 }), emptyList(), emptyList(), null, 0)
        // Times 10, 20, 30: the copies at 21 and 22 were dropped.
        assertEquals(listOf(10L, 20L, 30L), conv.allMessage.map { it.createTime })
        assertEquals(1, conv.unReadMsgCnt)
        // A lookup by server id gives the first copy kept.
        assertSame(first, conv.getMessage(501L))
    }

    @Test
    fun receiptsKeepTheNewerUnreceiptCount() {
        val conv = conversation("zt_receipt_owner", "zt_receipt_target")
        // The sender's message: server id 801, three readers pending.
        val sent = message(1).apply { serverMessageId = 801; unreceiptCnt = 3 }
        conv.saveMessage(sent)
        // The id defaults to 801, the message above.
        fun receipt(count: Int, mtime: Long, id: Long = 801) = ReceiptEntry.newBuilder()
            .setServerMessageId(id).setUnreceiptCount(count).setUnreceiptMtime(mtime).build()
        // Within one batch the entry with the later mtime wins, (1, 200) over (2, 100); id 999
        // matches no message and changes nothing.
        conv.updateReceipts(listOf(receipt(1, 200), receipt(2, 100), receipt(0, 900, id = 999)))
        assertEquals(1 to 200L, sent.unreceiptCnt to sent.unreceiptMtime)
        // The same mtime 200 is not newer, so the count stays 1.
        conv.updateReceipts(listOf(receipt(2, 200)))
        assertEquals(1, sent.unreceiptCnt)
        // A later mtime applies again, and the count drops to 0.
        conv.updateReceipts(listOf(receipt(0, 300)))
        assertEquals(0 to 300L, sent.unreceiptCnt to sent.unreceiptMtime)
    }

    /** the client's database opens on the context its init keeps, for the signed-in user */
    private fun signedIn(uid: Long) {
        // Both the context and the uid must be set before any DAO call.
        BizContext.appContext = RuntimeEnvironment.getApplication()
        // The uid decides which database the DAO calls use; switching uids switches stores, as the
        // test below shows.
        BizSettings.setUid(uid)
    }

    @Test
    fun handledIdsAreKeptOncePerUserAndComeBackFromTheirDatabase() {
        // The key that every call below shares.
        val key = "zt_events"
        fun event(id: Long, ctime: Long) = GroupEventParams.newBuilder().setEventId(id).setCtime(ctime).build()
        signedIn(9001)
        // A live, mutable set of the ids already handled for this key.
        val handled = MemberCleanupHandler.loadMemberIds(key)
        assertTrue(handled.add(11)) // as GroupMemberCache.addMember: the live set, then the store
        // A new id gives a row id above 0.
        assertTrue(MemberCleanupHandler.addMember(11, 500, key).also { it.waitForCompletion() }.result > 0)
        // The same id again, with a later time, gives -1.
        assertEquals(-1L, MemberCleanupHandler.addMember(11, 600, key).also { it.waitForCompletion() }.result)
        // Event 12 is new and 11 is not; 12 also reaches the live set from loadMemberIds, as the
        // next line checks.
        MemberCleanupHandler.addEventMembers(listOf(event(12, 300), event(11, 700)), key, 0).waitForCompletion()
        assertEquals(setOf(11L, 12L), handled)

        signedIn(9002) // another user: another database, none of the first one's ids
        assertTrue(MemberCleanupHandler.loadMemberIds(key).isEmpty())
        signedIn(9001)
        val reloaded = MemberCleanupHandler.loadMemberIds(key)
        // 12 was stored at time 300 and 11 at 500, its later times being refused, so 12 comes
        // first.
        assertEquals(listOf(12L, 11L), reloaded.toList()) // oldest first, each once
        reloaded.remove(12L) // trimmed (CallbackUtils.trimOversizedSet), then cleaned up
        // Removes from the store the ids no longer in the live set, so 12 goes.
        MemberCleanupHandler.cleanupMembers(key)
        ConversationDao.transaction<Unit> { }.waitForCompletion() // after the cleanup, on the one db thread
        signedIn(9002)
        // Switching away and back makes the next load read the database again.
        signedIn(9001)
        assertEquals(listOf(11L), MemberCleanupHandler.loadMemberIds(key).toList())
    }

    @Test
    fun aTransactionKeepsNothingWhenItsWorkFails() {
        signedIn(9101)
        // The table lives in the signed-in user's database.
        assertTrue(ConversationDao.execSQL("CREATE TABLE IF NOT EXISTS zt_tx (id INTEGER PRIMARY KEY)"))
        // A plain insert with no conflict strategy.
        fun insert(id: Long) = ConversationDao.insertWithOnConflict("zt_tx",
            ContentValues().apply { put("id", id) }, SQLiteDatabase.CONFLICT_NONE)
        // The block throws after its insert, so runInTransaction gives null and id 1 is rolled
        // back.
        assertNull(ConversationDao.runInTransaction<Long> { insert(1); throw JMessageException("fails") })
        // A block that completes commits and returns its value.
        assertEquals(7L, ConversationDao.runInTransaction<Long> { insert(2); 7L })
        // The async form: the task ends faulted and id 3 is rolled back.
        val failed = ConversationDao.transaction<Long> { insert(3); throw JMessageException("fails") }
        failed.waitForCompletion()
        assertTrue(failed.isFaulted)
        val ids = mutableListOf<Long>()
        // use closes the cursor; rows come ordered by id.
        ConversationDao.query("zt_tx", arrayOf("id"), null, null, "id", null)!!.use { while (it.moveToNext()) ids.add(it.getLong(0)) }
        // Only the committed id 2 remains.
        assertEquals(listOf(2L), ids)
    }
}
