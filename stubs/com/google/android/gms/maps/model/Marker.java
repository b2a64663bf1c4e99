// Stand-in for Google Maps' Marker (the maps library needs Google Play services, absent here):
// keeps the position, icon, texts, tag, anchors and visibility that the app sets; its info
// window and removal go through the GoogleMap that made it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class Marker {
    private LatLng position;
    private transient BitmapDescriptor icon; // transient: Gson, reading a Container that holds a Marker, must not reflect into Bitmap
    private float anchorU;
    private float anchorV;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;
    private final String title;
    private final String snippet;
    private Object tag;
    private boolean visible = true;
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;
    private final Consumer<Marker> onHideInfoWindow;
    private final Predicate<Marker> infoWindowShown;

    /** Made by GoogleMap.addMarker, which passes its own handling of removal and the info window. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow,
                  Consumer<Marker> onHideInfoWindow, Predicate<Marker> infoWindowShown) {
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        title = options.getTitle();
        snippet = options.getSnippet();
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
        this.onHideInfoWindow = onHideInfoWindow;
        this.infoWindowShown = infoWindowShown;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }

    public void hideInfoWindow() {
        onHideInfoWindow.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown.test(this);
    }

    public void remove() {
        onRemove.accept(this);
    }
}
