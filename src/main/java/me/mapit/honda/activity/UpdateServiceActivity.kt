/*
 * Lets the user enter a km value and a date for a service and passes them to the injected
 * presenter. The presenter answers through onSubmitSuccess or onSubmitFailure and shows or hides
 * the loader through setLoading. onCreate reads the container and service ids from the intent.
 * When the service is flagged pending, it shows a warning and disables both fields and the submit
 * button. Otherwise it attaches a bolding watcher, a validation watcher and a date mask, so the
 * button turns on only for a non-empty km and a ten-character date that parses as dd/MM/yyyy.
 */
package me.mapit.honda.activity

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import javax.inject.Inject
import me.mapit.honda.App
import me.mapit.honda.Presenters.UpdateServicePresenter
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.contracts.UpdateServiceContract
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.DateInputMask
import me.mapit.honda.util.Dialogs
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class UpdateServiceActivity : AppCompatActivity(), UpdateServiceContract.View {

    @Inject
    lateinit var presenter: UpdateServicePresenter

    lateinit var containerId: String
    lateinit var serviceId: String

    private val textBolder = TextBolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_service)
        (application as App).component.inject(this)
        ActivityHelper.sendFirebaseEvent(this, "OPEN_ACTIVITY_UPDATE_SERVICE", Config.selectedContainerId, "OPEN_ACTIVITY")

        presenter.setView(this)

        // Both ids must be present in the launching intent; within this class they are read only
        // by submitInfo, when they are passed to the presenter.
        containerId = intent.getStringExtra("containerId")
        serviceId = intent.getStringExtra("serviceId")

        // A missing extra defaults to false, so the editable form is shown.
        val isServicePending = intent.getBooleanExtra("servicePending", false)

        val infoText = findViewById<TextView>(R.id.txt_instruction)
        infoText.text = HtmlCompat.fromHtml(getString(R.string.maint_plan_update_info_text), HtmlCompat.FROM_HTML_MODE_COMPACT)

        // No watchers are attached in this branch, so nothing can ever re-enable the disabled
        // button.
        if (isServicePending) {
            findViewById<TextView>(R.id.warning_message).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_km).isEnabled = false
            findViewById<EditText>(R.id.et_km).isFocusable = false

            findViewById<EditText>(R.id.et_date).isEnabled = false
            findViewById<EditText>(R.id.et_date).isFocusable = false
            findViewById<Button>(R.id.btn_update_info).isEnabled = false

        } else {
            // One TextBolder instance serves both fields because it keeps no state of its own.
            findViewById<EditText>(R.id.et_km).addTextChangedListener(textBolder)
            findViewById<EditText>(R.id.et_date).addTextChangedListener(textBolder)

            // The same watcher listens on both fields, because whether the button is enabled
            // depends on both values together.
            findViewById<EditText>(R.id.et_km).addTextChangedListener(validInputWatcher)
            findViewById<EditText>(R.id.et_date).addTextChangedListener(validInputWatcher)

            DateInputMask(findViewById<EditText>(R.id.et_date), this).listen()
        }
    }

    /**
     * This is a click handler, since it takes the clicked View. Any parse failure is caught and
     * only logged, so the presenter is not called and the user sees no message.
     */
    fun submitInfo(v: View) {
        try {
            val date = LocalDate.parse(
                findViewById<EditText>(R.id.et_date).text.toString(),
                DateTimeFormat.forPattern("dd/MM/yyyy")
            )

            // toInt throws for text that is not a whole number, and also for numbers outside Int
            // range such as 3000000000; the catch below handles both.
            val km = findViewById<EditText>(R.id.et_km).text.toString().toInt()

            // The result arrives later through onSubmitSuccess or onSubmitFailure, not as a return
            // value.
            presenter.submit(containerId, serviceId, km, date)

        } catch (exception: Throwable) {
            Log.e("UpdateServiceActivity", "Problem with input data", exception)
        }
    }

    override fun onSubmitSuccess() {
        showSuccessScreen()
        ActivityHelper.sendFirebaseEvent(this, "service_update_ok", Config.selectedContainerId, "SERVICE_UPDATE")
    }

    /**
     * The activity stays open on failure, so the form remains filled in for another attempt.
     */
    override fun onSubmitFailure() {
        ActivityHelper.sendFirebaseEvent(this, "service_update_failed", Config.selectedContainerId, "SERVICE_UPDATE")
        val message = getString(R.string.maint_plan_update_info_error_text)
        Dialogs.showErrorDialog(message, this, ContextCompat.getDrawable(this, R.drawable.update_service_error), false)
    }

    /**
     * The loader is hidden before the layout is swapped, because setLoading looks it up in the
     * current content view. Handler() binds to the calling thread's looper, so finish runs there
     * 1000 ms later.
     */
    private fun showSuccessScreen() {
        setLoading(false)
        this.setContentView(R.layout.success)
        Handler().postDelayed({
            finish()
        }, 1000)
    }


    /**
     * The loader is looked up again on every call rather than cached.
     */
    override fun setLoading(isLoading: Boolean) {
        findViewById<RelativeLayout>(com.mapitapp.R.id.loader).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Callback class to change fields to bold when inserting values.
     */
    private class TextBolder : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        /**
         * Each edit re-applies one bold span over the whole text; empty text is skipped because
         * there is nothing to span.
         */
        override fun afterTextChanged(s: Editable?) {
            if (s!!.isNotEmpty())
                s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * This is a property initialised at construction, so it already exists when onCreate attaches
     * it, even though it is declared further down.
     */
    private val validInputWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The button is switched off first, so every failed check leaves it off; only a
            // successful parse below turns it back on.
            findViewById<Button>(R.id.btn_update_info).isEnabled = false
            // The length check alone is not enough. A day 31 in a 30-day month has ten characters
            // but fails LocalDate.parse, so the button stays disabled.
            if (findViewById<EditText>(R.id.et_km).text.isNotEmpty() && findViewById<EditText>(R.id.et_date).text.length == 10) {
                try {
                    LocalDate.parse(
                        findViewById<EditText>(R.id.et_date).text.toString(),
                        DateTimeFormat.forPattern("dd/MM/yyyy")
                    )
                    findViewById<Button>(R.id.btn_update_info).isEnabled = true
                } catch (e: Throwable) {
                    //swallow.
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }
}
