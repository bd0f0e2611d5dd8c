/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.charts.LineChart (not served): an x axis and a
   left and a right y axis with labels, grid lines and axis lines around a content area, each data set drawn as
   a straight or smoothed line with optional fill, circles and values. Touch highlights the nearest point (see
   Chart); dragging and zooming are kept only as settings. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBorders;
    private boolean drawGridBackground;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    private boolean showsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float maxLabelWidth(YAxis axis) {
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : axis.computeLabelValues()) width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(v)));
        return width;
    }

    @Override
    protected float[] contentInsets() {
        LineData data = getData();
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        float min = dp(5f);
        float left = min, right = min, top = min, bottom = min;
        if (showsLabels(axisLeft)) left += maxLabelWidth(axisLeft) + dp(axisLeft.getXOffset());
        if (showsLabels(axisRight)) right += maxLabelWidth(axisRight) + dp(axisRight.getXOffset());
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            float height = textPaint.getFontSpacing() + dp(xAxis.getYOffset());
            // Every position except BOTTOM is handled as TOP, so the inside and both-sided
            // positions put the labels above the content. The library draws the inside positions
            // within the content and draws BOTH_SIDED on both edges.
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += height; else top += height;
        }
        return new float[]{left, top, right, bottom};
    }

    private float pixelX(float x) {
        RectF c = viewPortHandler.getContentRect();
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return c.left + (x - xAxis.getAxisMinimum()) / range * c.width();
    }

    private float pixelY(float y) {
        // Here every set uses the left axis's scale. The library scales each set by the axis that
        // its axis dependency names.
        return pixelY(axisLeft, y);
    }

    private float pixelY(YAxis axis, float y) {
        RectF c = viewPortHandler.getContentRect();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return c.bottom - (y - axis.getAxisMinimum()) / range * c.height();
    }

    @Override
    protected PointF pixelOf(int dataSetIndex, int entryIndex) {
        Entry e = getData().getDataSetByIndex(dataSetIndex).getEntryForIndex(entryIndex);
        return new PointF(pixelX(e.getX()), pixelY(e.getY()));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        RectF c = viewPortHandler.getContentRect();
        paint.setPathEffect(null);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        drawGrid(canvas, c);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(dp(1f));
            canvas.drawRect(c, paint);
        }
        LineData data = getData();
        for (int s = 0; s < data.getDataSetCount(); s++) drawDataSet(canvas, s, c);
        // No highlight lines are drawn here. By default, the library's line sets draw vertical and
        // horizontal highlight lines at a selected entry.
        drawLabels(canvas, c);
    }

    private void drawGrid(Canvas canvas, RectF c) {
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
            paint.setPathEffect(xAxis.getGridDashPathEffect());
            for (float v : xAxis.computeLabelValues()) {
                float x = pixelX(v);
                canvas.drawLine(x, c.top, x, c.bottom, paint);
            }
        }
        // The right axis gets no grid lines here. The library draws them when that axis and its
        // grid are enabled.
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            paint.setStrokeWidth(dp(axisLeft.getGridLineWidth()));
            paint.setPathEffect(axisLeft.getGridDashPathEffect());
            for (float v : axisLeft.computeLabelValues()) {
                float y = pixelY(v);
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
        }
        paint.setPathEffect(null);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c.bottom : c.top;
            canvas.drawLine(c.left, y, c.right, y, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
            canvas.drawLine(c.left, c.top, c.left, c.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            paint.setStrokeWidth(dp(axisRight.getAxisLineWidth()));
            canvas.drawLine(c.right, c.top, c.right, c.bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, int index, RectF c) {
        LineDataSet set = getData().getDataSetByIndex(index);
        int n = set.getEntryCount();
        if (n == 0) return;
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < n; i++) points.add(pixelOf(index, i));
        Path line = new Path();
        line.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < n; i++) {
            PointF cur = points.get(i);
            // Only CUBIC_BEZIER is smoothed, and with a fixed intensity. The library takes the
            // intensity from the set and draws STEPPED and HORIZONTAL_BEZIER as steps and
            // horizontal curves, which this stub draws as straight segments.
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                PointF prevPrev = points.get(Math.max(0, i - 2));
                PointF prev = points.get(i - 1);
                PointF next = points.get(Math.min(n - 1, i + 1));
                float intensity = 0.2f;
                line.cubicTo(prev.x + (cur.x - prevPrev.x) * intensity, prev.y + (cur.y - prevPrev.y) * intensity,
                        cur.x - (next.x - prev.x) * intensity, cur.y - (next.y - prev.y) * intensity,
                        cur.x, cur.y);
            } else {
                line.lineTo(cur.x, cur.y);
            }
        }
        paint.setPathEffect(null);
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(points.get(n - 1).x, c.bottom);
            fill.lineTo(points.get(0).x, c.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (PointF p : points) {
                paint.setColor(set.getCircleColor());
                // The radii are fixed here. The library uses the set's circle radius and circle
                // hole radius.
                canvas.drawCircle(p.x, p.y, dp(4f), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(p.x, p.y, dp(2f), paint);
                }
            }
        }
        if (set.isDrawValuesEnabled()) {
            textPaint.setTextSize(dp(set.getValueTextSize()));
            // Values are always black here. The library uses the set's value text colour, which is
            // black by default.
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, index, viewPortHandler);
                canvas.drawText(text, points.get(i).x, points.get(i).y - dp(6f), textPaint);
            }
        }
    }

    private void drawLabels(Canvas canvas, RectF c) {
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? c.bottom + dp(xAxis.getYOffset()) - fm.ascent
                    : c.top - dp(xAxis.getYOffset()) - fm.descent;
            float[] values = xAxis.computeLabelValues();
            for (int i = 0; i < values.length; i++) {
                String label = xAxis.getFormattedLabel(values[i]);
                float x = pixelX(values[i]);
                if (xAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.length - 1)) {
                    float half = textPaint.measureText(label) / 2f;
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                canvas.drawText(label, x, baseline, textPaint);
            }
        }
        drawYLabels(canvas, axisLeft, c.left - dp(axisLeft.getXOffset()), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, c.right + dp(axisRight.getXOffset()), Paint.Align.LEFT);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!showsLabels(axis)) return;
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(align);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (float v : axis.computeLabelValues()) {
            canvas.drawText(axis.getFormattedLabel(v), x, pixelY(axis, v) - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
