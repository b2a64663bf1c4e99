/*
 * Declares card setup through Stripe. The presenter takes the View and the PaymentActivity,
 * accepts Stripe card params and receives a SetupIntentResult. The View only shows loading or an
 * error.
 */
package me.mapit.honda.contracts

import com.stripe.android.SetupIntentResult
import com.stripe.android.model.PaymentMethodCreateParams

import me.mapit.honda.activity.PaymentActivity

interface PaymentContract {


    interface View {
        fun setLoading(isLoading: Boolean)
        fun showError()
    }

    /**
     * Works with Stripe card params and SetupIntentResult.
     */
    interface Presenter {

        fun setView(view: View)

        fun setActivity(activity: PaymentActivity)

        fun setClientSecret()

        fun savePaymentMethod(params: PaymentMethodCreateParams.Card)

        fun onSuccessSetupIntent(result: SetupIntentResult)
    }
}
