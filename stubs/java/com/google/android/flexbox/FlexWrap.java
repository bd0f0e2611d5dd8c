/* Stand-in for Flexbox's com.google.android.flexbox.FlexWrap (not served): wrapping modes for
   FlexboxLayoutManager. Only the one the project sets. */
package com.google.android.flexbox;

public final class FlexWrap {
    /** An item that does not fit in the rest of the row starts a new row. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
