/*
 * Entry screen that opens the dashboard and finishes when the presenter reports a logged-in user.
 * It sets up login and register buttons styled through Config.getButton, each opening its screen
 * and closing this one. It then asks the presenter to check the app version.
 */
package me.mapit.honda.activity

import android.os.Bundle
import android.content.Intent
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import javax.inject.Inject
import me.mapit.honda.App
import me.mapit.honda.Presenters.WelcomePresenter
import me.mapit.honda.R
import me.mapit.honda.config.Config

class WelcomeActivity : AppCompatActivity() {

        /**
         * Injected by the app component.
         */
        @Inject
        lateinit var welcomePresenter: WelcomePresenter

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            (application as App).component.inject(this)

            // Injection just above must come first, because welcomePresenter is lateinit.
            if (welcomePresenter.checkUserLogged()) {
                startActivity(Intent(this, DashboardActivity::class.java))
                this.finish()
            }

            setContentView(R.layout.activity_welcome)

            val f = "proxima_nova_extracomprimida_clara.otf"

            // The buttons from the welcome activity
            val login: Button = Config.getButton(this, findViewById(R.id.button_welcome_login) as Button, f)
            val register: Button = Config.getButton(this, findViewById(R.id.button_welcome_register) as Button, f)

            // Each button calls finish after starting the next screen, so the welcome screen is
            // not left on the back stack.
            login.setOnClickListener {
                startActivity(Intent(this, LoginActivity::class.java))
                this.finish()
            }

            register.setOnClickListener {
                startActivity(Intent(this, SignupActivity::class.java))
                this.finish()
            }

            welcomePresenter.checkVersion(this)
        }

        /**
         * This block runs once, when the class is first loaded and before any instance exists,
         * turning on AppCompat's loading of vector drawables from resources.
         */
        companion object {
            init {
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
            }
        }
}
