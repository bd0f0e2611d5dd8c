/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.data.RadarDataSet (not served): one polygon of
   a RadarChart, entry n on axis n. */
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet extends LineRadarDataSet<RadarEntry> {
    public RadarDataSet(List<RadarEntry> values, String label) {
        super(values, label);
    }
}
