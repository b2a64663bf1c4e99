/*
 * Sends a service update with the container, kilometres and date for one service id, using the
 * stored token, and tells the view whether the request succeeded.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences

import org.joda.time.LocalDate

import me.mapit.honda.contracts.UpdateServiceContract
import me.mapit.honda.objects.ServiceInfoUpdate
import me.mapit.honda.services.Api
import me.mapit.honda.util.ApiUtil

class UpdateServicePresenter(val api: Api, val prefs: SharedPreferences) : UpdateServiceContract.Presenter {
    lateinit var usView: UpdateServiceContract.View

    override fun setView(view: UpdateServiceContract.View) {
        usView = view
    }

    override fun submit(containerId: String, serviceId: String, kms: Int, date: LocalDate) {
        // The date is sent as text in the yyyy-MM-dd pattern, and a missing token is sent as an
        // empty string.
        ApiUtil.subscribe(api.updateServiceInfo(prefs.getString("token", ""), serviceId,
                ServiceInfoUpdate(containerId, kms, date.toString("yyyy-MM-dd"))), {
                    usView.onSubmitSuccess()
                }, {
                    usView.onSubmitFailure()
                })
    }
}
