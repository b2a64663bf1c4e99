// Stand-in for Google Maps' OnMapReadyCallback (the maps library needs Google Play services,
// absent here): told by SupportMapFragment.getMapAsync when its GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
