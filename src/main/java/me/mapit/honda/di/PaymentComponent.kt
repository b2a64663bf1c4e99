/*
 * Activity-scoped subcomponent that injects PaymentActivity. Its builder needs a PaymentModule
 * before build(), since that module takes the activity.
 */
package me.mapit.honda.di

import dagger.Subcomponent
import me.mapit.honda.activity.PaymentActivity

@Subcomponent(modules = [PaymentModule::class])
@ActivityScope
interface PaymentComponent {
    fun inject(paymentActivity: PaymentActivity)

    @Subcomponent.Builder
    interface Builder {
        fun build(): PaymentComponent

        fun paymentModule(module: PaymentModule): Builder
    }
}
