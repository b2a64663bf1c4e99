// Stand-in for MPAndroidChart (not served by any registry here): only the members the app calls,
// written from StatsGraphic's use. A selected value: its x, y, data set and where it was drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final float drawX;
    private final float drawY;

    public Highlight(float x, float y, int dataSetIndex, float drawX, float drawY) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.drawX = drawX;
        this.drawY = drawY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** Pixel x of the bar's centre in the chart view. */
    public float getDrawX() {
        return drawX;
    }

    /** Pixel y of the bar's top in the chart view. */
    public float getDrawY() {
        return drawY;
    }
}
