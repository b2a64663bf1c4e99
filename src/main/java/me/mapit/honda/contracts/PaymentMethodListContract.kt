/*
 * Row view that shows one SupervisorSource, the total count and whether it is the last item.
 */
package me.mapit.honda.contracts

import me.mapit.honda.ObjectsKotlin.SupervisorSource

interface PaymentMethodListContract {

    interface View {

        fun showPaymentMethod(paymentMethod: SupervisorSource, total: Int, isLastItem: Boolean)
    }
}
