/*
 * Saves a card through a Stripe setup intent. setClientSecret asks the API for a setup intent and
 * stores its client secret, savePaymentMethod confirms that intent with Stripe using the card and
 * a billing name, and onSuccessSetupIntent takes the setup result and sends the payment method id
 * to the API before closing the activity with RESULT_OK. Each failure path shows an error and
 * requests a fresh secret. setActivity must be called before setClientSecret or savePaymentMethod,
 * and setView before any error path.
 */
package me.mapit.honda.Presenters

import android.app.Activity
import android.content.SharedPreferences
import android.content.Intent
import android.util.Log

import com.stripe.android.SetupIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent

import me.mapit.honda.ObjectsKotlin.Supervisor
import me.mapit.honda.ObjectsKotlin.UpdatePaymentDetails
import me.mapit.honda.activity.PaymentActivity
import me.mapit.honda.config.Config
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.config.MapitEnums.Companion.SupervisorData
import me.mapit.honda.contracts.PaymentContract
import me.mapit.honda.services.Api
import me.mapit.honda.util.ApiUtil

class PaymentPresenter(val api:Api,val prefs:SharedPreferences,val stripe: Stripe): PaymentContract.Presenter {
    /**
     * This is only assigned asynchronously by setClientSecret, so savePaymentMethod checks
     * isInitialized before reading it.
     */
    lateinit var setupIntentClientSecret: String
    lateinit var paymentView: PaymentContract.View
    lateinit var user: Supervisor
    lateinit var paymentActivity: PaymentActivity
    override fun setView(view: PaymentContract.View) {
        paymentView=view
    }

    override fun setActivity(activity: PaymentActivity) {
        paymentActivity = activity
    }

    override fun setClientSecret() {
        val apiCreateSetupIntent=api.createSetupIntent(
            Config.getPreferences(paymentActivity.applicationContext,"token"))
        ApiUtil.subscribe(
            apiCreateSetupIntent,
            {  setupIntentClientSecret = it!!.client_secret
            },
            {Log.e("PAYMENT_ACTIVITY","Something went wrong while connectiong to API",it)

            }
        )
    }

    override fun savePaymentMethod(card: PaymentMethodCreateParams.Card) {
        // If the secret hasn't arrived yet, the card isn't submitted: the user sees an error and a
        // new secret is requested so a later attempt can go ahead.
        if(this::setupIntentClientSecret.isInitialized){
            val params = PaymentMethodCreateParams.create(
                card = card,
                billingDetails = provideBillingDetails()
            )
            val setupParams= ConfirmSetupIntentParams.create(params,setupIntentClientSecret)
            val _result= stripe.confirmSetupIntent(paymentActivity,setupParams)
            Log.d("RESULT_PAYMENT",_result.toString())

        }else{
            paymentView.showError()
            setClientSecret()
        }
    }

    override fun onSuccessSetupIntent(result: SetupIntentResult) {
        val setupIntent = result.intent
        val status = setupIntent.status
        // Only a succeeded intent is reported to the backend; every other status shows an error
        // and fetches a new secret so the user can retry.
        if (status == StripeIntent.Status.Succeeded) {
            val token = Config.getPreferences(paymentActivity, "token")
            // A succeeded intent is expected to carry a payment method id, and the !! throws if it
            // doesn't.
            val paymentMethodId = setupIntent.paymentMethodId!!
            val updatePaymentDetailsRequest = UpdatePaymentDetails(paymentMethodId)
            val sendPaymentDetails = api.sendPaymentDetails(token, updatePaymentDetailsRequest)
            ApiUtil.subscribe(
                sendPaymentDetails,
                {
                    Log.d(
                        "SendPaymentDetails",
                        "Payment method added successfully"
                    )
                    // The activity that launched this one receives RESULT_OK with the extra
                    // "result" set to "ok".
                    val resultIntent = Intent()
                    resultIntent.putExtra("result", "ok")
                    paymentActivity.setResult(Activity.RESULT_OK, resultIntent)
                    paymentView.setLoading(false)
                    paymentActivity.finish()
                },
                {
                    Log.e("SendPaymentDetails", "Error calling API", it)
                    paymentView.showError()
                    setClientSecret()
                    paymentView.setLoading(false)

                }
            )
        } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
            // This branch behaves exactly like the final else, so the two statuses can only be
            // told apart by adding code here.
            paymentView.showError()
            setClientSecret()
            paymentView.setLoading(false)
        } else {
            paymentView.showError()
            setClientSecret()
            paymentView.setLoading(false)
        }
    }

    private fun provideBillingDetails(): PaymentMethod.BillingDetails {
        val currentUser = GlobalScope.currentUser
        // With no current user, both lookups yield null and the name becomes the literal text
        // "null null".
        return PaymentMethod.BillingDetails.Builder()
            .setName("${currentUser?.getSupervisorDetail(SupervisorData.NAME)} ${currentUser?.getSupervisorDetail(SupervisorData.SURNAME)}")
            .build()
    }
}
