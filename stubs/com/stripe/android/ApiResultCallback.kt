// Stand-in for the Stripe Android SDK's ApiResultCallback (billing; see Stripe.kt): receives the
// result of Stripe.onSetupResult.
package com.stripe.android

interface ApiResultCallback<ResultType> {

    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
