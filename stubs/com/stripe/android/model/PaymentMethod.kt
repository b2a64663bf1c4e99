// Stand-in for the Stripe Android SDK's PaymentMethod (billing; see com/stripe/android/Stripe.kt):
// only its BillingDetails, which PaymentPresenter builds with the holder's name.
package com.stripe.android.model

class PaymentMethod private constructor() {

    class BillingDetails(val name: String?) {

        class Builder {
            private var name: String? = null

            fun setName(name: String?): Builder = apply { this.name = name }

            fun build(): BillingDetails = BillingDetails(name)
        }
    }
}
