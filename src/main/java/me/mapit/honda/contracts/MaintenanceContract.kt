/*
 * Maintenance View and Presenter. loadServiceInfo takes a containerId, and the View receives one
 * Service plus a loading flag.
 */
package me.mapit.honda.contracts

import me.mapit.honda.objects.Service

interface MaintenanceContract {

    interface View {
        fun onServiceInfoLoaded(service: Service)

        fun setLoading(isLoading: Boolean)
    }

    interface Presenter {

        fun setView(view: View)

        fun loadServiceInfo(containerId: String)

    }
}
