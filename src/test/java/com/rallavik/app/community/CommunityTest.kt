/*
 * Robolectric tests that drive the community screens against the backend from
 * TestSupport.backend() and then check both what the screens show and which rows the backend
 * tables hold. Before each test, keepTables copies a fixed set of tables; after each test, restore
 * destroys every launched screen and writes those copies back, so every test starts from the same
 * rows. Screens are launched through controllers recorded in a shared list. Most screens are
 * reached with open, which starts them from a bare host activity and replays the intent the host
 * started. Each test signs in before it launches anything.
 */
package com.rallavik.app.community

import com.rallavik.app.rows
import com.rallavik.app.toast
import com.rallavik.app.chat.activity.ChatActivity
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cc.shinichi.library.view.ImagePreviewActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.rallavik.app.TestSupport
import com.rallavik.app.common.entity.community.CommentBean
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.common.entity.community.PostBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.community.activity.CommunityActivity
import com.rallavik.app.community.activity.CommunitySearchActivity
import com.rallavik.app.community.activity.PostActivity
import com.rallavik.app.community.activity.PostDetailActivity
import com.rallavik.app.community.activity.UserCenterActivity
import com.rallavik.app.community.dialog.MoreCommentsDialog
import com.rallavik.app.community.fragment.CommunityContainerFragment
import com.rallavik.app.community.fragment.CommunityInnerFragment
import com.rallavik.app.community.fragment.CommunityRecommendFragment
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity
import com.rallavik.app.common.router.RouterService
import okhttp3.MediaType
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The community module against the backend stand-in: the community tab (recommended communities, a
 * community's three post lists with pins, paging and refresh), a post's detail (images, comments,
 * replies, deletes, share, author), publishing with the picker's result, the two searches with their
 * per-user history, a user's page with its chat entry, and the favourite communities.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommunityTest {
    /**
     * Every read and write of its tables in this class holds the lock on this object, so a
     * snapshot, restore or lookup never interleaves with another holder of that lock.
     */
    private val backend = TestSupport.backend()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each controller launched here, in launch order, so restore can destroy every one of them.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    /**
     * Only these tables are copied and put back; changes a test makes to any other table stay for
     * later tests.
     */
    private val tables = listOf("posts", "comments", "comment_messages", "topics", "favorites", "uploads")
    /**
     * Filled by keepTables before each test and read by restore after it.
     */
    private lateinit var saved: Map<String, JsonArray>

    @Before
    fun keepTables() {
        // deepCopy (Gson) copies the rows themselves, so edits to the live rows during the test
        // cannot reach the saved copy.
        saved = synchronized(backend) { tables.associateWith { backend.table(it).deepCopy() } }
    }

    /** Closes the screens (they listen on the shared EventBus) and puts the tables back as the seed had them. */
    @After
    fun restore() {
        // Reversed so the screens opened last go first, for example a detail screen before its
        // host. runCatching lets one controller that fails a lifecycle step leave the others and
        // the table restore still to run.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        synchronized(backend) {
            // Each table is emptied and refilled in place rather than replaced, so anything
            // holding the same JsonArray sees the restored rows.
            saved.forEach { (name, rows) ->
                val table = backend.table(name)
                while (table.size() > 0) table.remove(0)
                table.addAll(rows)
            }
        }
    }

    private fun signIn(mobile: String, password: String) = TestSupport.signIn(mobile, password)

    /**
     * The controller is recorded before setup(), so restore still reaches it if setup throws.
     * setup() runs the activity through create, start and resume before get() returns it.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent?): T {
        val controller = Robolectric.buildActivity(type, intent)
        controllers.add(controller)
        return controller.setup().get()
    }

    /** Opens the screen that [start] starts from a bare host screen, as the app's companions do. */
    private fun <T : Activity> open(type: Class<T>, start: (Activity) -> Unit): T {
        // A plain Activity only serves as the context that start hands to the companion's start
        // method; its started intent is read back in next.
        val host = launch(Activity::class.java, null)
        start(host)
        return next(host, type)
    }

    /**
     * Takes the host's next started intent, which also removes it from the shadow's queue, checks
     * that it targets type and launches that intent. If the host started nothing, the intent is
     * null and the test fails here.
     */
    private fun <T : Activity> next(host: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    /**
     * Advances the main looper clock by 50 ms and runs the tasks that fall due in that window, for
     * example clicks that post their work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun RecyclerView.postIds() = rows<PostBean>().map { it.id }

    /** Scrolls adapter row [position] (headers count) into view and returns its view. */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Clicks the child view id inside adapter row position; the row is scrolled into view first.
     */
    private fun RecyclerView.click(position: Int, id: Int) = row(position).findViewById<View>(id).performClick()

    /**
     * Returns the matching rows themselves, not copies, so a caller that holds one after the lock
     * is released sees any later change to it.
     */
    private fun rowsOf(table: String, match: (JsonObject) -> Boolean): List<JsonObject> = synchronized(backend) {
        backend.table(table).map { it.asJsonObject }.filter(match)
    }

    /**
     * Depth first, each fragment before its children, so fragments nested in child managers, such
     * as a container's inner lists, are found too.
     */
    private fun fragments(fm: android.support.v4.app.FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The list of [type] (CommunityInnerFragment.TYPE_*) of the community shown in [activity]. */
    private fun postList(activity: FragmentActivity, type: Int, top: Boolean = false): RecyclerView {
        // Several inner fragments of one type can exist; only one with a created view is taken,
        // and the first in the walk wins.
        val inner = fragments(activity.supportFragmentManager).filterIsInstance<CommunityInnerFragment>()
            .first { it.arguments!!.getInt("FRAGMENT_TYPE") == type && it.view != null }
        // top picks the list of pinned posts, otherwise the ordinary list is returned.
        return inner.view!!.findViewById(if (top) R.id.rvTopPost else R.id.rvPost)
    }

    private fun container(activity: FragmentActivity) =
        fragments(activity.supportFragmentManager).filterIsInstance<CommunityContainerFragment>().first()

    /** A small real image file, as a picker's file: uri. */
    private fun imageFile(name: String): File {
        // An 8×8 PNG in the cache directory; a second call with the same name overwrites the file.
        val file = File(app.cacheDir, name)
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** A small real image behind a content: uri. */
    private fun imageContent(name: String): Uri {
        val uri = Uri.parse("content://media/external/images/media/$name")
        val file = imageFile("$name.png")
        // Each open of uri through the content resolver gets a fresh stream of the file, so the
        // screen can read the image more than once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /** The picker's answer: the uris picked, as the system's document picker returns several. */
    private fun pickerResult(uris: List<Uri>): Intent {
        // The first uri creates the clip and the rest are added as further items, so the screen
        // must read clipData to see them all. An empty list throws here.
        val clip = ClipData.newRawUri("images", uris[0])
        uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
        return Intent().also { it.clipData = clip }
    }

    private fun openPostDetail(postId: String, communityId: String): PostDetailActivity {
        val detail = open(PostDetailActivity::class.java) { PostDetailActivity.start(it, postId, communityId) }
        // The author's name is filled only once the post has loaded, so the wait stands for "the
        // detail is loaded".
        TestSupport.waitUntil { detail.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        return detail
    }

    private fun PostDetailActivity.comments() = findViewById<RecyclerView>(R.id.rvComment)

    /**
     * Types into the comment field and presses send, the same path a user takes.
     */
    private fun PostDetailActivity.say(text: String) {
        findViewById<EditText>(R.id.etContent).setText(text)
        findViewById<View>(R.id.tvCommit).performClick()
    }

    private fun openSearch(type: String, communityId: String = ""): CommunitySearchActivity =
        open(CommunitySearchActivity::class.java) { CommunitySearchActivity.start(it, type, communityId) }

    private fun CommunitySearchActivity.search(text: String) {
        findViewById<EditText>(R.id.etSearchCommunity).setText(text)
        findViewById<View>(R.id.tvSearchCommunity).performClick()
    }

    private fun CommunitySearchActivity.history() =
        findViewById<RecyclerView>(R.id.rcSearchHistory).rows<CommunityBean>().map { it.title }

    // ------------------------------------------------------------------ the jobs

    @Test
    fun theCommunityTabShowsTheRecommendedCommunitiesAndACommunitysListsWithPinsPagingAndRefresh() {
        // Signing in comes before any screen launch, so the screens load as this user.
        signIn("13800000001", "123456")
        val main = launch(MainActivity::class.java, null)
        main.findViewById<View>(com.rallavik.app.main.R.id.rbCommunity).performClick()
        idle()
        val recommend = main.findViewById<RecyclerView>(R.id.rvRecommendCommunity)
        TestSupport.waitUntil { recommend.rows<CommunityBean>().isNotEmpty() }
        assertEquals(listOf("高考加油站", "志愿填报交流", "武汉大学"), recommend.rows<CommunityBean>().map { it.title })

        recommend.row(0).performClick()
        idle()
        // Choosing a community hides the recommended list and shows the container with that
        // community's name.
        assertTrue(fragments(main.supportFragmentManager).filterIsInstance<CommunityRecommendFragment>().first().isHidden)
        assertEquals("高考加油站", container(main).view!!.findViewById<TextView>(R.id.tvCommunityName).text.toString())
        val all = postList(main, CommunityInnerFragment.TYPE_ALL)
        // Worked example: the first page holds 14 ids, 18 down to 5. Pinned post 1 appears only in
        // the top list, never in the ordinary list. Showing row 13, the last one, fetches the next
        // page, which appends 4, 3 and 2 for 17 rows.
        TestSupport.waitUntil { all.postIds().size == 14 }
        assertEquals(listOf("1"), postList(main, CommunityInnerFragment.TYPE_ALL, top = true).postIds())
        assertEquals((18 downTo 5).map { it.toString() }, all.postIds())
        all.row(13)
        TestSupport.waitUntil { all.postIds().size == 17 }
        assertEquals((18 downTo 2).map { it.toString() }, all.postIds())
        // The essence and image lists are separate filtered lists of the same community, each
        // loaded on its own.
        val essence = postList(main, CommunityInnerFragment.TYPE_ESSENCE)
        TestSupport.waitUntil { essence.postIds() == listOf("9", "5", "3", "2") }
        val image = postList(main, CommunityInnerFragment.TYPE_IMAGE)
        TestSupport.waitUntil { image.postIds() == listOf("17", "12", "9", "6", "5", "2") }

        // a post written meanwhile shows when the community is chosen again
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("topic_id", "1")
            .addFormDataPart("content", "新的帖子").addFormDataPart("category", "community").build()
        // Writes the post through the API directly as the signed-in user; blockingFirst waits for
        // the reply before the screen is touched.
        RetrofitHelper.getCommunityApi().post(body).blockingFirst()
        all.scrollToPosition(0)
        container(main).view!!.findViewById<View>(R.id.ivCommunityBack).performClick()
        idle()
        recommend.row(0).performClick()
        // The new post gets id 32. Picking the community again reloads its list from the first
        // page, so the first 14 ids are 32 followed by 18 down to 6.
        TestSupport.waitUntil { all.postIds().firstOrNull() == "32" }
        assertEquals("新的帖子", all.rows<PostBean>()[0].content)
        assertEquals(listOf("32") + (18 downTo 6).map { it.toString() }, all.postIds().take(14))
    }

    @Test
    fun aPostShowsItsImagesAndCommentsAndTakesRepliesInTheListAndTheDialog() {
        signIn("13800000001", "123456")
        val detail = openPostDetail("2", "1")
        assertEquals("李思雨", detail.findViewById<TextView>(R.id.tvName).text.toString())
        // The signed-in user did not write post 2, so the delete button stays hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvDel).visibility)
        val images = detail.findViewById<RecyclerView>(R.id.rvPostImage)
        assertEquals(2, images.adapter!!.itemCount)
        // Images in a detail screen carry no delete icon, unlike the publishing grid.
        assertEquals(View.GONE, images.row(0).findViewById<View>(R.id.ivDelete).visibility)
        // Tapping the second image opens the viewer at index 1 with the list of image addresses,
        // so the viewer can page through all of them.
        images.row(1).performClick()
        val viewer = shadowOf(detail).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra(ImagePreviewActivity.EXTRA_INDEX, -1))
        assertTrue(viewer.getStringArrayListExtra(ImagePreviewActivity.EXTRA_ORIGINS)!![1].endsWith("files/seed-post-2-2.png"))

        val list = detail.comments()
        TestSupport.waitUntil { list.rows<CommentBean>().size == 3 }
        assertEquals("3", list.row(0).findViewById<TextView>(R.id.tvReplyCount).text.toString())

        // reply to comment 1 from the list
        list.click(0, R.id.tvContent)
        // Tapping a comment's text turns the input into a reply to that comment; the hint checked
        // here is the prompt for that reply.
        assertEquals("给张晓明评论", detail.findViewById<EditText>(R.id.etContent).hint.toString())
        detail.say("我也来回复")
        TestSupport.waitUntil { list.rows<CommentBean>().firstOrNull()?.comments?.size == 4 }
        val reply = rowsOf("comments") { it["content"].asString == "我也来回复" }.single()
        // A reply to top-level comment 1 stores 1 both as top_id and as parent_id, and stores the
        // writer as user_id.
        assertEquals(listOf(1, 1, 1), listOf(reply["top_id"].asInt, reply["parent_id"].asInt, reply["user_id"].asInt))

        // the dialog of all replies: answer 李思雨's reply 4
        list.click(0, R.id.viewReply)
        // The replies dialog is found as the latest dialog Robolectric saw, so no other dialog may
        // open between the click and this line.
        val dialog = ShadowDialog.getLatestDialog() as MoreCommentsDialog
        assertTrue(dialog.isShowing)
        val replies = dialog.findViewById<RecyclerView>(R.id.rvMoreComments)
        assertTrue(replies.row(0).findViewById<TextView>(R.id.tvDate).text.startsWith("1楼 "))
        assertEquals(listOf("4", "5", "6", reply["id"].asString), replies.rows<CommentBean>().map { it.id })
        // Clicking a reply turns the dialog's input into an answer to that reply's writer.
        replies.row(1).performClick() // row 0 is the header
        assertEquals("回复李思雨", dialog.findViewById<EditText>(R.id.etContent).hint.toString())
        dialog.findViewById<EditText>(R.id.etContent).setText("谢谢")
        dialog.findViewById<View>(R.id.tvCommit).performClick()
        // Sending closes the dialog at once, before the backend has the row, hence the wait after
        // it.
        assertFalse(dialog.isShowing)
        TestSupport.waitUntil { rowsOf("comments") { it["content"].asString == "谢谢" }.isNotEmpty() }
        val answer = rowsOf("comments") { it["content"].asString == "谢谢" }.single()
        // An answer to reply 4 keeps top_id 1 as its thread, takes 4 as parent_id and takes 4's
        // writer, user 2, as to_user_id.
        assertEquals(listOf(1, 4, 2), listOf(answer["top_id"].asInt, answer["parent_id"].asInt, answer["to_user_id"].asInt))
        // The thread in the screen's list grows to 5 replies without reopening the screen.
        TestSupport.waitUntil { list.rows<CommentBean>().firstOrNull()?.comments?.size == 5 }
    }

    @Test
    fun aPostsOwnCommentAndThePostItselfCanBeDeletedAndItIsSharedAndLeadsToItsAuthor() {
        signIn("13800000001", "123456")
        val detail = openPostDetail("3", "1")
        val list = detail.comments()
        TestSupport.waitUntil { list.rows<CommentBean>().size == 2 }
        // comment 8 is 李思雨's, its reply 10 is mine: only mine can be deleted
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.tvDel).visibility)
        list.click(0, R.id.viewReply)
        val dialog = ShadowDialog.getLatestDialog() as MoreCommentsDialog
        val replies = dialog.findViewById<RecyclerView>(R.id.rvMoreComments)
        // The dialog's rows start at 1 because row 0 is the header; only the first reply shows a
        // delete button.
        assertEquals(listOf(View.VISIBLE, View.GONE), (1..2).map { replies.row(it).findViewById<View>(R.id.tvDel).visibility })
        replies.click(1, R.id.tvDel)
        // Deleting removes row 10 from the backend, and the list's thread then holds only reply
        // 11.
        TestSupport.waitUntil { rowsOf("comments") { it["id"].asInt == 10 }.isEmpty() }
        TestSupport.waitUntil { list.rows<CommentBean>()[0].comments.map { it.id } == listOf("11") }

        // share: the share dialog, whose platforms are not installed here
        detail.findViewById<View>(R.id.iv_share_post).performClick()
        idle()
        val share = ShadowDialog.getLatestDialog()
        assertTrue(share.isShowing)
        share.findViewById<View>(com.rallavik.app.common.R.id.tvShareQQ).performClick()
        TestSupport.waitUntil { toast() == "分享错误" }

        // my own post: delete it
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tvDel).visibility)
        // Deleting one's own post finishes the screen and removes the post row and every comment
        // row of that post.
        detail.findViewById<View>(R.id.tvDel).performClick()
        TestSupport.waitUntil { detail.isFinishing }
        assertTrue(rowsOf("posts") { it["id"].asInt == 3 }.isEmpty())
        assertTrue(rowsOf("comments") { it["topic_post_id"].asInt == 3 }.isEmpty())

        // the author's page from another post
        val other = openPostDetail("4", "1")
        // Tapping the author's name starts the author's page, which shows that name in its toolbar
        // title.
        other.findViewById<View>(R.id.tvName).performClick()
        val page = next(other, UserCenterActivity::class.java)
        assertEquals("李思雨", page.findViewById<MyToolBar>(R.id.toolbarUser).tvTitle.text.toString())
    }

    @Test
    fun aPostIsPublishedWithItsTextPickedImagesAndCategory() {
        signIn("13800000001", "123456")
        // Community 2 is opened by id and title, without the community tab.
        val communityScreen = open(CommunityActivity::class.java) { CommunityActivity.start(it, "2", "志愿填报交流") }
        TestSupport.waitUntil { postList(communityScreen, CommunityInnerFragment.TYPE_ALL).postIds().size == 4 }
        communityScreen.findViewById<View>(R.id.tvCommunityPost).performClick()
        val post = next(communityScreen, PostActivity::class.java)
        // This category button maps to the stored category "public", checked after publishing.
        post.findViewById<View>(R.id.rbPublicWelfare).performClick()
        post.findViewById<EditText>(R.id.etContent).setText("周六晚上继续答疑")
        val grid = post.findViewById<RecyclerView>(R.id.rvPostImage)
        // Grid tile 0 is the add tile while nothing is picked; it asks for a result with
        // ACTION_GET_CONTENT.
        grid.click(0, R.id.imageView)
        val request = shadowOf(post).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // One file: uri and one content: uri, so both ways of reading a picked image are used.
        val picked = pickerResult(listOf(Uri.fromFile(imageFile("a.png")), imageContent("b")))
        // Delivers the picker's answer to the screen as a successful result for the request it
        // sent.
        shadowOf(post).receiveResult(request.intent, Activity.RESULT_OK, picked)
        assertEquals(3, grid.adapter!!.itemCount) // two images and the add tile

        // The toolbar's right-hand text publishes; the screen finishes once the backend has
        // accepted the post.
        post.findViewById<MyToolBar>(R.id.toolbarPost).tvRight.performClick()
        TestSupport.waitUntil { post.isFinishing }
        assertEquals("发布成功", toast())
        val row = rowsOf("posts") { it["content"].asString == "周六晚上继续答疑" }.single()
        // The post is stored under community 2 and under user 1, the signed-in user, and both
        // picked images are stored with it.
        assertEquals(listOf(2, 1), listOf(row["topic_id"].asInt, row["user_id"].asInt))
        assertEquals("public", row["category"].asString)
        assertEquals(2, row["img"].asJsonArray.size())
        // the community's list took the new post
        TestSupport.waitUntil { postList(communityScreen, CommunityInnerFragment.TYPE_ALL).postIds().firstOrNull() == row["id"].asString }
    }

    @Test
    fun communitiesAndACommunitysPostsAreSearchedAndTheHistoryIsKeptPerUser() {
        signIn("13800000001", "123456")
        val search = openSearch(CommunitySearchActivity.SEARCH_COMMUNITY)
        search.search("大学")
        val results = search.findViewById<RecyclerView>(R.id.rcSearchResult)
        TestSupport.waitUntil { results.rows<CommunityBean>().isNotEmpty() }
        // The three communities whose titles match, in the order the backend returns them.
        assertEquals(listOf("武汉大学", "华中科技大学", "北京大学"), results.rows<CommunityBean>().map { it.title })
        // Choosing the second result opens that community, whose list then holds posts 29 and 28.
        results.row(1).performClick()
        val community = next(search, CommunityActivity::class.java)
        TestSupport.waitUntil { postList(community, CommunityInnerFragment.TYPE_ALL).postIds() == listOf("29", "28") }

        // A post search scoped to community 1 returns matching posts newest first.
        val posts = openSearch(CommunitySearchActivity.SEARCH_POST, "1")
        posts.search("数学")
        val found = posts.findViewById<RecyclerView>(R.id.rcSearchResult)
        TestSupport.waitUntil { found.postIds().isNotEmpty() }
        assertEquals(listOf("17", "16", "3"), found.postIds())

        // each search keeps its own history, for its user
        assertEquals(listOf("大学"), openSearch(CommunitySearchActivity.SEARCH_COMMUNITY).history())
        assertEquals(listOf("数学"), openSearch(CommunitySearchActivity.SEARCH_POST, "1").history())
        // Signing in as a second user gives an empty history for the same search type.
        signIn("13800000002", "654321")
        assertEquals(emptyList<String>(), openSearch(CommunitySearchActivity.SEARCH_COMMUNITY).history())
    }

    @Test
    fun aUsersPageListsTheirPostsAndOpensAPrivateChat() {
        signIn("13800000001", "123456")
        val page = open(UserCenterActivity::class.java) {
            // Opens user 3's page with a signature and no school; the two labels below show how
            // those values are printed.
            UserCenterActivity.start(it, "3", "王老师", "", 1, "高考志愿填报专家", null)
        }
        val list = page.findViewById<RecyclerView>(R.id.rvUser)
        TestSupport.waitUntil { list.postIds().isNotEmpty() }
        // Both lists are sorted before comparing, so only which posts appear is checked, not their
        // order.
        assertEquals(listOf("29", "16", "27", "13", "22", "9", "5", "24", "19", "1").sorted(), list.postIds().sorted())
        assertEquals("个性签名：高考志愿填报专家", page.findViewById<TextView>(R.id.tvSign).text.toString())
        assertEquals("学校：", page.findViewById<TextView>(R.id.tvSchool).text.toString())
        list.row(1).performClick()
        assertEquals(PostDetailActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        val toolbar = page.findViewById<MyToolBar>(R.id.toolbarUser)
        assertEquals(View.VISIBLE, toolbar.tvRight.visibility)
        // The toolbar's right-hand text opens a chat, started as a private one.
        toolbar.tvRight.performClick()
        assertEquals("private", TestSupport.started(ChatActivity::class.java).getStringExtra(ChatActivity.TARGET_TYPE))
    }

    @Test
    fun aCollegesCommunityIsCollectedAndOpensFromTheFavourites() {
        signIn("13800000001", "123456")
        val college = open(UniversityDetailActivity::class.java) { UniversityDetailActivity.startActivity(it, 1) }
        TestSupport.waitUntil { college.findViewById<TextView>(com.rallavik.app.main.R.id.tv_school_detail_name).text.isNotEmpty() }
        (college.findViewById<android.view.ViewGroup>(com.rallavik.app.main.R.id.tab_detail)).getChildAt(3).performClick()
        idle()
        val community = next(college, CommunityActivity::class.java)
        TestSupport.waitUntil { postList(community, CommunityInnerFragment.TYPE_ALL).postIds() == listOf("27", "26", "25") }
        assertEquals("武汉大学", community.findViewById<TextView>(R.id.tvCommunityName).text.toString())

        // no screen in the build offers the collect button (the favourites screen, CollectionActivity, is not
        // in the build yet): the app's own call adds it, and the favourites list's request and router open it
        RetrofitHelper.getCommunityApi().addCommunityCollection("3").blockingFirst()
        // single fails unless the favourites hold exactly one community, so the seed holds none
        // before the call above.
        val favourite = RetrofitHelper.getUserCenterApi().getCommunityCollection(1).blockingFirst().data.single()
        assertEquals("武汉大学", favourite.title)
        val again = open(CommunityActivity::class.java) {
            // The router opens the favourite by the id and title the favourites request returned,
            // which leads to the same posts.
            RouterService.communityRouter.startCommunityActivity(it, favourite.id, favourite.title)
        }
        TestSupport.waitUntil { postList(again, CommunityInnerFragment.TYPE_ALL).postIds() == listOf("27", "26", "25") }
    }

    // ------------------------------------------------------------------ the rules

    @Test
    fun aRecreatedMainScreenHoldsEachTabOnceAndItsRestoredListsTakeTheirPosts() {
        signIn("13800000001", "123456")
        // Built without an intent and recorded in controllers so restore tears it down too.
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }.setup()
        controller.get().findViewById<View>(com.rallavik.app.main.R.id.rbCommunity).performClick()
        idle()
        controller.recreate() // as on turning the phone
        idle()
        val main = controller.get()
        // After recreation, the main content container holds exactly two fragments and the
        // community container appears once, so the restored tabs are not added a second time.
        assertEquals(2, main.supportFragmentManager.fragments.count { it.id == com.rallavik.app.main.R.id.flMainContent })
        assertEquals(1, fragments(main.supportFragmentManager).filterIsInstance<CommunityContainerFragment>().size)
        val recommend = main.findViewById<RecyclerView>(R.id.rvRecommendCommunity)
        TestSupport.waitUntil { recommend.rows<CommunityBean>().isNotEmpty() }
        recommend.row(0).performClick()
        // The restored lists still fill with the first page of 14 posts.
        TestSupport.waitUntil { postList(main, CommunityInnerFragment.TYPE_ALL).postIds().size == 14 }
    }

    @Test
    fun onlyOnesOwnPostsOfferDeleteInTheListAndDeletingRemovesIt() {
        // Signed in as user 2, whose own posts in community 2 are 23 and 21.
        signIn("13800000002", "654321")
        val community = open(CommunityActivity::class.java) { CommunityActivity.start(it, "2", "志愿填报交流") }
        val all = postList(community, CommunityInnerFragment.TYPE_ALL)
        TestSupport.waitUntil { all.postIds() == listOf("23", "22", "21", "20") }
        // Delete shows only on that user's own rows: 23 and 21 show it, 22 and 20 do not.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
            (0..3).map { all.row(it).findViewById<View>(R.id.tvDel).visibility })
        all.click(2, R.id.tvDel)
        TestSupport.waitUntil { all.postIds() == listOf("23", "22", "20") }
        assertTrue(rowsOf("posts") { it["id"].asInt == 21 }.isEmpty())
    }

    @Test
    fun commentsPageByFifteenAndStopAtAShortPage() {
        signIn("13800000001", "123456")
        // Adds 14 top-level comments through the API; with the 2 the post already has, that makes
        // 16.
        repeat(14) { RetrofitHelper.getCommunityApi().comment("1", "3", "第${it}条", "2", 0, 0).blockingFirst() }
        val detail = openPostDetail("3", "1")
        val list = detail.comments()
        // Worked example: the first page is 15 comments. Showing row 14 fetches a page of 1,
        // giving 16. Because that page is shorter than 15, paging stops.
        TestSupport.waitUntil { list.rows<CommentBean>().size == 15 }
        list.row(14)
        TestSupport.waitUntil { list.rows<CommentBean>().size == 16 }
        // the short page ended the paging: comments written since are not asked for at the bottom
        repeat(15) { RetrofitHelper.getCommunityApi().comment("1", "3", "又一条$it", "2", 0, 0).blockingFirst() }
        list.row(15)
        // Gives any fetch that was wrongly started half a second of real time before the counts
        // are checked.
        val until = System.currentTimeMillis() + 500
        TestSupport.waitUntil { System.currentTimeMillis() > until }
        assertEquals(16, list.rows<CommentBean>().size)
        // The distinct count guards against a page being appended twice.
        assertEquals(16, list.rows<CommentBean>().map { it.id }.distinct().size)
    }

    @Test
    fun aBlankSearchSendsNothingAndANoMatchSearchShowsTheEmptyView() {
        signIn("13800000001", "123456")
        val search = openSearch(CommunitySearchActivity.SEARCH_COMMUNITY)
        // A query of spaces only is refused with a toast and is not added to the history.
        search.search("   ")
        assertEquals("请输入搜索内容", toast())
        assertEquals(emptyList<String>(), search.history())
        search.search("没有这个圈子")
        val status = search.findViewById<MultipleStatusView>(R.id.status_community_search)
        // A query with no match shows the status view's empty state.
        TestSupport.waitUntil { status.viewStatus == MultipleStatusView.STATUS_EMPTY }
    }

    @Test
    fun theHistoryShowsTheFiveLatestAndARepeatSwapsToTheFront() {
        signIn("13800000001", "123456")
        val search = openSearch(CommunitySearchActivity.SEARCH_COMMUNITY)
        // Idling after each search lets every search finish before the next one. Six searches
        // leave five in the history, newest first.
        listOf("a", "b", "c", "d", "e", "f").forEach { search.search(it); idle() }
        search.findViewById<EditText>(R.id.etSearchCommunity).setText("")
        assertEquals(listOf("f", "e", "d", "c", "b"), search.history())
        search.search("c")
        idle()
        search.findViewById<EditText>(R.id.etSearchCommunity).setText("")
        // Worked example: the history is f, e, d, c, b. Searching c again puts c in front and puts
        // f, the old first entry, in c's old slot, giving c, e, d, f, b.
        assertEquals(listOf("c", "e", "d", "f", "b"), search.history())
    }

    @Test
    fun theRecommendedListShowsTheErrorViewWhenTheBackendIsDown() {
        signIn("13800000001", "123456")
        // Points the app's requests at port 1 on this machine, where no server is expected to
        // answer, so the recommended list's request fails.
        System.setProperty(RetrofitHelper.BACKEND_URL_SETTING, "http://127.0.0.1:1/")
        try {
            val main = launch(MainActivity::class.java, null)
            main.findViewById<View>(com.rallavik.app.main.R.id.rbCommunity).performClick()
            idle()
            val status = main.findViewById<MultipleStatusView>(R.id.statusRecommendCommunity)
            // Either failure state is accepted, since the exact state depends on how the
            // connection fails.
            TestSupport.waitUntil { status.viewStatus == MultipleStatusView.STATUS_ERROR || status.viewStatus == MultipleStatusView.STATUS_NO_NETWORK }
        } finally {
            // Runs in finally, so it also runs when the wait above fails.
            TestSupport.backend()
        }
    }
}
