/*
 * Feedback View and Presenter. sendFeedback takes a nullable subject and message, and the View can
 * report that a message is required.
 */
package me.mapit.honda.contracts

interface FeedbackContract {
    interface View {
        fun setLoading(isLoading: Boolean)
        fun feedbackSended()
        fun feedbackSendedError()
        fun showMessageRequired()
    }

    interface Presenter {
        fun setView(view: View)
        fun sendFeedback(subject: String?, message: String?)
    }
}
