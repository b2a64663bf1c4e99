/*
 * Builds a feedback message from the subject and text the screen supplies, tagged with a fixed
 * source type and the current user's login. It sends the message through the messaging API only
 * when the model's own format check passes. setView must run before sendFeedback. A non-successful
 * response and a stream error both report the same error to the view.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences

import me.mapit.honda.ObjectsKotlin.FeedbackModel
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.FeedbackContract
import me.mapit.honda.services.MessagingApi
import me.mapit.honda.util.ApiUtil

/**
 * Classe para logica da tela de Feedback.
 */
class FeedbackPresenter(private val messagingApi: MessagingApi,
                        private val sharedPreferences: SharedPreferences) : FeedbackContract.Presenter {

    private lateinit var feedbackView: FeedbackContract.View
    val SOURCE_TYPE = "feedback"

    override fun setView(feedbackView: FeedbackContract.View) {
        this.feedbackView = feedbackView
    }

    override fun sendFeedback(subject: String?, message: String?) {
        // Throws NullPointerException if no current user is set in GlobalScope; subject and
        // message may still be null here and are left to formatOk to judge.
        val feedbackModel = FeedbackModel(SOURCE_TYPE, GlobalScope.currentUser!!.login, subject, message)
        if (feedbackModel.formatOk()) {
            feedbackView.setLoading(true)
            // The stored token authorizes the request, falling back to an empty string when none
            // is saved.
            ApiUtil.subscribe(messagingApi.sendFeedback(sharedPreferences.getString("token", ""), feedbackModel),
                    { response ->
                        if(response.isSuccessful) feedbackView.feedbackSended()
                        else feedbackView.feedbackSendedError()
                    }, {
                feedbackView.feedbackSendedError()
            })
        } else {
            feedbackView.showMessageRequired()
        }
    }
}
