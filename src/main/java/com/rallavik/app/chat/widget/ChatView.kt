package com.rallavik.app.chat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView
import cn.jpush.im.android.api.model.Conversation
import com.rallavik.app.chat.R

/**
 * The chat screen's body (declared in activity_chat with its children): the title bar with
 * jmui_return_btn and the title, and the message list [listView].
 */
class ChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    lateinit var listView: DropDownListView
        private set
    private lateinit var returnBtn: View
    private lateinit var titleView: TextView
    private var conversation: Conversation? = null

    /**
     * Must run before the other methods, which use these lateinit views and would throw otherwise.
     */
    fun initModule() {
        listView = findViewById(R.id.lv_chat)
        returnBtn = findViewById(R.id.jmui_return_btn)
        titleView = findViewById(R.id.jmui_title)
        // Rows stack from the bottom. The normal transcript mode follows new rows only while the
        // last row is in view.
        listView.transcriptMode = android.widget.AbsListView.TRANSCRIPT_MODE_NORMAL
        listView.isStackFromBottom = true
    }

    fun setListeners(listener: View.OnClickListener) {
        returnBtn.setOnClickListener(listener)
    }

    fun setChatTitle(title: String?) {
        titleView.text = title
    }

    fun setChatListAdapter(adapter: ListAdapter) {
        listView.adapter = adapter
    }

    fun setToBottom() {
        // Posted so the selection runs after the list has laid out the adapter's rows.
        listView.post { listView.setSelection(listView.count - 1) }
    }

    /** the conversation shown: the title falls back to its title when none was given */
    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
        // A later setChatTitle still replaces this fallback.
        if (titleView.text.isNullOrEmpty()) titleView.text = conversation?.title
    }
}
