/*
 * Part of the FlycoTabLayout stand-in (com.flyco.tablayout, not served): the tab TextView the three tab
 * layouts share, coloured by whether it is selected.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

final class TabViews {
    static final int SELECTED = 0xFFFF6A53;
    static final int UNSELECTED = 0xFF666666;

    private TabViews() {
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static TextView newTab(Context context, CharSequence title) {
        TextView tab = new TextView(context);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = dp(context, 12);
        tab.setPadding(padding, 0, padding, 0);
        return tab;
    }

    /** Underline-less tab: the selected one has the accent colour and bold text. */
    static void paintText(TextView tab, boolean selected) {
        tab.setTextColor(selected ? SELECTED : UNSELECTED);
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        tab.setSelected(selected);
    }

    /** Segment tab: the selected one is filled with the accent colour. */
    static void paintSegment(TextView tab, boolean selected) {
        tab.setTextColor(selected ? Color.WHITE : SELECTED);
        tab.setBackgroundColor(selected ? SELECTED : Color.TRANSPARENT);
        tab.setSelected(selected);
    }
}
