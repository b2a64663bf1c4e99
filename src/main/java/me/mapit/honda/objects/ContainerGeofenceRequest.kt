/*
 * Request made of a type string and a mutable ArrayList of Geofence features.
 */
package me.mapit.honda.objects

import java.util.ArrayList

data class ContainerGeofenceRequest(
    var type: String,
    var features: ArrayList<Geofence>
)
