/*
 * Backs the welcome screen: it asks the version controller whether an update is available and
 * reports whether a user is logged in.
 */
package me.mapit.honda.Presenters

import android.content.Context
import android.content.SharedPreferences

import me.mapit.honda.contracts.WelcomeContract
import me.mapit.honda.services.VersionController

class WelcomePresenter(private val versionController: VersionController, val prefs: SharedPreferences) : WelcomeContract.Presenter {
    override fun checkVersion(context: Context) {
        versionController.fetchUpdateAvailable(context)
    }

    /**
     * Only the presence of the "token" key is checked, not its value.
     */
    override fun checkUserLogged(): Boolean = prefs.contains("token")
}
