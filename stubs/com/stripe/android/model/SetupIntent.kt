// Stand-in for the Stripe Android SDK's SetupIntent (billing; see com/stripe/android/Stripe.kt):
// a setup intent's id, status and, once it succeeded, the id of the saved payment method.
package com.stripe.android.model

class SetupIntent(
        override val id: String?,
        override val status: StripeIntent.Status?,
        val paymentMethodId: String?
) : StripeIntent
