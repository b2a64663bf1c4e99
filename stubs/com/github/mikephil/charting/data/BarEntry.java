// Stand-in for MPAndroidChart (not served by any registry here): only the members the app calls,
// written from StatsGraphic's use. One bar: its position x and its height y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
