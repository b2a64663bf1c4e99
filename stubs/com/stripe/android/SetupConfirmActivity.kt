// Stand-in for the page on which the Stripe Android SDK confirms a setup intent (billing; see
// Stripe.kt). It shows nothing: it finishes at once with RESULT_OK and the confirmation's outcome
// in its result intent, which the caller's onActivityResult passes to Stripe.onSetupResult. The
// outcome is unpaid (RequiresPaymentMethod, no payment method) unless a test set another through
// Stripe.setOutcomeForTests; a missing client secret gives an error instead.
package com.stripe.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.stripe.android.model.StripeIntent

import java.util.UUID

class SetupConfirmActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clientSecret = intent.getStringExtra(EXTRA_CLIENT_SECRET)
        val result = Intent()
        if (clientSecret.isNullOrEmpty()) {
            result.putExtra(EXTRA_ERROR, "No client secret for the setup intent")
        } else {
            val status = Stripe.outcome()
            result.putExtra(EXTRA_INTENT_ID, clientSecret.substringBefore("_secret"))
            result.putExtra(EXTRA_STATUS, status.name)
            if (status == StripeIntent.Status.Succeeded) {
                result.putExtra(EXTRA_PAYMENT_METHOD_ID, "pm_" + UUID.randomUUID().toString().replace("-", "").take(24))
            }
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
