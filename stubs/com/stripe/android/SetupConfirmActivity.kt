// Stand-in for the page on which the Stripe Android SDK confirms a setup intent (billing; see
// Stripe.kt). It shows nothing: it finishes at once with RESULT_OK and the confirmation's outcome
// in its result intent, which the caller's onActivityResult passes to Stripe.onSetupResult. The
// outcome is always unpaid (RequiresPaymentMethod, no payment method); a missing client secret gives
// an error instead.
package com.stripe.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.stripe.android.model.StripeIntent

class SetupConfirmActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clientSecret = intent.getStringExtra(EXTRA_CLIENT_SECRET)
        val result = Intent()
        if (clientSecret.isNullOrEmpty()) {
            result.putExtra(EXTRA_ERROR, "No client secret for the setup intent")
        } else {
            result.putExtra(EXTRA_INTENT_ID, clientSecret.substringBefore("_secret"))
            result.putExtra(EXTRA_STATUS, StripeIntent.Status.RequiresPaymentMethod.name)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        internal const val EXTRA_CLIENT_SECRET = "com.stripe.android.client_secret"
        internal const val EXTRA_ERROR = "com.stripe.android.error"
        internal const val EXTRA_INTENT_ID = "com.stripe.android.intent_id"
        internal const val EXTRA_STATUS = "com.stripe.android.status"
        internal const val EXTRA_PAYMENT_METHOD_ID = "com.stripe.android.payment_method_id"
    }
}
