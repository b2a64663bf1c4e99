/*
 * Shows a signed-in Supervisor's saved payment sources and binds each one to a list row. Call
 * setView first, because every path uses the lateinit view. Call loadUser before counting or
 * binding rows, because those read the lateinit user. Setting a default source or deleting one
 * sends a request with the stored token, and then reloadUser fetches the supervisor again, stores
 * it in GlobalScope and here, and pushes the new sources to the view. Requests run on the io
 * scheduler and their results arrive on the main thread.
 */
package me.mapit.honda.Presenters

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.mapit.honda.ObjectsKotlin.Supervisor
import me.mapit.honda.adapters.PaymentMethodViewHolder
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.PaymentSelectionContract
import me.mapit.honda.services.Api

class PaymentSelectionPresenter(val api: Api, val prefs: SharedPreferences) : PaymentSelectionContract.Presenter {
    lateinit var paymentSelectionView: PaymentSelectionContract.View
    lateinit var user: Supervisor

    override fun setView(view: PaymentSelectionContract.View) {
        paymentSelectionView = view
    }

    override fun loadUser(user: Supervisor) {
        this.user = user
        // A null sources list reaches the view as an empty list.
        paymentSelectionView.onSourcesLoaded(user.sources ?: emptyList())
    }

    /**
     * Null sources count as zero rows, which matches the empty list used by loadUser and by row
     * binding.
     */
    override fun getPaymentMethodsCount() = user.sources?.size ?: 0

    override fun onBindRepositoryRowViewAtPosition(position: Int, holder: PaymentMethodViewHolder) {
        val sources = user.sources ?: emptyList()
        // Only the final index is flagged as last. For example, with 3 sources only position 2
        // gets true. The position must be below the count, because nothing here checks bounds.
        holder.showPaymentMethod(sources[position], getPaymentMethodsCount(), position == sources.size - 1)
    }

    /**
     * The holder is not used here. On failure the spinner is cleared and nothing else is reported.
     */
    override fun markAsDefault(sourceId: String, holder: PaymentMethodViewHolder) {
        paymentSelectionView.setLoading(true)

        // Request
        api.setDefaultPaymentMethod(prefs.getString("token", ""), sourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success leaves loading on. reloadUser sets it again and clears it when the
                    // refresh ends.
                    reloadUser()
                }, { paymentSelectionView.setLoading(false) })
    }

    fun reloadUser() {
        paymentSelectionView.setLoading(true)
        // A missing token is sent as an empty string.
        api.getSupervisorRx(prefs.getString("token", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ supervisor ->
                    GlobalScope.currentUser = supervisor
                    user = supervisor
                    paymentSelectionView.setLoading(false)
                    // loadUser assigns the same supervisor again and hands its sources to the
                    // view.
                    loadUser(user)
                }, { paymentSelectionView.setLoading(false) })
    }

    override fun delete(sourceId: String, holder: PaymentMethodViewHolder) {
        paymentSelectionView.setLoading(true)

        // Request
        api.deletePaymentMethod(prefs.getString("token", ""), sourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    reloadUser()
                }, { paymentSelectionView.setLoading(false) })
    }

    /**
     * RESULT_OK reports success at once, before the refresh started here has finished. Any other
     * code is logged and reported as a failure.
     */
    override fun addPaymentMethodResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            reloadUser()
            paymentSelectionView.onPaymentMethodAdded(true)
        } else {
            Log.e("AR_PAYMENT_SELECTION", "Activity returned unexpected result code: " +
                    resultCode + " ")
            paymentSelectionView.onPaymentMethodAdded(false)
        }
    }
}
