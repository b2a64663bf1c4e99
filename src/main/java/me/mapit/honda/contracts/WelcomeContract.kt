/*
 * Presenter contract with a Boolean logged-in check and a version check.
 */
package me.mapit.honda.contracts

import android.content.Context

interface WelcomeContract {
    interface Presenter {
        fun checkUserLogged():Boolean
        fun checkVersion(context: Context)
    }
}
