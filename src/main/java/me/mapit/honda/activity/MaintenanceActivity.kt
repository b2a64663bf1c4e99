/*
 * Shows the maintenance status of the currently selected container and links to booking an
 * appointment and to the maintenance plan. onCreate injects the presenter and registers this
 * activity as its view, so that must happen before onResume asks the presenter to load data. Each
 * resume reads the selected container, starts loading and writes the highlighted intro text. The
 * presenter answers through onServiceInfoLoaded, which stores the service, fills in the
 * remaining-weeks text and button label, and may show a rejection dialog once per request. The
 * click handlers read containerId, containerName and service, so they are attached only after
 * those have been set.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.onesignal.OneSignal

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.Presenters.MaintenancePresenter
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.MaintenanceContract
import me.mapit.honda.objects.Container
import me.mapit.honda.objects.Service
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.Dialogs

import org.joda.time.LocalDate

class MaintenanceActivity : AppCompatActivity(), MaintenanceContract.View {

    /**
     * Supplied by the App component's inject call in onCreate; not usable before that point.
     */
    @Inject
    lateinit var presenter: MaintenancePresenter

    lateinit var containerId: String
    lateinit var containerName: String
    /**
     * Assigned only in onServiceInfoLoaded; startAppointmentRequest reads it, and its button
     * listener is attached in that same callback.
     */
    lateinit var service: Service

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)
        (application as App).component.inject(this)
        presenter.setView(this)

        //        Set title
        val mToolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        mToolbarTitle.text = (getString(R.string.maint_toolbar_title))
        ActivityHelper.sendFirebaseEvent(this, "OPEN_ACTIVITY_MAINTENANCE", Config.selectedContainerId, "OPEN_ACTIVITY")
        findViewById<AppCompatImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener { finish() }
    }

    public override fun onResume() {
        super.onResume()
        // Runs on every resume, before the container check.
        OneSignal.addTrigger("section", "maintenance")

        // When no container is selected, the dashboard is opened instead and this screen closes,
        // so containerId, containerName and service stay unset.
        val container: Container? = GlobalScope.selectedContainer
        if (container != null) {
            containerId = container.id
            // The loading indicator stays on until onServiceInfoLoaded calls setLoading(false).
            setLoading(true)
            presenter.loadServiceInfo(containerId)

            // Set after the load request is made; showRejectedAppointmentDialog and
            // goToMaintenancePlan both read it.
            containerName = container.safeGetName()

            val titleContainer = getString(R.string.maint_intro, containerName)
            val spannableString = SpannableStringBuilder(titleContainer)
            // Bold and black are applied to the first place the name appears in the formatted
            // intro string, from its index to index plus name length.
            spannableString.setSpan(StyleSpan(Typeface.BOLD), titleContainer.indexOf(containerName), titleContainer.indexOf(containerName) + containerName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorBlack)), titleContainer.indexOf(containerName), titleContainer.indexOf(containerName) + containerName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.subtitle).text = spannableString

        } else {
            Log.i("MaintenanceActivity", "No container found. Starting Dashboard.")
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
    }


    override fun onServiceInfoLoaded(service: Service) {
        setLoading(false)
        this.service = service
        findViewById<TextView>(R.id.maint_semanas_text)
                .text = if (service.prevision > 1) getString(R.string.maint_weeks_remaining, service.prevision) else getString(if (service.prevision > 0) R.string.maint_one_week_remaining else R.string.maint_plan_status_pending)
        findViewById<Button>(R.id.btnRequestService).setOnClickListener { this.startAppointmentRequest() }

        // With a PENDING or ACCEPTED request the button is relabelled to view it; any other state
        // keeps the label from the layout.
        if (service.request?.state == "PENDING" || service.request?.state == "ACCEPTED") {
            findViewById<Button>(R.id.btnRequestService).text = (getString(R.string.maint_btn_view))
        } else if (service.request?.state == "REJECTED") {
            // The rejection dialog is shown only once per request
            val rejectedRequestsShown = Config.getPreferences(this)
                    .getStringSet("rejectedRequestsShown", mutableSetOf())
            // The ids of rejected requests that have already been announced are kept in
            // preferences, so the dialog shows only when this id is not yet in the set.
            if (service.request?.state == "REJECTED"
                    && !rejectedRequestsShown!!.contains(service.request?.id)) {
                // petitionDate is parsed as an ISO local date such as 2020-05-14.
                val date = LocalDate.parse(service.request?.petitionDate)
                showRejectedAppointmentDialog(date, this.service.request?.petitionHour)
                // A new set is built from this id plus the stored ids because SharedPreferences
                // does not allow the set it returns to be modified.
                val ids = mutableSetOf(service.request?.id)
                ids.addAll(rejectedRequestsShown)
                Config.getPreferences(this).edit().putStringSet("rejectedRequestsShown", ids).apply()
            }
        }

        // The weeks text and the plan button both open the maintenance plan.
        findViewById<TextView>(R.id.maint_semanas_text).setOnClickListener { this.goToMaintenancePlan() }
        findViewById<TextView>(R.id.btnMaintenancePlan).setOnClickListener { this.goToMaintenancePlan() }
    }

    override fun setLoading(isLoading: Boolean) {
        ActivityHelper.setLoading(isLoading, this)
    }


    private fun showRejectedAppointmentDialog(date: LocalDate, hour: String?) {
        Dialogs.showDialog(getString(R.string.appoint_dialog_cancelled_title), HtmlCompat.fromHtml(getString(R.string.appoint_dialog_cancelled_text, containerName, date.toString(getString(R.string.full_date_format)), hour), HtmlCompat.FROM_HTML_MODE_LEGACY), this, ContextCompat.getDrawable(this, R.drawable.cita_cancelada))
    }

    private fun startAppointmentRequest() {
        // Only an explicit false blocks booking; a null group or null flag goes on to the
        // appointment screen.
        if (service.group?.acceptsAppointments == false) {
            Log.d("SHOW_DIALOG_MAINTENANCE", "Group has acceptsappointments false")
            // The dialog names the dealer using the short name from groupDetail.
            Dialogs.showDialogTextLink(getString(R.string.concesionario_cerrado_dialog_title), getString(R.string.concesionario_cerrado_dialog_body, service.groupDetail.shortName), R.string.concesionario_cerrado_dialog_body_link, this, ContextCompat.getDrawable(this, R.drawable.ic_cambio_concesionario))
        } else {
            ActivityHelper.sendFirebaseEvent(this, "request_new_service", Config.selectedContainerId, "NEW_SERVICE")
            val goToNewRequestIntent = Intent(this, AppointmentActivity::class.java)
            goToNewRequestIntent.putExtra("containerId", containerId)
            // requestState is null when there is no request; otherwise it is that request's state.
            goToNewRequestIntent.putExtra("requestState", if (service.request != null) service.request?.state else null)
            startActivity(goToNewRequestIntent)
        }
    }

    private fun goToMaintenancePlan() {
        val goToMPlanIntent = Intent(this, MaintenancePlanActivity::class.java)
        // MaintenancePlanActivity reads these two extras in its onResume.
        goToMPlanIntent.putExtra("containerId", containerId)
        goToMPlanIntent.putExtra("containerName", containerName)
        startActivity(goToMPlanIntent)
    }
}
