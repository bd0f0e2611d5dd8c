/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.components.YAxis (not served): a vertical axis
   of a line chart, or the value axis of a radar chart, with room added above and below the data. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    /** In percent of the range. */
    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    @Override
    protected float spacePercentBottom() {
        return spaceBottom;
    }

    @Override
    protected float spacePercentTop() {
        return spaceTop;
    }
}
