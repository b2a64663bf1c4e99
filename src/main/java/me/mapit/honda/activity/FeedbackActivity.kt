/*
 * Hosts a feedback form fragment and passes what it submits to an injected presenter, which
 * answers through the view callbacks here: loading state, a required-message error, success or
 * failure. The presenter must be injected and given this view in onCreate before the form can send
 * anything. A help-centre link opens the FAQ page in a web view and shows the loading state until
 * the user comes back to this activity.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.afollestad.materialdialogs.MaterialDialog

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.Presenters.FeedbackPresenter
import me.mapit.honda.R
import me.mapit.honda.components.forms.FeedbackFormFragment
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.config.MapitEnums
import me.mapit.honda.contracts.FeedbackContract
import me.mapit.honda.contracts.FeedbackFormContract
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.UrlUtils

class FeedbackActivity : FragmentActivity(), FeedbackContract.View, FeedbackFormContract.FeedbackFormListener {

    @Inject
    lateinit var feedbackPresenter: FeedbackPresenter

    private val fm: FragmentManager = this.supportFragmentManager

    /**
     * This instance is kept so that presenter callbacks such as showMessageRequired reach the
     * fragment that was added, or the one restored after a recreation.
     */
    private var feedbackFragment = FeedbackFormFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        (this.application as App).component.inject(this)
        // Injection has to come first, because reading the lateinit presenter before it is set
        // throws UninitializedPropertyAccessException.
        feedbackPresenter.setView(this)

        findViewById<TextView>(R.id.toolbar_title).apply {
            text = getString(R.string.lbl_feedback)
        }

        // On first creation the new fragment is added; after a recreation the fragment manager has
        // already restored the old one, so the field is pointed at it instead of adding a second
        // form. The cast throws if the container holds some other fragment type.
        if (savedInstanceState == null)
            fm.beginTransaction()
                    .add(R.id.fragment_container, feedbackFragment)
                    .commit()
        else
            feedbackFragment = fm.findFragmentById(R.id.fragment_container) as FeedbackFormFragment

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.findViewById<AppCompatImageView>(R.id.btn_cross).apply {
            visibility = View.VISIBLE
            // The close button behaves exactly like the system back action.
            setOnClickListener { onBackPressed() }
        }

        val goToHelpCenter = findViewById<TextView>(R.id.tv_go_to_help_center)

        goToHelpCenter.setOnClickListener {

            // Loading stays visible while the web view is open and is cleared in onRestart when
            // the user returns.
            setLoading(true)
            val intent = Intent(this, WebViewActivity::class.java)
            // Both the supervisor name and the login are passed to composeUrl to build the FAQ
            // URL; both are empty while GlobalScope has no current user.
            val values = mutableMapOf(Pair("name", GlobalScope.currentUser?.getSupervisorDetail(MapitEnums.Companion.SupervisorData.NAME) ?: ""), Pair("email", GlobalScope.currentUser?.login ?: ""))
            // The name and email entries from the map are passed to composeUrl together with the
            // base FAQ address from resources.
            intent.putExtra("url", UrlUtils.composeUrl(resources.getString(R.string.faqs_url), values))
            intent.putExtra("title", resources.getString(R.string.lbl_faqs))
            intent.putExtra("event", "OPEN_ACTIVITY_FAQS")
            startActivity(intent)
        }


    }

    /**
     * Back from the help centre's page, whose link showed the loading state.
     */
    override fun onRestart() {
        super.onRestart()
        setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        ActivityHelper.setLoading(isLoading, this)
    }

    override fun showMessageRequired() {
        // Marks the message field as being in error on the fragment that is on screen.
        feedbackFragment.setMessageError(true)
    }

    /**
     * Swaps the form for the success screen in this activity's own layout; both views must exist
     * in activity_feedback.
     */
    override fun feedbackSended() {
        setLoading(false)

        val feedbackForm = findViewById<ScrollView>(R.id.feedback_layout)
        feedbackForm.visibility = View.GONE

        val successLayout = findViewById<ConstraintLayout>(R.id.success_screen)
        successLayout.visibility = View.VISIBLE
    }

    override fun feedbackSendedError() {
        ActivityHelper.sendFirebaseEvent(this, "show_feedback_error_popup", null, "pop_up")
        // The dismiss listener runs however the dialog closes, whether by the OK button or
        // otherwise, so every failure ends with the activity finishing.
        MaterialDialog.Builder(this)
                .title(resources.getString(R.string.dialog_reload_title))
                .content(resources.getString(R.string.dialog_something_went_wrong))
                .positiveText(resources.getString(R.string.dashboard_okay))
                .dismissListener {
                    finish()
                }
                .show()
    }

    /**
     * Called by the form fragment; the possibly null values are passed on unchanged, and any
     * checking is left to the presenter.
     */
    override fun sendFeedback(subject: String?, message: String?) {
        feedbackPresenter.sendFeedback(subject, message)
    }
}
