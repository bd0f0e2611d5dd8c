package com.rallavik.app.common.widget;

import android.support.design.widget.AppBarLayout;

/**
 * Turns AppBarLayout offsets into three states: fully expanded (offset 0), fully collapsed
 * (offset equal to the total scroll range) and anything in between. onStateChanged is called only
 * when the state changes.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so an offset of 0 on the first callback is reported as EXPANDED.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        // Offsets are 0 or negative, so the absolute value is compared; >= also covers an offset
        // past the range.
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        // Only a change of state is reported; offsets within the same state are dropped.
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, verticalOffset, state);
        }
    }

    public State getCurrentState() {
        return currentState;
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int offset, State state);
}
