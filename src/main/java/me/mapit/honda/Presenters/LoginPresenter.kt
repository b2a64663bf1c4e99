/*
 * Signs a supervisor in. authenticate sends the email, password, Firebase token and API token
 * version on an IO thread. Back on the main thread, it stores the returned token and the Firebase
 * token in shared preferences, registers the user's id with OneSignal and then notifies the view.
 * setView must run first, since loginView is lateinit.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences
import android.util.Log

import com.auth0.android.jwt.JWT
import com.onesignal.OneSignal

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.mapit.honda.ObjectsKotlin.SupervisorLogin
import me.mapit.honda.config.Constants
import me.mapit.honda.contracts.LoginContract
import me.mapit.honda.services.Api

import retrofit2.HttpException

class LoginPresenter(val api: Api, private var sharedPreferences: SharedPreferences) : LoginContract.Presenter {

    lateinit var loginView: LoginContract.View

    override fun setView(view: LoginContract.View) {
        loginView = view
    }

    override fun authenticate(email: String, password: String, firebaseToken: String?) {
        val login = SupervisorLogin(email, password, firebaseToken, Constants.API_TOKEN_VERSION)

        val observable = api.authenticateRx("connect", login)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe(
                {
                    // commit writes synchronously, so both values are saved before the view is
                    // notified.
                    sharedPreferences.edit().putString("token", it.token).commit()
                    sharedPreferences.edit().putString("fcmToken", firebaseToken).commit()
                    // The "Bearer " prefix is removed before the JWT is decoded. Its "id" claim,
                    // prefixed with "s-", becomes the OneSignal external id, so id 7 gives "s-7".
                    OneSignal.setExternalUserId("s-${JWT(it.token.replace("Bearer ","")).getClaim("id").asString()}")
                    loginView.onAuthenticate()
                },
                {
                    // Every failure reaches the view; one that is not an HTTP error is also logged.
                    if (it is HttpException) {
                        loginView.onAuthenticateError()
                    } else {
                        Log.e("Signup", "Something went wrong", it)
                        loginView.onAuthenticateError()
                    }
                })

    }
}
