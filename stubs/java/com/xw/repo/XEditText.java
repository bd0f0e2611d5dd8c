/* Stand-in for com.xw.repo XEditText (not served): a plain AppCompatEditText with the text accessors
 * the app calls (getTextEx, getTextTrimmed, setTextEx). */
package com.xw.repo;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class XEditText extends AppCompatEditText {

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text as typed. */
    public String getTextEx() {
        CharSequence text = getText();
        return text == null ? "" : text.toString();
    }

    /** The text without leading and trailing white space. */
    public String getTextTrimmed() {
        return getTextEx().trim();
    }

    /** Replaces the text and puts the cursor at its end. */
    public void setTextEx(CharSequence text) {
        setText(text);
        CharSequence now = getText();
        setSelection(now == null ? 0 : now.length());
    }
}
