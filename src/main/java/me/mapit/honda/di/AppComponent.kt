/*
 * Declares the app-wide Dagger graph built from AppModule, NetModule and FirebaseModule. Its
 * inject methods fill the injected fields of App, the listed activities and the messaging service.
 * The two payment screens are not injected here. They get subcomponent builders instead, so their
 * graphs are made from this one and can use its bindings.
 */
package me.mapit.honda.di

import android.app.Application
import dagger.Component
import javax.inject.Singleton
import me.mapit.honda.App
import me.mapit.honda.activity.AccountActivity
import me.mapit.honda.activity.AlertCenterActivity
import me.mapit.honda.activity.AppointmentActivity
import me.mapit.honda.activity.DashboardActivity
import me.mapit.honda.activity.FeedbackActivity
import me.mapit.honda.activity.GeofenceActivity
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.activity.LoginActivity
import me.mapit.honda.activity.MaintenanceActivity
import me.mapit.honda.activity.MaintenancePlanActivity
import me.mapit.honda.activity.RoutesActivity
import me.mapit.honda.activity.RoutesDetailActivity
import me.mapit.honda.activity.SignupActivity
import me.mapit.honda.activity.UpdateServiceActivity
import me.mapit.honda.activity.WelcomeActivity
import me.mapit.honda.services.MyFirebaseMessagingService

@Singleton
@Component(modules = [AppModule::class, NetModule::class, FirebaseModule::class])
interface AppComponent {

    fun inject(app: App)
    fun inject(activity: LoginActivity)
    fun inject(activity: RoutesActivity)
    fun inject(activity: GeofenceActivity)
    fun inject(activity: FeedbackActivity)
    fun inject(activity: MaintenanceActivity)
    fun inject(activity: AppointmentActivity)
    fun inject(activity: UpdateServiceActivity)
    fun inject(activity: DashboardActivity)
    fun inject(activity: SignupActivity)
    fun inject(activity: AccountActivity)
    fun inject(activity: MaintenancePlanActivity)
    fun inject(activity:InformationActivity)
    fun inject(activity: AlertCenterActivity)
    fun inject(activity: WelcomeActivity)
    fun inject(activity: RoutesDetailActivity)
    fun inject(service: MyFirebaseMessagingService)

    /**
     * Each builder must receive its module before build(), because the module's constructor takes
     * the activity. The resulting subcomponent resolves Api, SharedPreferences and Stripe from
     * this graph.
     */
    fun paymentSelectionComponentBuilder(): PaymentSelectionComponent.Builder
    fun paymentComponentBuilder(): PaymentComponent.Builder

    /**
     * Exposes the Application binding to code that holds the component.
     */
    fun application(): Application

}
