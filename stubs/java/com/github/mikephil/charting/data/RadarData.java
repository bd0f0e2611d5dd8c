/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.data.RadarData (not served): the polygons of a
   RadarChart. */
package com.github.mikephil.charting.data;

public class RadarData extends ChartData<RadarDataSet> {
}
