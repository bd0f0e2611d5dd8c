/*
 * Inflates chat_keyboard_bar and wires its parts together. The emoticon key toggles the
 * FUNC_EMOTICON view and the more key toggles the FUNC_APPS view in FuncLayout, and both close the
 * soft keyboard first. Touching the input box hides the panel. Typing swaps the more key for the
 * send button. The emoticon grid is created here and filled by setAdapter, the apps view comes
 * from addFuncView, and screens hear the panel open and close through addOnFuncKeyBoardListener.
 */
package com.rallavik.app.chat.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import com.rallavik.app.chat.R
import com.rallavik.app.chat.utils.EmoticonsKeyboardUtils

/**
 * The chat's input bar: the input box, an emoticon key, a "more" key and the send button, over a
 * [FuncLayout] that shows the emoticon grid or the added function view.
 */
class EmoticonsKeyBoardBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val etChat: EmoticonsEditText
    val btnSend: Button
    private val ivEmoticon: ImageView
    private val ivMore: ImageView
    private val inputRow: View
    private val funcLayout: FuncLayout
    private val gridEmoticons: GridView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.chat_keyboard_bar, this, true)
        etChat = findViewById(R.id.chat_keyboard_et)
        btnSend = findViewById(R.id.chat_keyboard_btn_send)
        ivEmoticon = findViewById(R.id.chat_keyboard_iv_emoticon)
        ivMore = findViewById(R.id.chat_keyboard_iv_more)
        inputRow = findViewById(R.id.chat_keyboard_input_row)
        funcLayout = findViewById(R.id.chat_keyboard_func)
        // Seven columns, stretched to fill the width.
        gridEmoticons = GridView(context).apply {
            numColumns = 7
            stretchMode = GridView.STRETCH_COLUMN_WIDTH
        }
        // The grid is registered at construction, so the emoticon key works even before
        // setAdapter, when the grid is still empty.
        funcLayout.addFuncView(FUNC_EMOTICON, gridEmoticons)
        ivEmoticon.setOnClickListener { toggleFunc(FUNC_EMOTICON) }
        ivMore.setOnClickListener { toggleFunc(FUNC_APPS) }
        etChat.setOnTouchListener { _, _ ->
            funcLayout.hideAllFuncView()
            // Returning false lets the EditText still handle the touch itself.
            false
        }
        etChat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty text shows the more key and hides send. Typing one character swaps them,
                // and deleting the last character swaps them back.
                val hasText = !s.isNullOrEmpty()
                btnSend.visibility = if (hasText) View.VISIBLE else View.GONE
                ivMore.visibility = if (hasText) View.GONE else View.VISIBLE
            }
        })
    }

    private fun toggleFunc(key: Int) {
        EmoticonsKeyboardUtils.closeSoftKeyboard(etChat)
        // Pressing the same key again closes the panel, because toggleFuncView hides it when that
        // key's view is already shown.
        funcLayout.toggleFuncView(key)
    }

    /** the emoticon grid's adapter */
    fun setAdapter(adapter: BaseAdapter) {
        gridEmoticons.adapter = adapter
    }

    fun addOnFuncKeyBoardListener(listener: FuncLayout.OnFuncKeyBoardListener) {
        funcLayout.addOnKeyBoardListener(listener)
    }

    /** the view the "more" key shows */
    fun addFuncView(view: View) {
        funcLayout.addFuncView(FUNC_APPS, view)
    }

    /** closes the soft keyboard and the function panel */
    fun reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(etChat)
        funcLayout.hideAllFuncView()
    }

    /** the chat can't go on: the input row goes away */
    fun dismissEtChat() {
        reset()
        // reset runs first, so no panel or keyboard stays open once the input row is gone.
        inputRow.visibility = View.GONE
    }

    /** Back closes an open function panel first; true when it did */
    fun dispatchKeyEventInFullScreen(event: KeyEvent): Boolean {
        // While the panel is open, Back is consumed on both DOWN and UP but acts only on UP, so
        // neither event reaches the caller's own Back handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && funcLayout.visibility == View.VISIBLE) {
            if (event.action == KeyEvent.ACTION_UP) reset()
            return true
        }
        // Returning false hands Back to the caller as usual.
        return false
    }

    companion object {
        const val FUNC_EMOTICON = 1
        const val FUNC_APPS = 2
    }
}
