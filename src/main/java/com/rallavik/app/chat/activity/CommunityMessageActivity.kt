/*
 * Builds the two-tab message centre from one int extra. TAB_PRIVATE selects the private-message
 * fragment, title and tab label; any other value, a missing extra included, selects the comment
 * versions. The second tab is always the notifications fragment. Child screens report reads
 * through setUnReadMsgCountChange, which sets the result to RESULT_OK once any of them reports a
 * change.
 */
package com.rallavik.app.chat.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.rallavik.app.chat.R
import com.rallavik.app.chat.fragment.CommunityMessageFragment
import com.rallavik.app.chat.fragment.CommunityNotificationFragment
import com.rallavik.app.common.base.BaseActivity

/**
 * The message centre, two tabs: the messages (community comments, or the private conversations
 * when opened as "my messages") and the community notifications.
 */
class CommunityMessageActivity : BaseActivity() {

    private var unReadMsgCountChanged = false

    override fun setLayoutId(): Int = R.layout.activity_community_message

    override fun initView(savedInstanceState: Bundle?) {
        val tab = intent.getIntExtra(EXTRA_TAB, TAB_COMMENT)
        val messages = if (tab == TAB_PRIVATE) {
            CommunityMessageFragment.newInstance(CommunityMessageFragment.TYPE_MESSAGE_PRIVATE)
        } else {
            CommunityMessageFragment.newInstance(CommunityMessageFragment.TYPE_MESSAGE)
        }
        findViewById<TextView>(R.id.community_message_title).text = if (tab == TAB_PRIVATE) "我的消息" else "圈子消息"
        findViewById<View>(R.id.community_message_back).setOnClickListener { onBackPressed() }
        // Fragments and titles pair by index, so this list and the titles below must stay in the
        // same order.
        val fragments = arrayListOf<Fragment>(messages, CommunityNotificationFragment.newInstance())
        val titles = arrayOf(if (tab == TAB_PRIVATE) "私信" else "评论", "通知")
        findViewById<SlidingTabLayout>(R.id.community_message_tabs)
            .setViewPager(findViewById<ViewPager>(R.id.community_message_pager), titles, this, fragments)
    }

    /** a message was read here: the caller is told (RESULT_OK) to refresh its unread counts */
    fun setUnReadMsgCountChange(changed: Boolean) {
        // Sticky: after one true, a later false keeps RESULT_OK; for example, true then false
        // still leaves the result set.
        unReadMsgCountChanged = unReadMsgCountChanged || changed
        if (unReadMsgCountChanged) setResult(Activity.RESULT_OK)
    }

    companion object {
        const val TAB_COMMENT = 1
        const val TAB_PRIVATE = 2
        private const val EXTRA_TAB = "EXTRA_TAB"

        fun start(context: Context, tab: Int) {
            val intent = Intent(context, CommunityMessageActivity::class.java).putExtra(EXTRA_TAB, tab)
            // A Context that is not an Activity, such as the Application, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
