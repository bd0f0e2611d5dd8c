package com.rallavik.app.common.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallavik.app.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container that shows either its own children (the content, as declared in XML) or one of
 * four status views: loading, empty, error and no network. The status views are inflated on first
 * use from msv_*_view layouts and fill the container. A click on the error or no-network view
 * calls the retry listener.
 */
public class MultipleStatusView extends RelativeLayout {

    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NO_NETWORK = 4;

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View noNetworkView;
    /**
     * Any child not in this list counts as content.
     */
    private final List<View> statusViews = new ArrayList<>();
    /** Visibility each content child had when a status view replaced the content. */
    private final Map<View, Integer> contentVisibility = new HashMap<>();

    private int viewStatus = STATUS_CONTENT;
    private OnClickListener onRetryClickListener;

    /**
     * The listener is read at click time, so one set after a status view is inflated still works.
     */
    private final OnClickListener retryClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onRetryClickListener != null) {
                onRetryClickListener.onClick(v);
            }
        }
    };

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** One of the STATUS_* constants; STATUS_CONTENT (0) while the content shows. */
    public int getViewStatus() {
        return viewStatus;
    }

    /** Called when the error or no-network view is clicked. */
    public void setOnRetryClickListener(OnClickListener listener) {
        this.onRetryClickListener = listener;
    }

    /**
     * Hides the status views and gives each content child back the visibility it had before a
     * status view was shown (a child made visible in the meantime stays visible).
     */
    public void showContent() {
        viewStatus = STATUS_CONTENT;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (statusViews.contains(child)) {
                child.setVisibility(View.GONE);
            } else {
                Integer saved = contentVisibility.get(child);
                // A child added while a status view showed has no saved entry and is left as it
                // is.
                if (saved != null && child.getVisibility() == View.GONE) {
                    child.setVisibility(saved);
                }
            }
        }
        // This is cleared so the next status view saves fresh visibilities.
        contentVisibility.clear();
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = inflateStatusView(R.layout.msv_loading_view, false);
        }
        show(STATUS_LOADING, loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = inflateStatusView(R.layout.msv_empty_view, false);
        }
        show(STATUS_EMPTY, emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = inflateStatusView(R.layout.msv_error_view, true);
        }
        show(STATUS_ERROR, errorView);
    }

    public void showNoNetwork() {
        if (noNetworkView == null) {
            noNetworkView = inflateStatusView(R.layout.msv_no_network_view, true);
        }
        show(STATUS_NO_NETWORK, noNetworkView);
    }

    private View inflateStatusView(@LayoutRes int layoutId, boolean retry) {
        // The root's own size from the layout is replaced by the MATCH_PARENT params given to
        // addView below.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        if (retry) {
            // Both the whole view and its retry button retry.
            view.setOnClickListener(retryClick);
            View retryView = view.findViewById(R.id.msv_retry_view);
            if (retryView != null) {
                retryView.setOnClickListener(retryClick);
            }
        } else {
            // Keeps taps from reaching the content underneath while a status view shows.
            view.setClickable(true);
        }
        statusViews.add(view);
        // The status view is added last, so it draws over the content.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private void show(int status, View statusView) {
        viewStatus = status;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == statusView) {
                child.setVisibility(View.VISIBLE);
            } else {
                // The visibility is saved only once per status spell. Going from loading to error
                // keeps the visibility from before loading, not the GONE that loading set.
                if (!statusViews.contains(child) && !contentVisibility.containsKey(child)) {
                    contentVisibility.put(child, child.getVisibility());
                }
                child.setVisibility(View.GONE);
            }
        }
    }
}
