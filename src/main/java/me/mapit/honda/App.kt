/*
 * Sets up the application process. The constructor stores the instance so applicationContext()
 * works from then on. attachBaseContext installs MultiDex. onCreate then loads Joda time data,
 * builds the Dagger component, creates notification channels and starts OneSignal. Other code
 * reaches the dependency graph through component.
 */
package me.mapit.honda

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.onesignal.OneSignal

import me.mapit.honda.di.AppComponent
import me.mapit.honda.di.AppModule
import me.mapit.honda.di.DaggerAppComponent
import me.mapit.honda.di.FirebaseModule
import me.mapit.honda.di.NetModule
import me.mapit.honda.services.NotificationChannelHelper

import net.danlew.android.joda.JodaTimeAndroid

class App : Application() {

    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: AppComponent

    /**
     * Each call builds a new graph, so onCreate calls it once and keeps the result.
     */
    protected fun createComponent() = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .netModule(NetModule(
                    "https://api-v20.example/api/",
                    "https://api.prod.example/",
                    "https://public-assets.example/"))
            .firebaseModule(FirebaseModule())
            .build()

    companion object {
        private var instance: App? = null

        fun applicationContext(): App {
            // The cast throws if this is called while instance is still null.
            return instance as App
        }
    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        JodaTimeAndroid.init(this)

        component = createComponent()

        NotificationChannelHelper(this).createBasicChannels()

        // Foreground notifications still appear as notifications, and the device stays subscribed
        // when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(false)
                .init()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The secondary dex files must be loaded here, before onCreate, so their classes can be
        // found.
        MultiDex.install(this)
    }
}
