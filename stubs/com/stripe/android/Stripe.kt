// Stand-in for the Stripe Android SDK's Stripe client (billing; the real one talks to Stripe's
// servers, which no run here may reach). Written from PaymentPresenter's and PaymentModule's calls.
// It answers UNPAID: confirmSetupIntent starts SetupConfirmActivity for a result, which finishes at
// once with a SetupIntent in status RequiresPaymentMethod (never Succeeded); the activity's
// onActivityResult hands that result to onSetupResult, which passes it to the callback.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.StripeIntent

class Stripe(context: Context, publishableKey: String) {

    /**
     * Starts the confirmation of the setup intent named by the params' client secret with their
     * card; the outcome comes back through the activity's onActivityResult to onSetupResult.
     */
    fun confirmSetupIntent(activity: Activity, confirmSetupIntentParams: ConfirmSetupIntentParams) {
        val number = confirmSetupIntentParams.paymentMethodCreateParams.card.number.orEmpty()
        Log.d("Stripe", "confirmSetupIntent: card ending " + number.takeLast(4))
        val intent = Intent(activity, SetupConfirmActivity::class.java)
                .putExtra(SetupConfirmActivity.EXTRA_CLIENT_SECRET, confirmSetupIntentParams.clientSecret)
        activity.startActivityForResult(intent, SETUP_REQUEST_CODE)
    }

    /**
     * Returns false when the result is not one that confirmSetupIntent asked for; otherwise gives
     * the callback the setup intent (or the error) that the confirmation produced and returns true.
     */
    fun onSetupResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<SetupIntentResult>): Boolean {
        if (requestCode != SETUP_REQUEST_CODE || data == null) {
            return false
        }
        val error = data.getStringExtra(SetupConfirmActivity.EXTRA_ERROR)
        if (error != null) {
            callback.onError(IllegalStateException(error))
        } else {
            val status = StripeIntent.Status.valueOf(data.getStringExtra(SetupConfirmActivity.EXTRA_STATUS)!!)
            callback.onSuccess(SetupIntentResult(SetupIntent(
                    data.getStringExtra(SetupConfirmActivity.EXTRA_INTENT_ID),
                    status,
                    data.getStringExtra(SetupConfirmActivity.EXTRA_PAYMENT_METHOD_ID))))
        }
        return true
    }

    companion object {
        private const val SETUP_REQUEST_CODE = 0x5E7
    }
}
