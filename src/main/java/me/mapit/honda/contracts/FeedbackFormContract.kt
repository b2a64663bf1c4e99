/*
 * A listener with the same sendFeedback signature as the feedback presenter.
 */
package me.mapit.honda.contracts

interface FeedbackFormContract {

    interface FeedbackFormListener {
        fun sendFeedback(subject: String?, message: String?)
    }
}
