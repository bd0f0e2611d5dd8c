/* Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableLayout (not served): a
   FrameLayout with a RecyclerView listing an IndexableAdapter's items grouped by the first letter of
   getFieldIndexBy() (A-Z by its uppercase first character, anything else under "#", no pinyin), a
   title row per group, and a letter bar on the right that scrolls to a group; with the centre overlay
   on, the touched letter shows large in the middle. */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IndexableLayout extends FrameLayout {
    private static final String OTHERS = "#";
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;

    private final RecyclerView list;
    private final LetterBar letterBar;
    private final TextView overlay;
    private boolean overlayCenter;
    private IndexableAdapter<?> adapter;
    /** Adapter position of each group's title row, in letter order. */
    private final Map<String, Integer> titlePositions = new LinkedHashMap<>();

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        letterBar = new LetterBar(context);
        addView(letterBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        overlay = new TextView(context);
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        overlay.setBackgroundColor(0x99000000);
        overlay.setVisibility(GONE);
        int side = dp(72);
        addView(overlay, new LayoutParams(side, side, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        list.setLayoutManager(layoutManager);
    }

    /** Shows the letter being touched on the bar in a box in the middle of the layout. */
    public void setOverlayStyle_Center() {
        overlayCenter = true;
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> indexableAdapter) {
        if (adapter != null) {
            adapter.setOnDatasChanged(null);
        }
        adapter = indexableAdapter;
        final Rows<T> rows = new Rows<>(indexableAdapter);
        indexableAdapter.setOnDatasChanged(new Runnable() {
            @Override
            public void run() {
                rows.regroup();
            }
        });
        rows.regroup();
        list.setAdapter(rows);
    }

    private static String letterOf(String text) {
        if (text.isEmpty()) {
            return OTHERS;
        }
        char c = Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : OTHERS;
    }

    private void scrollToLetter(String letter) {
        Integer position = titlePositions.get(letter);
        if (position == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            list.scrollToPosition(position);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** One content row: the item and its index in the adapter's list. */
    private static class Entry<T> {
        final T entity;
        final int originalPosition;

        Entry(T entity, int originalPosition) {
            this.entity = entity;
            this.originalPosition = originalPosition;
        }
    }

    /** The RecyclerView's adapter: group titles (String) and content rows (Entry) in display order. */
    private class Rows<T extends IndexableEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final IndexableAdapter<T> source;
        private final List<Object> rows = new ArrayList<>();

        Rows(IndexableAdapter<T> source) {
            this.source = source;
        }

        void regroup() {
            // Letters A-Z in order, "#" after them; items keep their given order within a group.
            TreeMap<String, List<Entry<T>>> groups = new TreeMap<>((a, b) -> {
                if (a.equals(b)) {
                    return 0;
                }
                if (a.equals(OTHERS)) {
                    return 1;
                }
                return b.equals(OTHERS) ? -1 : a.compareTo(b);
            });
            List<T> datas = source.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                T entity = datas.get(i);
                String text = entity.getFieldIndexBy();
                String spelling = text == null ? "" : text.trim();
                // In this stub the item gets its trimmed index text back as its spelling, where
                // the library passes a pinyin spelling, so an entity that reads this value gets,
                // for example, a Chinese name unchanged, and that name is grouped under "#".
                entity.setFieldPinyinIndexBy(spelling);
                String letter = letterOf(spelling);
                List<Entry<T>> group = groups.get(letter);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(letter, group);
                }
                group.add(new Entry<>(entity, i));
            }
            rows.clear();
            titlePositions.clear();
            for (Map.Entry<String, List<Entry<T>>> group : groups.entrySet()) {
                titlePositions.put(group.getKey(), rows.size());
                rows.add(group.getKey());
                rows.addAll(group.getValue());
            }
            letterBar.setLetters(new ArrayList<>(titlePositions.keySet()));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return source.onCreateTitleViewHolder(parent);
            }
            final RecyclerView.ViewHolder holder = source.onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    IndexableAdapter.OnItemContentClickListener<T> listener = source.getOnItemContentClickListener();
                    if (position == RecyclerView.NO_POSITION || listener == null) {
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    Entry<T> entry = (Entry<T>) rows.get(position);
                    listener.onItemClick(v, entry.originalPosition, position, entry.entity);
                }
            });
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) {
                source.onBindTitleViewHolder(holder, (String) row);
            } else {
                source.onBindContentViewHolder(holder, ((Entry<T>) row).entity);
            }
        }
    }

    /** The column of group letters; touching or dragging over a letter scrolls to its group. */
    private class LetterBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int slot;
        private List<String> letters = new ArrayList<>();

        LetterBar(Context context) {
            super(context);
            paint.setColor(0xFF666666);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            slot = dp(20);
        }

        void setLetters(List<String> letters) {
            this.letters = letters;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize(slot + dp(8), widthMeasureSpec),
                    resolveSize(slot * letters.size(), heightMeasureSpec));
        }

        private float letterHeight() {
            return letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float height = letterHeight();
            float shift = (paint.ascent() + paint.descent()) / 2;
            for (int i = 0; i < letters.size(); i++) {
                canvas.drawText(letters.get(i), getWidth() / 2f, height * i + height / 2 - shift, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (letters.isEmpty()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int index = (int) (event.getY() / letterHeight());
                    String letter = letters.get(Math.max(0, Math.min(letters.size() - 1, index)));
                    scrollToLetter(letter);
                    if (overlayCenter) {
                        overlay.setText(letter);
                        overlay.setVisibility(VISIBLE);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    overlay.setVisibility(GONE);
                    return true;
                default:
                    return true;
            }
        }
    }
}
