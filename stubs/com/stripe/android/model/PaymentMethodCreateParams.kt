// Stand-in for the Stripe Android SDK's PaymentMethodCreateParams (billing; see
// com/stripe/android/Stripe.kt): a card and its holder's billing details. PaymentPresenter calls
// create with named arguments, hence Kotlin.
package com.stripe.android.model

class PaymentMethodCreateParams private constructor(
        val card: Card,
        val billingDetails: PaymentMethod.BillingDetails?
) {

    /** A card's number, expiry and security code, as typed into CardInputWidget. */
    class Card private constructor(
            val number: String?,
            val expiryMonth: Int?,
            val expiryYear: Int?,
            val cvc: String?
    ) {
        class Builder {
            private var number: String? = null
            private var expiryMonth: Int? = null
            private var expiryYear: Int? = null
            private var cvc: String? = null

            fun setNumber(number: String?): Builder = apply { this.number = number }

            fun setExpiryMonth(expiryMonth: Int?): Builder = apply { this.expiryMonth = expiryMonth }

            fun setExpiryYear(expiryYear: Int?): Builder = apply { this.expiryYear = expiryYear }

            fun setCvc(cvc: String?): Builder = apply { this.cvc = cvc }

            fun build(): Card = Card(number, expiryMonth, expiryYear, cvc)
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(card: Card, billingDetails: PaymentMethod.BillingDetails? = null): PaymentMethodCreateParams {
            return PaymentMethodCreateParams(card, billingDetails)
        }
    }
}
