// Stand-in for MPAndroidChart (not served by any registry here): only the members the app calls,
// written from StatsGraphic's use. The chart's description text; the app only switches it off, and
// the stand-in holds no text, so it never draws anything.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
