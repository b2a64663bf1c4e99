// Stand-in for the Stripe Android SDK's ConfirmSetupIntentParams (billing; see
// com/stripe/android/Stripe.kt): the card to attach and the client secret of the setup intent.
package com.stripe.android.model

class ConfirmSetupIntentParams private constructor(
        val paymentMethodCreateParams: PaymentMethodCreateParams,
        val clientSecret: String
) {
    companion object {
        @JvmStatic
        fun create(paymentMethodCreateParams: PaymentMethodCreateParams, clientSecret: String): ConfirmSetupIntentParams {
            return ConfirmSetupIntentParams(paymentMethodCreateParams, clientSecret)
        }
    }
}
