/* Stand-in for MPAndroidChart 3.0.x com.github.mikephil.charting.components.Description (not served): the
   chart's description; the app only switches it off, and it has no text of its own to draw. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
