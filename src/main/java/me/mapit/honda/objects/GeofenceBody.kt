/*
 * Models a circular geofence as a GeoJSON-style Feature, built either from form values or by
 * copying an existing Geofence with a new active flag. Both filled constructors set properties and
 * geometry, but the empty constructor leaves them unset, so reading them or calling checkValues
 * first throws.
 */
package me.mapit.honda.objects

import com.google.android.gms.maps.model.LatLng

class GeofenceBody {

    var type: String = "Feature"
    lateinit var properties: PropertiesBody
    lateinit var geometry: Geofence.Geometry

    constructor()

    constructor(name: String, address: String, radius: String, center: LatLng, entry: Boolean, exit: Boolean, active: Boolean, tag: String) {
        // The radius text is parsed here, so non-numeric input throws a NumberFormatException.
        properties = PropertiesBody(name, address, radius.toDouble(), "Geofence", entry, exit, active, tag)
        // GeoJSON Point order puts longitude first, then latitude.
        geometry = Geofence.Geometry(arrayOf(center.longitude, center.latitude), "Point")
    }

    constructor(active: Boolean, geofence: Geofence) {
        // Copies every property except active, which comes from the argument; a null properties
        // throws.
        properties = PropertiesBody(geofence.properties!!.name, geofence.properties!!.address, geofence.properties!!.radius, geofence.properties!!.subType, geofence.properties!!.entry, geofence.properties!!.exit, active, geofence.properties!!.tag)
        geometry = geofence.geometry!!
    }

    class PropertiesBody(var name: String?, var address: String?,
                         var radius: Double?, var subType: String?,
                         var entry: Boolean?, var exit: Boolean?,
                         var active: Boolean?, var tag: String?)


    // Returns true when name, address or subType is missing or blank.
    fun checkValues(): Boolean {
        return properties.name.isNullOrBlank() || properties.address.isNullOrBlank() || properties.subType.isNullOrBlank()
    }
}
