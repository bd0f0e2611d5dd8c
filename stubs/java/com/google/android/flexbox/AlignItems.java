/* Stand-in for Flexbox's com.google.android.flexbox.AlignItems (not served): cross-axis alignment
   for FlexboxLayoutManager. Only the one the project sets. */
package com.google.android.flexbox;

public final class AlignItems {
    /** Wrap-content items are stretched to the height of their row. */
    public static final int STRETCH = 4;

    private AlignItems() {
    }
}
