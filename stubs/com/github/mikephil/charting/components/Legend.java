// Stand-in for MPAndroidChart (not served by any registry here): only the members the app calls,
// written from StatsGraphic's use. The row of coloured squares (one per data set, with its label)
// under the chart; a form size of 0 hides the squares.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    private float formSize = 8f;

    /** In dp. */
    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }
}
