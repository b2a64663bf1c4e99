// Stand-in for the Stripe Android SDK's StripeIntent (billing; see com/stripe/android/Stripe.kt):
// an intent's id and status, and the statuses an intent can be in.
package com.stripe.android.model

interface StripeIntent {

    val id: String?

    val status: Status?

    enum class Status {
        Canceled,
        Processing,
        RequiresAction,
        RequiresConfirmation,
        RequiresPaymentMethod,
        Succeeded
    }
}
