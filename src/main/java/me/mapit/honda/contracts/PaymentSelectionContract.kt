/*
 * Pairs a payment-method list View and Presenter in a list-adapter style. The presenter takes a
 * Supervisor, reports a count and binds each position to a PaymentMethodViewHolder. delete and
 * markAsDefault take the method id and its row.
 */
package me.mapit.honda.contracts

import me.mapit.honda.ObjectsKotlin.Supervisor
import me.mapit.honda.ObjectsKotlin.SupervisorSource
import me.mapit.honda.adapters.PaymentMethodViewHolder

interface PaymentSelectionContract {

    interface View {

        fun setLoading(isLoading: Boolean)

        fun onSourcesLoaded(sources: List<SupervisorSource>)
        fun onPaymentMethodAdded(success: Boolean)
    }

    interface Presenter {

        fun setView(view: View)

        /**
         * Only the result code arrives; no Intent data is passed.
         */
        fun addPaymentMethodResult(resultCode: Int)

        fun loadUser(user: Supervisor)
        fun getPaymentMethodsCount(): Int

        fun onBindRepositoryRowViewAtPosition(position: Int, rowView: PaymentMethodViewHolder)

        /**
         * Delete payment method
         */
        fun delete(pmId: String, rowView: PaymentMethodViewHolder)

        /**
         * Mark payment as default
         */
        fun markAsDefault(pmId: String, rowView: PaymentMethodViewHolder)
    }
}
