/* Stand-in for Flexbox's com.google.android.flexbox.FlexDirection (not served): main-axis directions
   for FlexboxLayoutManager. Only the one the project sets. */
package com.google.android.flexbox;

public final class FlexDirection {
    /** Items run left to right, rows top to bottom. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
