/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout.CommonTabLayout, not served): the members the app calls.
 * A row of equal tabs made from CustomTabEntity (title, and its icon above when not 0); tapping one selects
 * it and tells the listener, or with setInterceptClick(true) only tells the listener; setCurrentTab selects
 * without telling it.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends LinearLayout {
    private final List<CustomTabEntity> entities = new ArrayList<>();
    private int currentTab;
    private boolean interceptClick;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty list gives an empty row here; FlycoTabLayout throws IllegalStateException for null
     * or empty tab data.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        removeAllViews();
        entities.clear();
        entities.addAll(tabEntities);
        for (int i = 0; i < entities.size(); i++) {
            TextView tab = TabViews.newTab(getContext(), entities.get(i).getTabTitle());
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (currentTab >= entities.size()) currentTab = 0;
        showSelection();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        showSelection();
    }

    /** true: a tap only tells the listener and leaves the selection as it is. */
    public void setInterceptClick(boolean interceptClick) {
        this.interceptClick = interceptClick;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void onTabClick(int position) {
        if (position == currentTab) {
            if (listener != null) listener.onTabReselect(position);
            return;
        }
        if (!interceptClick) setCurrentTab(position);
        if (listener != null) listener.onTabSelect(position);
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            TabViews.paintText(tab, selected);
            CustomTabEntity entity = entities.get(i);
            int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }
}
