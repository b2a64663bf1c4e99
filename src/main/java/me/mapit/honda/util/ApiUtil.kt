/*
 * Subscribes to an Observable on the IO scheduler and hands its items, and optionally its errors,
 * to callbacks on the Android main thread.
 */
package me.mapit.honda.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ApiUtil {
    /**
     * No error handler is passed here, so an error from obs goes to RxJava's global error handler
     * instead of the caller.
     */
    fun <T> subscribe(obs: Observable<T>, f: (T) -> Unit) {
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { f(it) }
    }

    /**
     * Errors are delivered to onError on the main thread.
     */
    fun <T> subscribe(obs: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it)})
    }
}
