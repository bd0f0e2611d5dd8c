/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseQuickAdapter, not served):
 * the members the app calls. A RecyclerView adapter over a list the caller owns, with a header row, a footer
 * row, an empty view shown while the list is empty, a load-more row at the end, item / child / long click
 * listeners, and expanding of IExpandable items.
 *
 * Rows: [header] data... [footer] [load more]; while the list is empty and an empty view is set:
 * [header if setHeaderAndEmpty] empty [footer if setHeaderFooterEmpty]. Positions given to listeners count
 * data items only. Load more is requested when the last data item is bound, the listener is set, loading is
 * enabled and the state is neither loading, failed nor ended.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.IExpandable;
import com.rallavik.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x111;
    private static final int LOADING_VIEW = 0x222;
    private static final int FOOTER_VIEW = 0x333;
    private static final int EMPTY_VIEW = 0x555;

    private static final int LOAD_DEFAULT = 1;
    private static final int LOAD_LOADING = 2;
    private static final int LOAD_FAIL = 3;
    private static final int LOAD_END = 4;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private View emptyView;
    private boolean headerAndEmpty;
    private boolean footerAndEmpty;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private int loadMoreStatus = LOAD_DEFAULT;
    private boolean loadMoreEndGone;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public void addData(Collection<? extends T> newData) {
        boolean wasEmpty = mData.isEmpty();
        int oldSize = mData.size();
        mData.addAll(newData);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderCount() + oldSize, newData.size());
        }
    }

    public void remove(int position) {
        // An out-of-range position is silently ignored in this stub, while the library hands it to
        // List.remove, which throws IndexOutOfBoundsException.
        if (position < 0 || position >= mData.size()) return;
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            int adapterPosition = position + getHeaderCount();
            notifyItemRemoved(adapterPosition);
            notifyItemRangeChanged(adapterPosition, getItemCount() - adapterPosition);
        }
    }

    // ---- header / footer / empty view ----

    public void addHeaderView(View header) {
        if (headerLayout == null) headerLayout = newRowLayout(header.getContext());
        detach(header);
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    /** Replaces the first header view, or adds it when there is none. */
    public void setHeaderView(View header) {
        if (headerLayout == null || headerLayout.getChildCount() == 0) {
            addHeaderView(header);
            return;
        }
        headerLayout.removeViewAt(0);
        detach(header);
        headerLayout.addView(header, 0);
        notifyDataSetChanged();
    }

    /** Replaces the first footer view, or adds it when there is none. */
    public void setFooterView(View footer) {
        if (footerLayout == null) footerLayout = newRowLayout(footer.getContext());
        if (footerLayout.getChildCount() > 0) footerLayout.removeViewAt(0);
        detach(footer);
        footerLayout.addView(footer, 0);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (footerLayout == null || footerLayout.getChildCount() == 0) return;
        footerLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View view) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(view.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        detach(view);
        emptyLayout.addView(view);
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        setEmptyView(LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false));
    }

    /** Whether the header row stays above the empty view. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        setHeaderFooterEmpty(isHeadAndEmpty, footerAndEmpty);
    }

    /** Whether the header and footer rows stay around the empty view. */
    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        headerAndEmpty = isHeadAndEmpty;
        footerAndEmpty = isFootAndEmpty;
        notifyDataSetChanged();
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        // The recyclerView argument is ignored in this stub; the library keeps a reference to it.
        int old = getLoadMoreCount();
        loadMoreListener = requestLoadMoreListener;
        loadMoreEnable = true;
        notifyLoadMoreRow(old);
    }

    public void setEnableLoadMore(boolean enable) {
        int old = getLoadMoreCount();
        loadMoreEnable = enable;
        notifyLoadMoreRow(old);
    }

    /** The page asked for has arrived; the next one may be requested. */
    public void loadMoreComplete() {
        int old = getLoadMoreCount();
        loadMoreStatus = LOAD_DEFAULT;
        loadMoreEndGone = false;
        notifyLoadMoreRow(old);
    }

    /** The page asked for could not be loaded; the row offers a retry. */
    public void loadMoreFail() {
        int old = getLoadMoreCount();
        loadMoreStatus = LOAD_FAIL;
        loadMoreEndGone = false;
        notifyLoadMoreRow(old);
    }

    /** There are no more pages; the row shows so. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** There are no more pages; gone: the load-more row is removed instead of showing so. */
    public void loadMoreEnd(boolean gone) {
        int old = getLoadMoreCount();
        loadMoreStatus = LOAD_END;
        loadMoreEndGone = gone;
        notifyLoadMoreRow(old);
    }

    // ---- listeners ----

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    void dispatchItemChildClick(BaseViewHolder holder, View view) {
        int position = holder.getLayoutPosition() - getHeaderCount();
        if (onItemChildClickListener != null && position >= 0 && position < mData.size()) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---- expandable items ----

    /** Shows the sub items of the IExpandable item at adapter position; returns how many were added. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        int index = position - getHeaderCount();
        if (index < 0 || index >= mData.size() || !(mData.get(index) instanceof IExpandable)) return 0;
        IExpandable<T> item = (IExpandable<T>) mData.get(index);
        if (item.isExpanded()) return 0;
        item.setExpanded(true);
        List<T> subItems = item.getSubItems();
        int count = subItems == null ? 0 : subItems.size();
        if (count > 0) {
            mData.addAll(index + 1, subItems);
            notifyItemRangeInserted(position + 1, count);
        }
        notifyItemChanged(position);
        return count;
    }

    /** Hides the sub items of the IExpandable item at adapter position; returns how many were removed. */
    @SuppressWarnings("unchecked")
    public int collapse(int position) {
        int index = position - getHeaderCount();
        if (index < 0 || index >= mData.size() || !(mData.get(index) instanceof IExpandable)) return 0;
        IExpandable<T> item = (IExpandable<T>) mData.get(index);
        if (!item.isExpanded()) return 0;
        List<T> subItems = item.getSubItems();
        int count = 0;
        if (subItems != null) {
            for (T sub : subItems) {
                if (sub instanceof IExpandable && ((IExpandable<?>) sub).isExpanded()) {
                    collapse(position + 1 + count);
                }
                if (index + 1 < mData.size() && mData.get(index + 1) == sub) {
                    mData.remove(index + 1);
                    count++;
                }
            }
        }
        item.setExpanded(false);
        if (count > 0) notifyItemRangeRemoved(position + 1, count);
        notifyItemChanged(position);
        return count;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (isShowingEmpty()) {
            return (headerAndEmpty ? getHeaderCount() : 0) + 1 + (footerAndEmpty ? getFooterCount() : 0);
        }
        return getHeaderCount() + mData.size() + getFooterCount() + getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderCount();
        if (isShowingEmpty()) {
            if (headerAndEmpty && position < headers) return HEADER_VIEW;
            return position == (headerAndEmpty ? headers : 0) ? EMPTY_VIEW : FOOTER_VIEW;
        }
        if (position < headers) return HEADER_VIEW;
        int index = position - headers;
        if (index < mData.size()) return getDefItemViewType(index);
        index -= mData.size();
        if (index < getFooterCount()) return FOOTER_VIEW;
        return LOADING_VIEW;
    }

    /** View type of the data item at data position; 0 unless a subclass has several layouts. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Layout of a data item of the given view type. */
    protected int getItemLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        switch (viewType) {
            case HEADER_VIEW:
                view = detach(headerLayout);
                break;
            case FOOTER_VIEW:
                view = detach(footerLayout);
                break;
            case EMPTY_VIEW:
                view = detach(emptyLayout);
                break;
            case LOADING_VIEW:
                // The load-more row always inflates this one layout here, while the library lets
                // setLoadMoreView supply another.
                view = LayoutInflater.from(mContext).inflate(R.layout.brvah_quick_view_load_more, parent, false);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(getItemLayoutId(viewType), parent, false);
        }
        K holder = createHolder(view);
        holder.adapter = this;
        if (viewType == LOADING_VIEW) {
            view.setOnClickListener(v -> {
                if (loadMoreStatus == LOAD_FAIL) {
                    loadMoreStatus = LOAD_DEFAULT;
                    notifyLoadMoreRow(getLoadMoreCount());
                    requestLoadMore();
                }
            });
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        // This is always a plain BaseViewHolder cast to K, unlike the library, which creates the
        // adapter's declared BaseViewHolder subclass by reflection; with K a subclass, subclass
        // code that receives this holder as K fails with ClassCastException.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                return;
            case LOADING_VIEW:
                bindLoadMore(holder);
                return;
            default:
                int index = position - getHeaderCount();
                bindClicks(holder);
                convert(holder, mData.get(index));
                if (index == mData.size() - 1 && loadMoreStatus == LOAD_DEFAULT) requestLoadMore();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    boolean fullRow = type == HEADER_VIEW || type == FOOTER_VIEW
                            || type == EMPTY_VIEW || type == LOADING_VIEW;
                    return fullRow ? grid.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    // ---- internals ----

    private void bindClicks(final K holder) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int index = holder.getLayoutPosition() - getHeaderCount();
                if (onItemClickListener != null && index >= 0 && index < mData.size()) {
                    onItemClickListener.onItemClick(this, v, index);
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                int index = holder.getLayoutPosition() - getHeaderCount();
                return onItemLongClickListener != null && index >= 0 && index < mData.size()
                        && onItemLongClickListener.onItemLongClick(this, v, index);
            });
        }
    }

    private void bindLoadMore(K holder) {
        boolean fail = loadMoreStatus == LOAD_FAIL;
        boolean end = loadMoreStatus == LOAD_END;
        holder.getView(R.id.brvah_load_more_loading).setVisibility(!fail && !end ? View.VISIBLE : View.GONE);
        holder.getView(R.id.brvah_load_more_fail).setVisibility(fail ? View.VISIBLE : View.GONE);
        holder.getView(R.id.brvah_load_more_end).setVisibility(end ? View.VISIBLE : View.GONE);
    }

    /** Marks the state loading and calls the listener after the current layout pass. */
    private void requestLoadMore() {
        if (loadMoreListener == null || !loadMoreEnable || mData.isEmpty()) return;
        loadMoreStatus = LOAD_LOADING;
        handler.post(() -> {
            if (loadMoreStatus == LOAD_LOADING && loadMoreListener != null) {
                loadMoreListener.onLoadMoreRequested();
            }
        });
    }

    private boolean isShowingEmpty() {
        return emptyLayout != null && mData.isEmpty();
    }

    private int getHeaderCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getLoadMoreCount() {
        if (loadMoreListener == null || !loadMoreEnable || mData.isEmpty()) return 0;
        return loadMoreStatus == LOAD_END && loadMoreEndGone ? 0 : 1;
    }

    private void notifyLoadMoreRow(int oldCount) {
        if (isShowingEmpty()) return;
        int newCount = getLoadMoreCount();
        int position = getHeaderCount() + mData.size() + getFooterCount();
        if (oldCount == 1 && newCount == 1) notifyItemChanged(position);
        else if (oldCount == 1) notifyItemRemoved(position);
        else if (newCount == 1) notifyItemInserted(position);
    }

    private static LinearLayout newRowLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static View detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    // ---- listener types ----

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }
}
