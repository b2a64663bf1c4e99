/*
 * Loads the list of service plans for a container, then the single service for the same container,
 * and passes both to the view in one call. setView must run before loadPlans, because maintView is
 * lateinit and is read inside the callback.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences

import me.mapit.honda.contracts.MaintenancePlanContract
import me.mapit.honda.services.Api
import me.mapit.honda.util.ApiUtil

class MaintenancePlanPresenter(val api: Api, val prefs: SharedPreferences):MaintenancePlanContract.Presenter {
    lateinit var maintView: MaintenancePlanContract.View
    override fun setView(view: MaintenancePlanContract.View) {
        maintView = view
    }

    override fun loadPlans(containerId: String) {
        // The same stored token is reused for both requests, and a missing token falls back to an
        // empty string.
        val token = prefs.getString("token","")
        val apiPlans = api.getServices(token,containerId)

        // The selected plan is only requested once the list of plans has arrived
        ApiUtil.subscribe(apiPlans){
            listOfPlans->ApiUtil.subscribe(api.getService(token,containerId)) {
                // The view only gets the list once the selection has also arrived, so it never
                // sees one without the other.
                maintView.onPlansLoaded(listOfPlans,it)
            }
        }
    }

}
