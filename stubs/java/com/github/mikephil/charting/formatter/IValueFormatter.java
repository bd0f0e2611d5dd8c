/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.formatter.IValueFormatter (not served): turns
   an entry's value into the label drawn at its point. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
