/*
 * Holds process-wide mutable state in companion fields: the signed-in supervisor and the selected
 * container and geofence. Callers read currentUser with !!, so it must be set first.
 */
package me.mapit.honda.config

import me.mapit.honda.ObjectsKotlin.Supervisor
import me.mapit.honda.objects.Container
import me.mapit.honda.objects.Geofence

class GlobalScope {
    companion object {
        var currentUser: Supervisor? = null
        var selectedContainer: Container? = null
        var selectedGeofence: Geofence? = null
    }
}
