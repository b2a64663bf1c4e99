/*
 * Handles supervisor signup, e-mail existence checks, password updates and login against the Api,
 * and reports each outcome to the view. Call setView first, because each callback uses the
 * lateinit view. register checks the fields locally and only calls the server when they pass;
 * otherwise it tells the view which error labels to show. authenticate stores the returned token
 * under "token" in shared preferences, and the other presenters read that key for their requests.
 * Requests run on the io scheduler and results are delivered on the main thread.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.mapit.honda.ObjectsKotlin.CreateSupervisor
import me.mapit.honda.ObjectsKotlin.SupervisorDetail
import me.mapit.honda.ObjectsKotlin.SupervisorLogin
import me.mapit.honda.ObjectsKotlin.UpdateSupervisorPassword
import me.mapit.honda.config.Constants
import me.mapit.honda.contracts.SignupContract
import me.mapit.honda.services.Api

import org.apache.commons.validator.routines.checkdigit.CheckDigitException
import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit

import retrofit2.HttpException

class SignupPresenter(val api: Api, val sharedPreferences: SharedPreferences) : SignupContract.Presenter {
    lateinit var signupView: SignupContract.View

    override fun setView(view: SignupContract.View) {
        signupView = view
    }

    /**
     * An existing mail is reported with no suggestion. A mail that does not exist but has a server
     * suggestion is reported with the suggestion's full form. If neither applies, the view is not
     * called on success.
     */
    override fun isExisting(email: String) {
        api.mailExists(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ supervisor ->
                    when {
                        supervisor.exists -> {
                            signupView.onCheckedExists(supervisor.exists, null)
                        }
                        supervisor.suggestion != null -> {
                            signupView.onCheckedExists(supervisor.exists, supervisor.suggestion.full)
                        }
                    }
                }, { signupView.onCheckedError()})
    }

    override fun register(email: String, name: String, surname: String, phone: String, document: String, firstLine: String, secondLine: String, postalCode: String, state: String, city: String, iban: String, isHonda: Boolean, optInToComms: Boolean) {
        // Dashes are removed only for the IBAN check. The SupervisorDetail below receives iban as
        // it was typed, dashes included.
        val ibanStripped = iban.replace("-".toRegex(),"")

        val personalDataIsOk = email.isNotEmpty() && name.isNotEmpty() && surname.isNotEmpty() && phone.isNotEmpty()
        // The second address line is not required.
        val deliveryDataIsOk = document.isNotEmpty() && firstLine.isNotEmpty() && postalCode.isNotEmpty() &&
                state.isNotEmpty() && city.isNotEmpty()
        val ibanIsOk = ibanIsValid(ibanStripped)

        // Delivery fields are required only when isHonda is true. For example, with isHonda false
        // and an empty city, the data still passes if the personal fields and the IBAN pass.
        if ((personalDataIsOk) && ((deliveryDataIsOk) || (!isHonda)) && ibanIsOk) {
            // The opt-in is sent as 1 or 0.
            val optin = if (optInToComms) { 1 } else { 0 }

            val supervisorDetail = SupervisorDetail(
                    "Android",
                    name,
                    surname,
                    document,
                    firstLine,
                    secondLine,
                    postalCode,
                    state,
                    city,
                    phone,
                    iban,
                    optin)

            val gson = Gson()

            val app = supervisorDetail.App
            // The whole detail is sent as one JSON string inside CreateSupervisor, next to the
            // email and the App value.
            val detail = gson.toJson(supervisorDetail)

            // The !! throws if the detail's App property is null.
            val createSupervisor = CreateSupervisor(email, app!!, detail)

            api.register("connect", createSupervisor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ signupResponse ->
                        signupView.onUserCreated(signupResponse.code)
                    }, { error ->
                        if(error is HttpException) {
                            // Every failure reaches the view. One that is not an HTTP error is
                            // also logged.
                            signupView.onUserCreatedError()
                        }else {
                            Log.e("Signup", "Something went wrong")
                            signupView.onUserCreatedError()
                        }
                    })

        } else {
            val personalDataError = !personalDataIsOk
            val deliveryDataError = !(deliveryDataIsOk || !isHonda)
            // The first flag combines personal and delivery problems. The second passes the IBAN
            // result, so true means the IBAN is acceptable.
            signupView.showErrorLabels(personalDataError || deliveryDataError, ibanIsOk)
        }
    }

    /**
     * Every failure goes to onPasswordUpdatedError, and the error itself is not inspected.
     */
    override fun updatePassword(email: String, password: String, code: String) {
        val updateSupervisorPassword = UpdateSupervisorPassword(email, password, code)
        api.updatePassword("connect", updateSupervisorPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    signupView.onPasswordUpdated()
                }, { error ->
                    signupView.onPasswordUpdatedError()
                })
    }

    override fun authenticate(email: String, password: String, firebaseToken: String?) {
        // Do login
        val supervisorLogin = SupervisorLogin(email,
                password,
                firebaseToken,
                Constants.API_TOKEN_VERSION)

        // On success the token is saved with a synchronous commit before onAuthenticate runs, so
        // it is already stored when the view reacts.
        api.authenticateRx("connect", supervisorLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ token ->
                    // Save token to shared prefs
                    sharedPreferences.edit().putString("token", token.token).commit()
                    signupView.onAuthenticate()
                }, {
                    signupView.onAuthenticateError()
                })
    }

    /**
     * An empty IBAN counts as valid, which makes the field optional. Any other code must get
     * through calculate without throwing and then pass isValid.
     */
    private fun ibanIsValid(ibanCode: String): Boolean {
        var iban: Boolean
        if(ibanCode.isEmpty()){
            iban = true
        }else {
            val ibanCheckDigit = IBANCheckDigit()
            try {
                // The result of calculate is discarded. A CheckDigitException it throws marks the
                // code invalid through the catch below.
                ibanCheckDigit.calculate(ibanCode)
                iban = ibanCheckDigit.isValid(ibanCode)
            } catch (e: CheckDigitException) {
                iban = false
            }
        }
        return iban
    }
}
