// Stand-in for Google Maps' CameraUpdateFactory (the maps library needs Google Play services,
// absent here): makes the camera changes the app asks for. newLatLngBounds works out, on the
// Web Mercator projection with 256-pixel tiles, the centre and the largest zoom at which the
// bounds fit in the given size less the padding on each side.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(current -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(current -> new CameraPosition(current.target, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(current -> {
            int innerWidth = width - 2 * padding;
            int innerHeight = height - 2 * padding;
            if (innerWidth <= 0 || innerHeight <= 0) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double south = mercatorY(bounds.southwest.latitude);
            double north = mercatorY(bounds.northeast.latitude);
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (north - south) / (2 * Math.PI);
            double zoom = Math.min(zoomToFit(innerWidth, lngFraction), zoomToFit(innerHeight, latFraction));
            LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(center, (float) zoom);
        });
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    /** The zoom at which a span of this fraction of the world fills the pixels (the world is 256 * 2^zoom px). */
    private static double zoomToFit(int pixels, double worldFraction) {
        if (worldFraction <= 0) return Double.POSITIVE_INFINITY;
        return Math.log(pixels / 256.0 / worldFraction) / Math.log(2);
    }
}
