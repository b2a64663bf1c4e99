/*
 * Supplies PaymentSelectionActivity's graph. The activity serves as the selection view, and the
 * presenter is built from Api and SharedPreferences from the graph; unlike the payment module, it
 * takes no Stripe.
 */
package me.mapit.honda.di

import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import me.mapit.honda.Presenters.PaymentSelectionPresenter
import me.mapit.honda.activity.PaymentSelectionActivity
import me.mapit.honda.contracts.PaymentSelectionContract
import me.mapit.honda.services.Api

@Module
class PaymentSelectionModule(private val paymentSelectionActivity: PaymentSelectionActivity) {

    @Provides
    @ActivityScope
    fun providePaymentSelectionView(): PaymentSelectionContract.View {
        return this.paymentSelectionActivity
    }

    /**
     * Activity-scoped, so there is one presenter per PaymentSelectionComponent.
     */
    @Provides
    @ActivityScope
    fun providePaymentSelectionPresenter(api: Api, prefs: SharedPreferences): PaymentSelectionPresenter {
        return PaymentSelectionPresenter(api, prefs)
    }
}
