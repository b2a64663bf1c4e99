package me.mapit.honda.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ApiUtil {
    /**
     * Work runs on the IO scheduler and f runs on the main thread; errors have no handler here and
     * go to RxJava's global handler.
     */
    fun <T> subscribe(obs: Observable<T>, f: (T) -> Unit) {
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { f(it) }
    }

    /**
     * Errors are delivered to e on the main thread.
     */
    fun <T> subscribe(obs: Observable<T>, f: (T) -> Unit, e: (Throwable) -> Unit) {
        obs.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ f(it) }, { e(it)})
    }
}
