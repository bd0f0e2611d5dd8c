/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.charts.RadarChart (not served): a web of spokes
   (one per entry, the first pointing up, going clockwise) and rings at the y axis's label values, each data set
   as a polygon (filled if asked), the x axis's labels at the spokes' ends and the values at the points. */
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
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

public class RadarChart extends Chart<RadarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The labels at the spokes' ends: the formatter gets the spoke's index. */
    public XAxis getXAxis() {
        return xAxis;
    }

    /** The value axis: its range maps to the centre and the outer ring, its label values give the inner rings. */
    public YAxis getYAxis() {
        return yAxis;
    }

    /** In dp. */
    public float getWebLineWidth() {
        return webLineWidth;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    /** In dp. */
    public float getWebLineWidthInner() {
        return webLineWidthInner;
    }

    public void setWebLineWidthInner(float width) {
        webLineWidthInner = width;
    }

    public int getWebColor() {
        return webColor;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    public int getWebColorInner() {
        return webColorInner;
    }

    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    private int spokeCount() {
        int count = 0;
        for (RadarDataSet set : getData().getDataSets()) count = Math.max(count, set.getEntryCount());
        return count;
    }

    @Override
    protected float[] contentInsets() {
        float labels = 0f;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            labels = textPaint.getFontSpacing() + dp(4f);
        }
        return new float[]{labels, labels, labels, labels};
    }

    @Override
    protected float highlightX(Entry e, int entryIndex) {
        return entryIndex;
    }

    private float radius() {
        RectF c = viewPortHandler.getContentRect();
        return Math.max(0f, Math.min(c.width(), c.height()) / 2f);
    }

    private PointF spokePoint(int index, float distance) {
        RectF c = viewPortHandler.getContentRect();
        // The web is fixed with the first spoke pointing up. The library lets a drag rotate the
        // chart, and rotation is enabled by default.
        double angle = Math.toRadians(270.0 + index * 360.0 / Math.max(1, spokeCount()));
        return new PointF(c.centerX() + (float) (distance * Math.cos(angle)),
                c.centerY() + (float) (distance * Math.sin(angle)));
    }

    private float distanceOf(float value) {
        float range = yAxis.getAxisMaximum() - yAxis.getAxisMinimum();
        return range <= 0f ? 0f : (value - yAxis.getAxisMinimum()) / range * radius();
    }

    @Override
    protected PointF pixelOf(int dataSetIndex, int entryIndex) {
        RadarEntry e = getData().getDataSetByIndex(dataSetIndex).getEntryForIndex(entryIndex);
        return spokePoint(entryIndex, distanceOf(e.getValue()));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        RadarData data = getData();
        yAxis.calculate(Math.min(0f, data.getYMin()), data.getYMax());
        int spokes = spokeCount();
        float radius = radius();
        RectF c = viewPortHandler.getContentRect();

        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setColor(webColor);
        paint.setStrokeWidth(dp(webLineWidth));
        for (int i = 0; i < spokes; i++) {
            PointF p = spokePoint(i, radius);
            canvas.drawLine(c.centerX(), c.centerY(), p.x, p.y, paint);
        }
        paint.setColor(webColorInner);
        paint.setStrokeWidth(dp(webLineWidthInner));
        float[] rings = yAxis.computeLabelValues();
        float[] ringValues = java.util.Arrays.copyOf(rings, rings.length + 1);
        ringValues[rings.length] = yAxis.getAxisMaximum();
        for (float value : ringValues) {
            float d = distanceOf(value);
            if (d <= 0f || spokes < 2 || (value != yAxis.getAxisMaximum() && d >= radius - 0.5f)) continue;
            Path ring = new Path();
            for (int i = 0; i < spokes; i++) {
                PointF p = spokePoint(i, d);
                if (i == 0) ring.moveTo(p.x, p.y); else ring.lineTo(p.x, p.y);
            }
            ring.close();
            canvas.drawPath(ring, paint);
        }

        for (int s = 0; s < data.getDataSetCount(); s++) {
            RadarDataSet set = data.getDataSetByIndex(s);
            if (set.getEntryCount() == 0) continue;
            Path polygon = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                PointF p = pixelOf(s, i);
                if (i == 0) polygon.moveTo(p.x, p.y); else polygon.lineTo(p.x, p.y);
            }
            polygon.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(polygon, paint);
            }
            if (set.getLineWidth() > 0f) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(dp(set.getLineWidth()));
                canvas.drawPath(polygon, paint);
            }
        }

        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float labelHeight = textPaint.getFontSpacing();
            for (int i = 0; i < spokes; i++) {
                PointF p = spokePoint(i, radius + labelHeight / 2f + dp(2f));
                String label = xAxis.getFormattedLabel(i);
                canvas.drawText(label, p.x, p.y + labelHeight / 3f, textPaint);
            }
        }
        if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled() && spokes > 0) {
            textPaint.setTextSize(dp(yAxis.getTextSize()));
            textPaint.setColor(yAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (float value : rings) {
                PointF p = spokePoint(0, distanceOf(value));
                canvas.drawText(yAxis.getFormattedLabel(value), p.x + dp(3f), p.y, textPaint);
            }
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            RadarDataSet set = data.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) continue;
            textPaint.setTextSize(dp(set.getValueTextSize()));
            // Values are always black here. The library uses the set's value text colour, which is
            // black by default.
            textPaint.setColor(Color.BLACK);
            for (int i = 0; i < set.getEntryCount(); i++) {
                RadarEntry e = set.getEntryForIndex(i);
                PointF p = pixelOf(s, i);
                String text = set.getValueFormatter().getFormattedValue(e.getValue(), e, s, viewPortHandler);
                canvas.drawText(text, p.x, p.y - dp(5f), textPaint);
            }
        }
    }
}
