/*
 * Supplies PaymentActivity's graph. The activity itself serves as the payment view, and the
 * presenter is built from Api, SharedPreferences and Stripe resolved from the graph.
 */
package me.mapit.honda.di

import android.content.SharedPreferences
import com.stripe.android.Stripe
import dagger.Module
import dagger.Provides
import me.mapit.honda.Presenters.PaymentPresenter
import me.mapit.honda.activity.PaymentActivity
import me.mapit.honda.contracts.PaymentContract
import me.mapit.honda.services.Api

@Module
class PaymentModule(private val paymentActivity: PaymentActivity) {

    @Provides
    @ActivityScope
    fun providePaymentView(): PaymentContract.View {
        return this.paymentActivity
    }

    /**
     * Activity-scoped, so there is one presenter per PaymentComponent.
     */
    @Provides
    @ActivityScope
    fun providePaymentPresenter(api: Api, prefs: SharedPreferences, stripe: Stripe): PaymentPresenter {
        return PaymentPresenter(api, prefs, stripe)
    }
}
