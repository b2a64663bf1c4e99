/*
 * Pairs a geofence editing View and Presenter. saveClicked takes an optional geofenceId along with
 * the shape and the entry and exit flags. saveDone takes a Boolean named edit.
 */
package me.mapit.honda.contracts

import com.google.android.gms.maps.model.LatLng

import me.mapit.honda.objects.Geofence

interface GeofenceContract {

    interface View  {

        fun setLoading(loader: Boolean)
        fun setGeofence(geofence: Geofence)
        fun saveDone(edit: Boolean)
        fun apiError()
        /**
         * Returns Unit?, so an implementation may return null instead of Unit.
         */
        fun showInvalidParameter(): Unit?
    }

    interface Presenter {
        fun setView(view: View)
        /**
         * radius arrives as a String.
         */
        fun saveClicked(geofenceId: String?, name: String, address: String, radius: String, center: LatLng, entry: Boolean, exit: Boolean, tag: String)
        fun loadGeofence()
    }
}
