/*
 * Pairs a presenter that submits a service's kilometres and LocalDate with a view showing loading
 * and outcome.
 */
package me.mapit.honda.contracts

import org.joda.time.LocalDate

interface UpdateServiceContract {
    interface View {
        fun setLoading(isLoading: Boolean)
        fun onSubmitSuccess()
        fun onSubmitFailure()
    }

    interface Presenter {
        fun setView(view: View)
        fun submit(containerId: String, serviceId: String, kms: Int, date:LocalDate)

    }
}
