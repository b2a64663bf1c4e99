// Stand-in for the Stripe Android SDK's SetupIntentResult (billing; see Stripe.kt): the setup
// intent as a confirmation left it, read by PaymentPresenter.onSuccessSetupIntent.
package com.stripe.android

import com.stripe.android.model.SetupIntent

class SetupIntentResult(val intent: SetupIntent)
