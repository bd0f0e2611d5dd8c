/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.data.RadarEntry (not served): one value of a
   radar data set; its axis is its index in the set. */
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {
    public RadarEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
