/*
 * Activity-scoped subcomponent that injects PaymentSelectionActivity. Its builder needs a
 * PaymentSelectionModule, which holds that activity, before build() can succeed.
 */
package me.mapit.honda.di

import dagger.Subcomponent
import me.mapit.honda.activity.PaymentSelectionActivity

@Subcomponent(modules = [PaymentSelectionModule::class])
@ActivityScope
interface PaymentSelectionComponent {
    fun inject(paymentSelectionActivity: PaymentSelectionActivity)

    @Subcomponent.Builder
    interface Builder {
        fun build(): PaymentSelectionComponent

        fun paymentSelectionModule(module: PaymentSelectionModule): Builder
    }
}
