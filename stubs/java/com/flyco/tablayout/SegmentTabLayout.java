/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout.SegmentTabLayout, not served): the members the app calls.
 * A row of equal text tabs inside an outlined box; tapping one selects it and tells the listener;
 * setCurrentTab selects without telling it.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {
    private int currentTab;
    private OnTabSelectListener listener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The 1 dp outline is fixed here; the library reads indicator, divider and text styling
        // from tl_ XML attributes, which this stub ignores.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(TabViews.dp(context, 1), TabViews.SELECTED);
        setBackground(border);
        int inset = TabViews.dp(context, 1);
        setPadding(inset, inset, inset, inset);
    }

    public void setTabData(String[] titles) {
        // Empty titles just leave no tabs here; the library throws IllegalStateException for null
        // or empty titles.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = TabViews.newTab(getContext(), titles[i]);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (currentTab >= titles.length) currentTab = 0;
        showSelection();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        showSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void onTabClick(int position) {
        if (position == currentTab) {
            if (listener != null) listener.onTabReselect(position);
            return;
        }
        setCurrentTab(position);
        if (listener != null) listener.onTabSelect(position);
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TabViews.paintSegment((TextView) getChildAt(i), i == currentTab);
        }
    }
}
