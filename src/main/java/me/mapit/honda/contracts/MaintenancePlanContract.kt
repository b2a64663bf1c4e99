/*
 * Plan View and Presenter. loadPlans takes a containerId, and the View receives ServiceV1 plans
 * plus a nullable last Service.
 */
package me.mapit.honda.contracts

import me.mapit.honda.objects.Service
import me.mapit.honda.objects.ServiceV1

interface MaintenancePlanContract {

    interface View {
        fun onPlansLoaded(plans: List<ServiceV1>, lastService: Service?)

        fun setLoading(isLoading: Boolean)
    }

    interface Presenter {

        fun setView(view: View)

        fun loadPlans(containerId: String)

    }
}
