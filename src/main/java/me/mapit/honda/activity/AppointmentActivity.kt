/*
 * Runs a multi-step screen for requesting a service appointment, acting as the view for
 * AppointmentPresenter. The presenter picks the step and calls back into onStepReason, onStepDate,
 * onStepTime, onStepOther and onStepReview. Each of these shows one page, sets the header and
 * binds buttons that hand the user's choice back to a presenter submit method. On resume, the
 * intent's request state chooses between starting a new flow and loading a summary of an existing
 * request, where a delete button cancels it. Submission and cancellation both end on a success
 * layout that moves to the dashboard after one second.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_appointment.*

import me.mapit.honda.App
import me.mapit.honda.Presenters.AppointmentPresenter
import me.mapit.honda.R
import me.mapit.honda.components.CalendarFragment
import me.mapit.honda.components.GarageInfoFragment
import me.mapit.honda.components.SlotSelectionFragment
import me.mapit.honda.config.Config
import me.mapit.honda.contracts.AppointmentContract
import me.mapit.honda.contracts.AppointmentRequest
import me.mapit.honda.contracts.Reason
import me.mapit.honda.objects.Group
import me.mapit.honda.objects.GroupDetail
import me.mapit.honda.objects.TimeSlot
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.Dialogs

class AppointmentActivity : AppCompatActivity(), AppointmentContract.View {

    /**
     * Set true only by onShowSummary and back to false only by onStepReason; onBackPressed reads
     * it to choose between leaving the activity and asking the presenter for the previous step.
     */
    var inSummary = false
    /**
     * Filled by the app component in onCreate; every step callback, listener and selection check
     * reads through it, so it must be injected before onResume or any view callback runs.
     */
    @Inject
    lateinit var presenter: AppointmentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment)
        (application as App).component.inject(this)
        presenter.setView(this)

        btn_back.visibility = View.VISIBLE
        btn_back.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()

        // Read on every resume, not only on creation, so returning to this activity restarts the
        // flow or reloads the summary each time.
        val containerId = intent.getStringExtra("containerId")
        val requestState = intent.getStringExtra("requestState")

        // Any state other than PENDING or ACCEPTED starts a new request, including a missing
        // extra, which arrives as null.
        if (requestState != "PENDING" && requestState != "ACCEPTED") {
            ActivityHelper.sendFirebaseEvent(this, "service_request_new", Config.selectedContainerId, "SUMMARY_SERVICE")
            presenter.startFlow(containerId)
        } else {
            ActivityHelper.sendFirebaseEvent(this, "service_request_review", Config.selectedContainerId, "SUMMARY_SERVICE")
            presenter.loadSummary(containerId)
        }

    }

    /**
     * In the summary the system back closes the activity; during the step flow the presenter
     * decides which step to show, or whether to cancel.
     */
    override fun onBackPressed() {
        if (this.inSummary) {
            super.onBackPressed()
        } else {
            presenter.goBack()
        }
    }

    override fun onStepReason() {
        ActivityHelper.sendFirebaseEvent(this, "service_request_step_reason", Config.selectedContainerId, "NEW_SERVICE")

        inSummary = false

        showPage(R.id.page_reason)
        val headerTitle = getString(R.string.appoint_reason_title)
        val headerInstruction = getString(R.string.appoint_reason_instruction)
        setHeader(headerTitle, headerInstruction)

        // Maintenance is preselected only when no reason is set yet, so coming back to this step
        // keeps the earlier choices instead of toggling maintenance off.
        if (!atLeastOneSelection()) {
            presenter.toggleReason(Reason.MAINTENANCE)
        }
        // Both the label and the radio icon toggle the same reason; setOnClickListener replaces
        // any earlier listener, so showing this step again does not stack handlers.
        for (it in listOf(tv_maintenance, btn_maintenance))
            it.setOnClickListener { presenter.toggleReason(Reason.MAINTENANCE) }
        for (it in listOf(tv_tyres, btn_tyres))
            it.setOnClickListener { presenter.toggleReason(Reason.TYRES) }
        for (it in listOf(tv_paint, btn_paint))
            it.setOnClickListener { presenter.toggleReason(Reason.PAINT) }
        for (it in listOf(tv_breakdown, btn_breakdown))
            it.setOnClickListener { presenter.toggleReason(Reason.BREAKDOWN) }
        for (it in listOf(tv_other, btn_other))
            it.setOnClickListener {
                presenter.toggleReason(Reason.OTHER)
                // Focus moves to the free-text field so the user can describe the other reason
                // right after picking it.
                txt_other_reason.requestFocus()
            }

        val originalPartsLabel = getString(R.string.appoint_original_parts_link)
        val originalParts= getString(R.string.appoint_reason_original_parts,originalPartsLabel)
        val ss = SpannableString(originalParts)
        val underlineSpan = UnderlineSpan()
        // Only the label inside the longer sentence is underlined: for a label of length 14 found
        // at index 6, the span covers characters 6 to 20.
        ss.setSpan(underlineSpan, originalParts.indexOf(originalPartsLabel), originalParts.indexOf(originalPartsLabel) + originalPartsLabel.length, 0)
        tv_original_parts.text = ss
        tv_original_parts.setOnClickListener { showOriginalPartsDialog() }

        btn_reason_next.setOnClickListener {
            // The typed text is handed over before submitStepReason so the presenter holds it when
            // the step is submitted.
            presenter.setOtherReasonText(txt_other_reason.text.toString())
            presenter.submitStepReason()
        }
    }

    private fun showOriginalPartsDialog(){
        val dialogView = View.inflate(this, R.layout.dialog_original_parts, null)
        val alertDialog = AlertDialog.Builder(this, R.style.MapitDialog_NoTitleBar_FullScreen).setView(dialogView).create()
        alertDialog.show()
        // The window exists only after create, and setLayout is applied after show so the dialog
        // fills the screen in both directions.
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnClose = dialogView.findViewById<ImageView>(R.id.btnCloseDialog)
        btnClose.setOnClickListener { alertDialog.dismiss() }
    }

    override fun onStepDate(group: Group) {
        ActivityHelper.sendFirebaseEvent(this, "service_request_step_date", Config.selectedContainerId, "NEW_SERVICE")

        showPage(R.id.page_date)

        val headerTitle = getString(R.string.appoint_date_title)
        val headerInstruction = getString(R.string.appoint_date_instruction)
        setHeader(headerTitle, headerInstruction)

        val calendarFragment = supportFragmentManager.findFragmentById(R.id.calendar) as CalendarFragment
        // The fragment gets the group's appointment days plus the day already stored in the
        // request, so stepping back here can show the earlier pick.
        calendarFragment.init(group.appointmentDays, presenter.currentAppointmentRequest().day)
        calendarFragment.setSelectionCallback { day ->
            Log.d("AppointmentActivity", "Selected day " + day.toString("yyyy-MM-dd"))

            // Next stays disabled until a day is picked; the listener is rebound on each pick so
            // it always submits the latest day.
            btn_date_next.isEnabled = true
            btn_date_next_arrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flecha_boton_siguiente))
            btn_date_next.setOnClickListener { presenter.submitStepDate(day) }

            // Scrolling to the bottom edge of the next button brings it into view after a pick low
            // in the calendar.
            val bottomOfButton = btn_date_next.bottom
            sv_root.smoothScrollTo(0, bottomOfButton)
        }
    }

    override fun onStepTime(slots: List<TimeSlot>) {
        ActivityHelper.sendFirebaseEvent(this, "service_request_step_time", Config.selectedContainerId, "NEW_SERVICE")

        showPage(R.id.page_time)

        val headerTitle = getString(R.string.appoint_time_title)
        val headerInstruction = getString(R.string.appoint_time_instruction)
        setHeader(headerTitle, headerInstruction)

        val slotSelectionFragment = supportFragmentManager.findFragmentById(R.id.time_selection) as SlotSelectionFragment
        // Same pattern as the date step: available slots plus the slot already stored in the
        // request.
        slotSelectionFragment.init(slots, presenter.currentAppointmentRequest().slot)
        slotSelectionFragment.setSlotSelectionCallback { slot ->
            Log.d("AppointmentActivity", "Selected slot " + slot)

            // Next is enabled only after a slot is chosen, and its listener is rebound so it
            // submits the most recent slot.
            btn_time_next.isEnabled = true
            btn_time_next_arrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flecha_boton_siguiente))
            btn_time_next.setOnClickListener { presenter.submitStepTime(slot) }

            val bottomOfButton = btn_time_next.bottom
            sv_root.smoothScrollTo(0, bottomOfButton)
        }
    }

    override fun onStepOther(groupDetail: GroupDetail) {
        ActivityHelper.sendFirebaseEvent(this, "service_request_step_other", Config.selectedContainerId, "NEW_SERVICE")

        showPage(R.id.page_other)

        val headerTitle = getString(R.string.appoint_other_courtesy_dialog_title)
        val headerInstruction = getString(R.string.appoint_other_courtesy_desc)
        setHeader(headerTitle, headerInstruction)

        txt_comments_title.text = getString(R.string.lbl_feedback)
        txt_comments_desc.text = getString(R.string.appoint_other_instruction)

        // Both the label and the radio toggle the courtesy bike; the presenter reports the new
        // state through onCourtesyBikeSelectionChange.
        for (it in listOf(tv_courtesy, btn_courtesy))
            it.setOnClickListener { presenter.toggleCourtesyBike() }

        // The comments text is read only at the moment next is pressed.
        btn_other_next.setOnClickListener { presenter.submitStepOther(txt_other_comments.text.toString()) }
    }

    override fun onCourtesyBikeSelectionChange(selected: Boolean) {
        // Swaps icon, text style and radio image together, using the red icon when selected.
        toggleSelection(ic_courtesy_bike, tv_courtesy, btn_courtesy, selected, R.drawable.ic_moto_cortesia_red, R.drawable.ic_moto_cortesia)

        // The info dialog appears only when the bike is switched on, never when it is switched
        // off.
        if (selected) {
            Dialogs.showCustomDialog(R.layout.dialog_courtesy_bike_yes, this)
        }
    }

    override fun onStepReview(appointmentRequest: AppointmentRequest, groupDetail: GroupDetail) {
        ActivityHelper.sendFirebaseEvent(this, "service_request_step_review", Config.selectedContainerId, "NEW_SERVICE")

        showPage(R.id.page_review)

        val headerTitle = getString(R.string.appoint_review_title)
        val headerInstruction = getString(R.string.appoint_review_instruction)
        setHeader(headerTitle, headerInstruction)

        // Jumps to the top, since earlier steps scroll the shared scroll view down to their next
        // buttons.
        sv_root.scrollTo(0, 0)
        // The map is hidden during review and shown in the summary, where the last argument is
        // true.
        fillSummary(appointmentRequest, groupDetail, false)

        btn_confirm.setOnClickListener { presenter.submitServiceAppointment() }
    }

    override fun onSubmitSuccess() {
        ActivityHelper.sendFirebaseEvent(this, "service_request_created", Config.selectedContainerId, "NEW_SERVICE")

        showSuccessScreen()
    }

    override fun onSubmitError(e: Throwable) {
        ActivityHelper.sendFirebaseEvent(this, "service_request_failed", Config.selectedContainerId, "NEW_SERVICE")
        Dialogs.showErrorDialog(getString(R.string.appoint_error_desc), this)
    }

    override fun cancel() {
        finish()
    }

    override fun onShowSummary(appointmentRequest: AppointmentRequest, groupDetail: GroupDetail) {
        inSummary = true

        // Clears any loading indicator shown while the summary was being fetched.
        setLoading(false)
        showPage(R.id.page_review)

        val headerTitle = getString(R.string.appoint_summary_title)
        val headerInstruction = getString(R.string.appoint_summary_instruction)
        setHeader(headerTitle, headerInstruction)
        // setHeader writes the generic appointment toolbar title, so this override must come after
        // it.
        findViewById<TextView>(com.mapitapp.R.id.toolbar_title).text = getString(R.string.appoint_summary_title)

        // adjust buttons, showing delete and hiding confirm
        btn_confirm.visibility = View.GONE
        btn_delete.visibility = View.VISIBLE
        btn_delete_cross.visibility = View.VISIBLE

        fillSummary(appointmentRequest, groupDetail, true)

        // set listener to cancel this appointment
        btn_delete.setOnClickListener {
            val icon = ContextCompat.getDrawable(this, R.drawable.calendario_bad_gris)
            val title = getString(R.string.appoint_summary_delete_dialog_title)
            val description = getString(R.string.appoint_summary_delete_dialog_desc)
            // On yes the presenter is asked to cancel and loading is shown; onAppointmentCancelled
            // later clears it through showSuccessScreen.
            Dialogs.showYesNoDialog(this, icon, title, description, { d ->
                presenter.cancelAppointment()
                d.dismiss()
                setLoading(true)
            })
        }
    }

    override fun onShowSummaryError() {
        Dialogs.showGenericErrorDialog(this)
    }

    override fun onAppointmentCancelled() {
        // show success screen confirming cancellation
        showSuccessScreen()
    }

    override fun onAppointmentCancelledError() {
        Dialogs.showErrorDialog(getString(R.string.appoint_summary_delete_error_desc), this)
    }

    override fun setLoading(isLoading: Boolean) {
        ActivityHelper.setLoading(isLoading, this)
    }

    /**
     * Hides all five pages first, so exactly one is visible, provided pageResource is one of these
     * five ids.
     */
    private fun showPage(pageResource: Int) {
        findViewById<View>(R.id.page_reason).visibility = View.GONE
        findViewById<View>(R.id.page_date).visibility = View.GONE
        findViewById<View>(R.id.page_time).visibility = View.GONE
        findViewById<View>(R.id.page_other).visibility = View.GONE
        findViewById<View>(R.id.page_review).visibility = View.GONE

        // Any other id just becomes visible on top of the hidden pages.
        findViewById<View>(pageResource).visibility = View.VISIBLE
    }

    private fun setHeader(title: String, instruction: String) {
        findViewById<TextView>(com.mapitapp.R.id.toolbar_title).text = getString(R.string.appoint_toolbar_title)
        txt_step_title.text = title
        txt_step_instruction.text = instruction
    }

    override fun onReasonSelectionChange(reason: Reason, selected: Boolean) {
        when (reason) {
            Reason.MAINTENANCE -> toggleSelection(ic_maintenance, tv_maintenance, btn_maintenance, selected, R.drawable.icon_revision_red, R.drawable.icon_revision_gray)
            Reason.TYRES -> toggleSelection(ic_tyres, tv_tyres, btn_tyres, selected, R.drawable.icon_neumatico_red, R.drawable.icon_neumatico_gray)
            Reason.PAINT -> toggleSelection(ic_paint, tv_paint, btn_paint, selected, R.drawable.icon_pintura_red, R.drawable.icon_pintura_gray)
            Reason.BREAKDOWN -> toggleSelection(ic_breakdown, tv_breakdown, btn_breakdown, selected, R.drawable.icon_averia_red, R.drawable.icon_averia_gray)
            Reason.OTHER -> toggleSelection(ic_other, tv_other, btn_other, selected, R.drawable.icon_otros_red, R.drawable.icon_otros_gray)
            else -> {}
        }

        // The enabled state and the arrow image both follow whether any reason flag is set in the
        // presenter's request.
        btn_reason_next.isEnabled = atLeastOneSelection()
        if (atLeastOneSelection()) {
            btn_reason_next_arrow.setImageResource(R.drawable.flecha_boton_siguiente)
        } else {
            btn_reason_next_arrow.setImageResource(R.drawable.flecha_boton_siguiente_disabled)
        }
    }

    /**
     * Reads the request held by the presenter rather than the views, so it reflects toggles made
     * before the views were redrawn.
     */
    private fun atLeastOneSelection(): Boolean {
        val selectedReason = presenter.currentAppointmentRequest().reason
        return selectedReason.maintenance
                || selectedReason.tyres
                || selectedReason.paint
                || selectedReason.breakdown
                || selectedReason.other
    }

    /**
     * Each reason or option row has an icon, a label and a radio image; resourceOn and resourceOff
     * are the icon drawables for the two states.
     */
    private fun toggleSelection(icon: ImageView, label: TextView, radio: ImageView, selected: Boolean, resourceOn: Int, resourceOff: Int) {
        icon.setImageDrawable(ContextCompat.getDrawable(this, if (selected) resourceOn else resourceOff))
        TextViewCompat.setTextAppearance(label, if (selected) R.style.strongText else R.style.regularText)
        radio.setImageDrawable(ContextCompat.getDrawable(this, if (selected) R.drawable.ic_radio_on else R.drawable.ic_radio_off))
    }

    private fun fillSummary(appointmentRequest: AppointmentRequest, groupDetail: GroupDetail, showMap: Boolean) {
        val showOrHideReason = { viewId: Int, show: Boolean ->
            findViewById<TextView>(viewId).visibility = if (show) View.VISIBLE else View.GONE
        }

        // reason
        showOrHideReason(R.id.txt_reason_maintenance, appointmentRequest.reason.maintenance)
        // Each reason line is visible only when its flag in the request is set.
        showOrHideReason(R.id.txt_reason_tyres, appointmentRequest.reason.tyres)
        showOrHideReason(R.id.txt_reason_paint, appointmentRequest.reason.paint)
        showOrHideReason(R.id.txt_reason_breakdown, appointmentRequest.reason.breakdown)
        showOrHideReason(R.id.txt_reason_other, appointmentRequest.reason.other)

        // other comment
        val otherCommentText = String.format("%s < %s >", getString(R.string.appoint_reason_other), appointmentRequest.reason.otherComment)
        val ss = SpannableStringBuilder(otherCommentText)
        val boldSpan = StyleSpan(Typeface.BOLD)
        val initialLabelLength = getString(R.string.appoint_reason_other).length
        ss.setSpan(boldSpan, 0, initialLabelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        txt_reason_other.text = ss

        // date
        txt_date.text = getString(R.string.appoint_review_pickup_date_text, appointmentRequest.day!!.toString(getString(R.string.short_date_format)), appointmentRequest.slot!!)

        // reception date and timeslot
        if (appointmentRequest.pickupDate != null) {
            // Reached only when a pickup date exists; otherwise these four views keep whatever
            // visibility the layout gives them.
            divider4_review.visibility = View.VISIBLE
            ic_pickup_date.visibility = View.VISIBLE
            txt_pickup_date_title.visibility = View.VISIBLE
            txt_pickup_date.visibility = View.VISIBLE

            // A null or empty pickup slot picks the no-time format; the slot is still passed, and
            // an unused format argument is ignored.
            val pickupDate = getString(if (appointmentRequest.pickupSlot == null || appointmentRequest.pickupSlot!!.isEmpty()) R.string.appoint_review_pickup_date_no_time_text else R.string.appoint_review_pickup_date_text
                    , appointmentRequest.pickupDate!!.toString(getString(R.string.short_date_format)), appointmentRequest.pickupSlot
            )
            txt_pickup_date.text = pickupDate
        }

        // details
        val dealerMap = supportFragmentManager.findFragmentById(R.id.garageInfo)
        // Garage details and the courtesy bike text are filled only when the garage fragment is
        // present in the layout.
        if (dealerMap != null) {
            val df = dealerMap as GarageInfoFragment
            df.loadDetails(groupDetail, showMap)

            val courtesyBike = appointmentRequest.courtesyBikeStatus
            // REQUESTED, AVAILABLE, NOT_AVAILABLE and NOT_REQUESTED each have a text; null and any
            // other value fall back to the not-available text.
            val courtesyBikeText =
                    if (courtesyBike == null) {
                        getString(R.string.appoint_review_courtesy_bike_not_available)
                    } else {
                        when (courtesyBike) {
                            "REQUESTED" -> getString(R.string.appoint_review_courtesy_bike_yes)
                            "AVAILABLE" -> getString(R.string.appoint_review_courtesy_bike_available)
                            "NOT_AVAILABLE" -> getString(R.string.appoint_review_courtesy_bike_not_available)
                            "NOT_REQUESTED" -> getString(R.string.appoint_review_courtesy_bike_no)
                            else -> getString(R.string.appoint_review_courtesy_bike_not_available)
                        }
                    }

            txt_courtesy_bike.text = courtesyBikeText
        }
    }

    private fun showSuccessScreen() {
        setLoading(false)
        // Replaces the whole content view, so the step pages and their views are gone from the
        // screen after this.
        setContentView(R.layout.success)

        // The Handler posts to the main thread's looper; one second later it clears the device
        // info flag, opens the dashboard and finishes this activity.
        Handler().postDelayed({
            Config.isShowingInfoDevice = false

            val main = Intent(this, DashboardActivity::class.java)
            startActivity(main)
            finish()
        }, 1000)
    }

}
