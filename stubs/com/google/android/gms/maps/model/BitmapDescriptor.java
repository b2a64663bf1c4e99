// Stand-in for Google Maps' BitmapDescriptor (the maps library needs Google Play services, absent
// here): the image a marker is drawn with, as it was given to BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 when made from a bitmap or as the default marker. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null when made from a resource or as the default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
