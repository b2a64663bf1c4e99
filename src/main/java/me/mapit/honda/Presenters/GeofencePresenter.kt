/*
 * Saves the geofence edited on screen. A non-null id updates that geofence on the selected
 * container, and a null id creates a new one. Both paths build the body with the active flag of
 * GlobalScope.selectedGeofence. On success they write the edited values back into that shared
 * object, clear loading and tell the view which kind of save finished. setView must run before any
 * other call. loadGeofence gives the view deepCopy of the shared geofence rather than the object
 * itself.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences
import android.util.Log

import com.google.android.gms.maps.model.LatLng

import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.GeofenceContract
import me.mapit.honda.objects.GeofenceBody
import me.mapit.honda.services.ContainerApi
import me.mapit.honda.util.ApiUtil

class GeofencePresenter(private val containerApi: ContainerApi,
                        private val prefs: SharedPreferences) : GeofenceContract.Presenter {

    internal lateinit var geofenceView: GeofenceContract.View


    override fun setView(geofenceView: GeofenceContract.View) {
        this.geofenceView = geofenceView
    }

    override fun saveClicked(geofenceId: String?, name: String, address: String, radius: String, center: LatLng, entry: Boolean, exit: Boolean, tag: String) {

        geofenceView.setLoading(true)
        // Throws if no geofence is selected or its properties or active flag are null; active is
        // carried over unchanged because saveClicked takes no such value.
        val geofenceBody = GeofenceBody(name, address, radius, center, entry, exit, GlobalScope.selectedGeofence!!.properties!!.active!!, tag)
        if(geofenceId!=null){
            ApiUtil.subscribe(containerApi.updateGeofence(prefs.getString("token", ""), GlobalScope.selectedContainer!!.id, geofenceId, geofenceBody), {
                GlobalScope.selectedGeofence!!.updateGeofence(geofenceId, name, address, radius, center, entry, exit)
                geofenceView.setLoading(false)
                // saveDone gets true after an update and false after a create, so the view can
                // tell the two apart.
                geofenceView.saveDone(true)
            }, {
                Log.d("API_ERROR_GEOFENCE", it.message)
                geofenceView.setLoading(false)
                geofenceView.apiError()
            })
        } else {
            ApiUtil.subscribe(containerApi.createGeofence(prefs.getString("token", ""), GlobalScope.selectedContainer!!.id, geofenceBody), {
                // For a create, the id comes from the server response, since none was passed in.
                GlobalScope.selectedGeofence!!.updateGeofence(it.id, name, address, radius, center, entry, exit)
                geofenceView.setLoading(false)
                geofenceView.saveDone(false)
            }, {
                // Failures on either path clear loading and raise the same apiError, leaving the
                // shared geofence untouched.
                Log.d("API_ERROR_GEOFENCE", it.message)
                geofenceView.setLoading(false)
                geofenceView.apiError()
            })
        }

    }

    override fun loadGeofence() {
        geofenceView.setGeofence(GlobalScope.selectedGeofence!!.deepCopy())
    }
}
