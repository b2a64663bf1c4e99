/*
 * Declares the signup screen's view-presenter pair: the Presenter gets its View through setView,
 * and the View has a success and an error callback for registering, authenticating, updating a
 * password and checking an email.
 */
package me.mapit.honda.contracts

interface SignupContract {
    interface View {
        fun showErrorLabels(required: Boolean, ibanCorrect: Boolean)
        fun onUserCreated(code: String)
        fun onUserCreatedError()
        fun onAuthenticate()
        fun onAuthenticateError()
        fun onPasswordUpdated()
        fun onPasswordUpdatedError()
        /**
         * suggestion is nullable, so a View must handle an exists result that carries no
         * suggestion.
         */
        fun onCheckedExists(exists:Boolean, suggestion:String?)
        fun onCheckedError()
    }
    interface Presenter {
        fun updatePassword(email: String, password: String, code: String)
        fun register(email: String, name: String, surname: String, phone: String, document: String, firstLine: String, secondLine: String, postalCode: String, state: String, city: String, iban: String, isHonda: Boolean, optInToComms: Boolean)
        fun setView(view: View)
        fun authenticate(email: String, password: String, firebaseToken:String?)
        fun isExisting(email:String)
    }
}
