/*
 * Login View and Presenter. authenticate takes a credential, a password and a nullable FCM token.
 */
package me.mapit.honda.contracts

interface LoginContract {

    interface View {
        fun onAuthenticate()
        fun onAuthenticateError()
    }

    interface Presenter {
        fun setView(view: View)
        fun authenticate(credential: String, password: String, fcmToken: String?)
    }
}
