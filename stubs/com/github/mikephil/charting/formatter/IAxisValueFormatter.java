// Stand-in for MPAndroidChart (not served by any registry here): only the members the app calls,
// written from StatsGraphic's use. Gives the label drawn for an axis position.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
