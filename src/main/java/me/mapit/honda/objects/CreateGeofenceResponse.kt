/*
 * Wraps a single mutable id string in a data class.
 */
package me.mapit.honda.objects

data class CreateGeofenceResponse(
    var id: String
)
