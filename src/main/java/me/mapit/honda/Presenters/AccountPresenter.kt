/*
 * Loads and updates the signed-in supervisor's account details through the Api, using the token
 * stored in shared preferences. Each network call runs on the io scheduler and hands its result to
 * the main thread, where it is passed to the view. A successful fetch also caches whether the
 * supervisor has bank details. setView must run before any result arrives, because accountView is
 * lateinit and reading it earlier throws. The editing flag is only stored here for the view to set
 * and read.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences
import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.mapit.honda.ObjectsKotlin.SupervisorUpdateBody
import me.mapit.honda.config.MapitEnums
import me.mapit.honda.contracts.AccountContract
import me.mapit.honda.services.Api

import org.json.JSONObject

import retrofit2.HttpException

class AccountPresenter(private val api: Api, private val sharedPreferences: SharedPreferences) : AccountContract.Presenter {

    private lateinit var accountView: AccountContract.View
    /**
     * Stays false until a fetch succeeds, and is also false when the response's hasBankDetails is
     * null.
     */
    var mHasBankDetails: Boolean = false
    var editingInfo: Boolean = false

    override fun setEditingMode(editing: Boolean) {
        editingInfo = editing
    }

    override fun isEditing(): Boolean = editingInfo

    override fun getSupervisor() {
        // If no token is stored, an empty string is sent.
        api.getSupervisorRx(sharedPreferences.getString("token", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mHasBankDetails = it.hasBankDetails ?: false
                    accountView.onObtainedSupervisor(it.login, it.getSupervisorDetail(MapitEnums.Companion.SupervisorData.NAME),
                            it.getSupervisorDetail(MapitEnums.Companion.SupervisorData.SURNAME),
                            it.getSupervisorDetail(MapitEnums.Companion.SupervisorData.PHONE))
                }, {
                    // HTTP failures pass their status code; other errors pass a null code and
                    // their message, or "Unhandled error" if there is none.
                    if (it is HttpException)
                        accountView.onSupervisorError(it.code(), it.message())
                    else
                        accountView.onSupervisorError(null, it.message ?: "Unhandled error")
                    Log.e("Error", it.message ?: "Error getting user")
                })
    }


    override fun setSupervisor(name: String?, surname: String?, phone: String?) {
        // Only non-null values are added, so setSupervisor(null, "Doe", null) sends
        // {"Surname":"Doe"}.
        val json = JSONObject()
        if (name != null)
            json.put("Name", name)
        if (surname != null)
            json.put("Surname", surname)
        if (phone != null)
            json.put("Phone", phone)

        val jsonData: String = json.toString()
        val body = SupervisorUpdateBody(jsonData)

        // On success the view gets back the values it passed, nulls included, not data from the
        // response.
        api.updateSupervisorRx(sharedPreferences.getString("token", ""), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ accountView.onUpdatedSupervisor(name, surname, phone) }, { accountView.onUpdatedError() })
    }

    override fun hasBankDetails(): Boolean = mHasBankDetails


    override fun setView(accountView: AccountContract.View) {
        this.accountView = accountView
    }
}
