/*
 * Lists a conversation's messages oldest to newest, loaded from the newest end in pages of 18.
 * start counts the messages already taken from that end. The constructor and dropDownToRefresh
 * advance it by each page, and adding or removing a listed message moves it by one, so the next
 * older page neither repeats nor skips a message. getView picks one of three layouts by type,
 * shows a time line on large gaps, and binds a bubble or a consultation notice.
 */
package com.rallavik.app.chat.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import com.rallavik.app.chat.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The chat's message list over a conversation: the newest page first, older pages on pull-down.
 * Texts and images are bubbles (sent on the right, received on the left); the consultation's
 * custom "finish" messages are centred notices, the finished ones with a link to evaluate.
 */
class ChattingListAdapter(
    private val context: Context,
    private val conv: Conversation?,
    private val longClickListener: ContentLongClickListener?
) : BaseAdapter() {

    abstract class ContentLongClickListener {
        abstract fun onContentLongClick(position: Int, view: View)
    }

    interface IAccessClickListener {
        fun access()
    }

    private val msgList = ArrayList<Message>()
    private var accessClickListener: IAccessClickListener? = null
    /** messages of the conversation loaded so far (from the newest) */
    private var start = 0
    /** the size of the last older page loaded */
    var offset = 0
        private set
    /** whether the last pull-down brought an older page */
    var isHasLastPage = false
        private set

    val lastMsg: Message?
        get() = msgList.lastOrNull()

    init {
        // Pages come newest first, hence the reversal, so the newest message sits at the bottom; a
        // null conversation gives an empty list.
        val page = conv?.getMessagesFromNewest(0, PAGE_SIZE) ?: emptyList<Message>()
        msgList.addAll(page.reversed())
        start = msgList.size
    }

    fun setAccessClickListener(listener: IAccessClickListener?) {
        accessClickListener = listener
    }

    /** loads the page older than those shown */
    fun dropDownToRefresh() {
        // For example, with 18 shown this asks for the 19th to 36th newest; if 10 come back,
        // offset is 10, start becomes 28, and they go to the top in time order. An empty page
        // still notifies.
        val older = conv?.getMessagesFromNewest(start, PAGE_SIZE) ?: emptyList<Message>()
        isHasLastPage = older.isNotEmpty()
        offset = older.size
        msgList.addAll(0, older.reversed())
        start += older.size
        notifyDataSetChanged()
    }

    fun refreshStartPosition() {
        start = msgList.size
    }

    /** sends the conversation's message [msgId] (an image made ready) and lists it */
    fun setSendMsgs(msgId: Int) {
        // A null conversation or an unknown id returns before anything is sent.
        val msg = conv?.getMessage(msgId) ?: return
        JMessageClient.sendMessage(msg)
        addMsgToList(msg)
    }

    /** lists a message this side has just sent */
    fun addMsgFromReceiptToList(msg: Message) {
        addMsgToList(msg)
    }

    fun addMsgToList(msg: Message) {
        msgList.add(msg)
        // The new message is now the newest in the conversation, so the next older page must start
        // one further along.
        start++
        notifyDataSetChanged()
    }

    fun removeMessage(msg: Message?) {
        if (msg == null) return
        // Matches by id and removes every copy; start drops by one whenever anything was removed.
        if (msgList.removeAll { it.id == msg.id }) {
            start--
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = msgList.size

    override fun getItem(position: Int): Message = msgList[position]

    /**
     * Ids are positions, so they shift when an older page is inserted at the front.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 3

    override fun getItemViewType(position: Int): Int {
        val msg = msgList[position]
        return when {
            // Custom content is a notice whichever side sent it; the three type values must stay
            // below getViewTypeCount.
            msg.contentType == ContentType.custom -> TYPE_NOTICE
            msg.direct == MessageDirect.send -> TYPE_SEND
            else -> TYPE_RECEIVE
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val type = getItemViewType(position)
        // ListView hands back only views of the same type, so a recycled view already has the
        // right layout.
        val view = convertView ?: LayoutInflater.from(context).inflate(
            when (type) {
                TYPE_NOTICE -> R.layout.chatting_list_item_notice
                TYPE_SEND -> R.layout.chatting_list_item_send
                else -> R.layout.chatting_list_item_receive
            }, parent, false
        )
        val msg = msgList[position]
        val time = view.findViewById<TextView>(R.id.chatting_list_item_time)
        val previous = if (position > 0) msgList[position - 1].createTime else 0L
        // The first row compares with 0, so it always shows the time. Later rows need more than
        // 300000 ms since the previous message: a gap of exactly 300000 ms hides it.
        time.visibility = if (msg.createTime - previous > TIME_GAP) View.VISIBLE else View.GONE
        time.text = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(msg.createTime))
        if (type == TYPE_NOTICE) bindNotice(view, msg) else bindBubble(view, msg, position)
        return view
    }

    private fun bindBubble(view: View, msg: Message, position: Int) {
        val text = view.findViewById<TextView>(R.id.chatting_list_item_text)
        val image = view.findViewById<ImageView>(R.id.chatting_list_item_image)
        val name = view.findViewById<TextView>(R.id.chatting_list_item_name)
        val from = msg.fromUser
        name.text = from?.nickname?.takeIf { it.isNotEmpty() } ?: from?.userName ?: ""
        val content = msg.content
        if (content is ImageContent) {
            text.visibility = View.GONE
            image.visibility = View.VISIBLE
            val path = content.localThumbnailPath ?: content.localPath
            // Tries the thumbnail first, then the full file; with no path the image is cleared, so
            // a recycled view does not keep an old picture.
            if (path != null) image.setImageBitmap(BitmapFactory.decodeFile(path)) else image.setImageDrawable(null)
        } else {
            image.visibility = View.GONE
            text.visibility = View.VISIBLE
            text.text = (content as? TextContent)?.text ?: ""
        }
        val bubble = if (content is ImageContent) image else text
        // Set on the visible view at each bind, so a recycled view reports its current position;
        // returning true consumes the long press.
        bubble.setOnLongClickListener {
            longClickListener?.onContentLongClick(position, it)
            true
        }
    }

    private fun bindNotice(view: View, msg: Message) {
        val text = view.findViewById<TextView>(R.id.chatting_list_item_notice)
        val access = view.findViewById<TextView>(R.id.chatting_list_item_access)
        val finish = (msg.content as? CustomContent)?.getStringValue("finish")
        val mine = msg.direct == MessageDirect.send
        // Values "1" and "4" are an end request, worded by direction; "2" means ended and "3"
        // means evaluated. A missing key or non-custom content gives no text.
        text.text = when (finish) {
            "1", "4" -> if (mine) "你请求结束本次咨询" else "对方请求结束本次咨询"
            "2" -> "本次咨询已结束"
            "3" -> "本次咨询已评价"
            else -> ""
        }
        // Only an ended consultation, finish "2", shows the link; a click with no listener set
        // does nothing.
        access.visibility = if (finish == "2") View.VISIBLE else View.GONE
        access.setOnClickListener { accessClickListener?.access() }
    }

    companion object {
        private const val PAGE_SIZE = 18
        private const val TYPE_SEND = 0
        private const val TYPE_RECEIVE = 1
        private const val TYPE_NOTICE = 2
        /** a time line shows above a message five minutes or more after the one before */
        private const val TIME_GAP = 5 * 60 * 1000L
    }
}
