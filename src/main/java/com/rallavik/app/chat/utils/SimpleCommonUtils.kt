/*
 * Builds the emoji set once, by reflection over the emoji library's mipmap fields, and uses it in
 * two places. One is a TextWatcher that lays ImageSpans over matching text in the input box. The
 * other is a grid adapter whose cells report an emoji or the delete key to an
 * EmoticonClickListener. delClick sends a press and a release of the delete key to the input box.
 */
package com.rallavik.app.chat.utils

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import com.rallavik.app.chat.widget.EmoticonsEditText
import com.sj.emoji.EmojiBean

/**
 * The emoticon keyboard's helpers: the emoji set (com.sj.emoji.R's mipmaps, one per code point),
 * its grid adapter, and emoji images in the input box.
 */
object SimpleCommonUtils {

    /** the emoji set: each `emoji_0x<code point>` mipmap with the text of its code point */
    @JvmStatic
    val emojis: List<EmojiBean> by lazy {
        // Each static int field holds a resource id. The hex after the 8-character prefix
        // "emoji_0x" is the code point, so emoji_0x1f600 gives 0x1F600, which toChars turns into
        // its UTF-16 text. The list is sorted by resource id, so the grid follows id order, not
        // code-point order.
        com.sj.emoji.R.mipmap::class.java.declaredFields
            .filter { it.name.startsWith("emoji_0x") }
            .sortedBy { it.getInt(null) }
            .map { EmojiBean(it.getInt(null), String(Character.toChars(it.name.substring(8).toInt(16)))) }
    }

    /** shows each emoji typed or inserted into [et] as its image */
    @JvmStatic
    fun initEmoticonsEditText(et: EmoticonsEditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Images are 1.3 times the text size, so a textSize of 40 px gives 52 px squares.
                val size = (et.textSize * 1.3f).toInt()
                for (bean in emojis) {
                    // Every occurrence of each emoji is found by searching again from the end of
                    // the previous match.
                    var i = s.indexOf(bean.emoji)
                    while (i >= 0) {
                        val end = i + bean.emoji.length
                        // Ranges that already carry an ImageSpan are skipped, so re-running after
                        // each edit doesn't stack spans on the same text.
                        if (s.getSpans(i, end, ImageSpan::class.java).isEmpty()) {
                            val d = et.context.resources.getDrawable(bean.icon)
                            d.setBounds(0, 0, size, size)
                            // With EXCLUSIVE_EXCLUSIVE, text typed right beside the emoji isn't
                            // pulled into its span.
                            s.setSpan(ImageSpan(d), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        i = s.indexOf(bean.emoji, end)
                    }
                }
            }
        })
    }

    /** the grid of the emoji set, its last cell the delete key; clicks go to [listener] */
    @JvmStatic
    fun getCommonAdapter(context: Context, listener: EmoticonClickListener<Any>?): BaseAdapter =
        EmoticonsAdapter(context, listener)

    /** deletes the character (or emoji) before the cursor */
    @JvmStatic
    fun delClick(et: EditText) {
        // A down followed by an up of KEYCODE_DEL acts like the delete key, removing the character
        // before the cursor or the selection.
        et.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        et.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
    }

    private class EmoticonsAdapter(val context: Context, val listener: EmoticonClickListener<Any>?) : BaseAdapter() {
        /**
         * The grid has one cell more than the emoji set, and that last position is the delete key.
         */
        override fun getCount(): Int = emojis.size + 1
        /**
         * Positions past the set return null, which getView draws as the delete key.
         */
        override fun getItem(position: Int): Any? = if (position < emojis.size) emojis[position] else null
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled ImageView is reused. A new one is a 36 dp square with a padding of a
            // sixth of that, so at density 3 it is 108 px with 18 px padding.
            val iv = convertView as? ImageView ?: ImageView(context).apply {
                val size = (context.resources.displayMetrics.density * 36).toInt()
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(size / 6, size / 6, size / 6, size / 6)
            }
            val bean = getItem(position) as EmojiBean?
            if (bean == null) {
                iv.setImageResource(android.R.drawable.ic_input_delete)
                iv.contentDescription = "删除"
                // Delete reports a null emoticon with isDelBtn true, and its action type is still
                // EMOTICON_CLICK_TEXT.
                iv.setOnClickListener { listener?.onEmoticonClick(null, Constants.EMOTICON_CLICK_TEXT, true) }
            } else {
                iv.setImageResource(bean.icon)
                iv.contentDescription = bean.emoji
                // The listener is set again on every bind, so a recycled cell reports the emoji it
                // now shows.
                iv.setOnClickListener { listener?.onEmoticonClick(bean, Constants.EMOTICON_CLICK_TEXT, false) }
            }
            return iv
        }
    }
}
