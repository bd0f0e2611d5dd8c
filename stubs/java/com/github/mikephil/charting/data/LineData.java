/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.data.LineData (not served): the lines of a
   LineChart. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        for (LineDataSet set : dataSets) addDataSet(set);
    }
}
