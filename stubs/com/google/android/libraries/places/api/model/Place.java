// Stand-in for the Places SDK's Place (a Google web service; the served 6.x can't build here):
// the place picked in the stand-in AutocompleteActivity, with the fields that were asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String name;
    private final LatLng latLng;

    /** Made by Autocomplete.getPlaceFromIntent; a field that was not asked for is null. */
    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public enum Field {
        LAT_LNG, NAME
    }
}
