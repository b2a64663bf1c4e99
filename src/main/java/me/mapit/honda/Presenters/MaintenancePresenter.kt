/*
 * Fetches the service details for one container using the stored token and hands them to the view,
 * which setView must supply first.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences

import me.mapit.honda.contracts.MaintenanceContract
import me.mapit.honda.services.Api
import me.mapit.honda.util.ApiUtil

class MaintenancePresenter(val api: Api, val prefs: SharedPreferences):MaintenanceContract.Presenter {
    lateinit var maintView: MaintenanceContract.View

    override fun setView(view: MaintenanceContract.View) {
        maintView = view
    }

    override fun loadServiceInfo(containerId: String) {
        val apiDetail = api.getService(prefs.getString("token",""),containerId)
        ApiUtil.subscribe(apiDetail){
            // A null result throws instead of reaching the view, so onServiceInfoLoaded only ever
            // receives a non-null service.
            if(it!=null)
                maintView.onServiceInfoLoaded(it)
            else throw IllegalStateException("No service found for $containerId")
        }
    }
}
