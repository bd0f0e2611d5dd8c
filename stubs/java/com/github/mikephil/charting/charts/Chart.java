/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.charts.Chart (not served): a View that keeps
   its data and settings and draws them: the content (by the subclass), the legend, the "no data" text and the
   marker at the entry that a touch or highlightValue selected. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private Highlight highlight;
    private boolean touchEnabled = true;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float extraLeft, extraTop, extraRight, extraBottom;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    /** Replaces the data; a previous highlight is dropped. */
    public void setData(T data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /** Removes the data: the chart shows its "no data" text. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        if (description != null) this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
        invalidate();
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /** Room kept around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    /** Draws the data at once (no animation). */
    public void animateY(int durationMillis) {
        // The library's animateY animates the y values over the given milliseconds. This stub
        // ignores the duration and only redraws.
        invalidate();
    }

    /** Selects an entry (null clears the selection); the marker is drawn there. */
    public void highlightValue(Highlight h) {
        highlight = h;
        invalidate();
    }

    public Highlight getHighlighted() {
        return highlight;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    // ---- subclass parts ----

    /** The extra room (px) the content needs on each side for its labels: {left, top, right, bottom}. */
    protected abstract float[] contentInsets();

    protected abstract void drawContent(Canvas canvas);

    /** The x a Highlight uses for the entry at entryIndex. */
    protected float highlightX(Entry e, int entryIndex) {
        return e.getX();
    }

    /** The pixel position of the entry at entryIndex of the data set, after the content rect is set. */
    protected abstract PointF pixelOf(int dataSetIndex, int entryIndex);

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            if (noDataText != null && noDataText.length() > 0) {
                textPaint.setColor(noDataTextColor);
                textPaint.setTextSize(dp(12f));
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        List<LegendItem> items = legendItems();
        float[] legendSize = legendSize(items);
        float left = dp(extraLeft), top = dp(extraTop), right = dp(extraRight), bottom = dp(extraBottom);
        if (legend.isEnabled() && !items.isEmpty() && !legend.isDrawInsideEnabled()) {
            if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                    left += legendSize[0] + dp(legend.getXOffset());
                } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                    right += legendSize[0] + dp(legend.getXOffset());
                }
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += legendSize[1] + dp(legend.getYOffset());
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom += legendSize[1] + dp(legend.getYOffset());
            }
        }
        float[] insets = contentInsets();
        viewPortHandler.setChartDimens(getWidth(), getHeight(),
                left + insets[0], top + insets[1], right + insets[2], bottom + insets[3]);
        // The Description is kept but never drawn in this stub. The library draws its text while
        // it is enabled, by default in the bottom right corner.
        drawContent(canvas);
        if (legend.isEnabled() && !items.isEmpty()) drawLegend(canvas, items, legendSize);
        drawMarker(canvas);
    }

    private void drawMarker(Canvas canvas) {
        if (marker == null || highlight == null || data == null) return;
        DataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) return;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (highlightX(e, i) == highlight.getX() && e.getY() == highlight.getY()) {
                PointF p = pixelOf(highlight.getDataSetIndex(), i);
                marker.refreshContent(e, highlight);
                marker.draw(canvas, p.x, p.y);
                return;
            }
        }
    }

    // ---- touch: the nearest entry is highlighted ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Here both down and move highlight the nearest entry, and touch never clears the
        // highlight. In the library, tapping the entry that is already highlighted clears it.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            Highlight h = nearestHighlight(event.getX(), event.getY());
            if (h != null) highlightValue(h);
            return true;
        }
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Highlight nearestHighlight(float x, float y) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            DataSet<? extends Entry> set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                PointF p = pixelOf(s, i);
                float d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    Entry e = set.getEntryForIndex(i);
                    best = new Highlight(highlightX(e, i), e.getY(), s);
                }
            }
        }
        return best;
    }

    // ---- legend ----

    private static final class LegendItem {
        final String label;
        final int color;

        LegendItem(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    private List<LegendItem> legendItems() {
        List<LegendItem> items = new ArrayList<>();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                items.add(new LegendItem(set.getLabel(), set.getColor()));
            }
        }
        return items;
    }

    private float legendEntryWidth(LegendItem item) {
        return dp(8f) + dp(4f) + textPaint.measureText(item.label);
    }

    private float legendLineHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, dp(8f));
    }

    /** {width, height} in px; horizontal legends wrap to the view's width when word wrap is on. */
    private float[] legendSize(List<LegendItem> items) {
        textPaint.setTextSize(dp(legend.getTextSize()));
        float lineHeight = legendLineHeight();
        if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            float width = 0f;
            for (LegendItem item : items) width = Math.max(width, legendEntryWidth(item));
            return new float[]{width, lineHeight * items.size()};
        }
        float maxWidth = getWidth() - 2 * dp(legend.getXOffset());
        float lineWidth = 0f, width = 0f;
        int lines = items.isEmpty() ? 0 : 1;
        for (LegendItem item : items) {
            float w = legendEntryWidth(item) + (lineWidth > 0 ? dp(6f) : 0f);
            if (legend.isWordWrapEnabled() && lineWidth > 0 && lineWidth + w > maxWidth) {
                lines++;
                lineWidth = legendEntryWidth(item);
            } else {
                lineWidth += w;
            }
            width = Math.max(width, lineWidth);
        }
        return new float[]{width, lineHeight * lines};
    }

    private void drawLegend(Canvas canvas, List<LegendItem> items, float[] size) {
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = legendLineHeight();
        float x0;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT: x0 = getWidth() - dp(legend.getXOffset()) - size[0]; break;
            case CENTER: x0 = (getWidth() - size[0]) / 2f; break;
            default: x0 = dp(legend.getXOffset());
        }
        float y0;
        switch (legend.getVerticalAlignment()) {
            case TOP: y0 = dp(legend.getYOffset()); break;
            case CENTER: y0 = (getHeight() - size[1]) / 2f + dp(legend.getYOffset()); break;
            default: y0 = getHeight() - dp(legend.getYOffset()) - size[1];
        }
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float x = x0, y = y0;
        for (LegendItem item : items) {
            float w = legendEntryWidth(item);
            if (!vertical && legend.isWordWrapEnabled() && x > x0 && x + w > x0 + size[0] + 0.5f) {
                x = x0;
                y += lineHeight;
            }
            drawLegendForm(canvas, x, y + lineHeight / 2f, item.color);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(item.label, x + dp(12f), y + lineHeight / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
            if (vertical) {
                y += lineHeight;
            } else {
                x += w + dp(6f);
            }
        }
    }

    private void drawLegendForm(Canvas canvas, float x, float centerY, int color) {
        float size = dp(8f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setPathEffect(null);
        switch (legend.getForm()) {
            case CIRCLE:
                canvas.drawCircle(x + size / 2f, centerY, size / 2f, paint);
                break;
            case LINE:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(3f));
                canvas.drawLine(x, centerY, x + size, centerY, paint);
                break;
            default:
                canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, paint);
        }
    }
}
