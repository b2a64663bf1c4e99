// Stand-in for Google Maps' Circle (the maps library needs Google Play services, absent here):
// keeps the centre, radius and visibility that the app sets.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private boolean visible = true;
    private final Consumer<Circle> onRemove;

    /** Made by GoogleMap.addCircle, which passes its own handling of removal. */
    public Circle(CircleOptions options, Consumer<Circle> onRemove) {
        center = options.getCenter();
        radius = options.getRadius();
        this.onRemove = onRemove;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
