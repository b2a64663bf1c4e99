/*
 * Drives a step-by-step service appointment booking and can also show or cancel an existing
 * booking for a container id. startFlow creates the AppointmentRequest that the view's callbacks
 * then fill in: reason toggles, comments, a day and a time slot. The presenter moves currentStep
 * forward only after each asynchronous Api or DealerApi call returns through ApiUtil.subscribe,
 * and every call sends the "token" string stored in SharedPreferences. setView must run first and
 * startFlow before any step method, because the lateinit fields would otherwise throw on first
 * read.
 */
package me.mapit.honda.Presenters

import android.content.SharedPreferences
import android.util.Log

import me.mapit.honda.contracts.AppointmentContract
import me.mapit.honda.contracts.AppointmentReason
import me.mapit.honda.contracts.AppointmentRequest
import me.mapit.honda.contracts.Reason
import me.mapit.honda.objects.Group
import me.mapit.honda.objects.Service
import me.mapit.honda.objects.ServiceAppointmentRequest
import me.mapit.honda.objects.ServiceRequested
import me.mapit.honda.objects.TimeSlot
import me.mapit.honda.services.Api
import me.mapit.honda.services.DealerApi
import me.mapit.honda.util.ApiUtil

import org.joda.time.LocalDate

class AppointmentPresenter(val api: Api, val dealerApi: DealerApi, val prefs: SharedPreferences) : AppointmentContract.Presenter {

    lateinit var appointmentView: AppointmentContract.View

    lateinit var appointmentRequest: AppointmentRequest
    lateinit var containerId: String
    lateinit var group: Group
    /**
     * Only goBack reads this, to choose the previous screen. Going forward the steps run REASON,
     * OTHER, DAY, TIME, REVIEW, which is not the order of the enum's constants.
     */
    var currentStep: Step = Step.REASON

    /**
     * Set only when time slots arrive in submitStepDate, and kept so goBack from REVIEW can show
     * the same slots again without another request.
     */
    lateinit var schedule: List<TimeSlot>

    companion object {
        enum class Step { REASON, DAY, TIME, OTHER, REVIEW }
    }

    override fun setView(view: AppointmentContract.View) {
        this.appointmentView = view
    }

    override fun startFlow(containerId: String) {
        this.containerId = containerId
        this.appointmentRequest = AppointmentRequest(containerId)

        appointmentView.onStepReason()
    }

    /**
     * Each branch flips one flag on the request's reason and passes the new value to the view. For
     * example, with maintenance false, one call sets it true and reports true, and a second call
     * sets it back to false.
     */
    override fun toggleReason(reason: Reason) {
        when (reason) {
            Reason.MAINTENANCE -> { this.appointmentRequest.reason.maintenance = !this.appointmentRequest.reason.maintenance
                appointmentView.onReasonSelectionChange(reason, this.appointmentRequest.reason.maintenance)}
            Reason.TYRES -> { this.appointmentRequest.reason.tyres = !this.appointmentRequest.reason.tyres
                appointmentView.onReasonSelectionChange(reason, this.appointmentRequest.reason.tyres)}
            Reason.PAINT -> { this.appointmentRequest.reason.paint = !this.appointmentRequest.reason.paint
                appointmentView.onReasonSelectionChange(reason, this.appointmentRequest.reason.paint)}
            Reason.BREAKDOWN -> { this.appointmentRequest.reason.breakdown = !this.appointmentRequest.reason.breakdown
                appointmentView.onReasonSelectionChange(reason, this.appointmentRequest.reason.breakdown)}
            Reason.OTHER -> { this.appointmentRequest.reason.other = !this.appointmentRequest.reason.other
                appointmentView.onReasonSelectionChange(reason, this.appointmentRequest.reason.other)}
        }
    }

    override fun setOtherReasonText(text: String?) {
        this.appointmentRequest.reason.otherComment = text
    }

    /**
     * If no reason flag is set, nothing happens and the view gets no callback. Otherwise the group
     * for the container is fetched, its id is copied into the request, and the flow moves to the
     * OTHER step.
     */
    override fun submitStepReason() {
        Log.d("AppointmentPresenter", "Submitted Step Reason: $appointmentRequest")
        if (reasonSelected()) {
            val apiGroup = api.getGroup(prefs.getString("token", ""), containerId)
            ApiUtil.subscribe(apiGroup, {
                this.group = it
                appointmentRequest.groupId = it.id
                currentStep = Step.OTHER
                appointmentView.onStepOther(this.group.groupDetail)
            })
        }
    }

    private fun reasonSelected(): Boolean {
        val reason = appointmentRequest.reason
        return reason.maintenance || reason.tyres || reason.paint || reason.breakdown || reason.other
    }

    /**
     * Assumes group was set by an earlier group fetch. The substitution flag is sent with the
     * request, so the cached days reflect the courtesy bike choice made before the first fetch for
     * this group object.
     */
    fun loadDates() {
           // Appointment days are fetched only once per loaded group
           if (group.appointmentDays == null) {
               appointmentView.setLoading(true)

               ApiUtil.subscribe(dealerApi.getAppointmentDates(prefs.getString("token", ""), group.id, appointmentRequest.substitution), {
                   group.appointmentDays = it
                    appointmentView.onStepDate(group)
                    appointmentView.setLoading(false)
               })
           } else {
               appointmentView.onStepDate(group)
           }
        }

    /**
     * The day is sent as a four-digit year, two-digit month and two-digit day joined by hyphens.
     * currentStep moves to TIME only when the slots arrive.
     */
    override fun submitStepDate(day: LocalDate) {
        this.appointmentRequest.day = day
        Log.d("AppointmentPresenter", "Submitted Step Date: $appointmentRequest")

        Log.d("AppointmentPresenter", "Loading available time slots")
        appointmentView.setLoading(true)

        ApiUtil.subscribe(
                dealerApi.getTimeSlots(prefs.getString("token", ""), group.id, day.toString("yyyy-MM-dd")),
                {
                    currentStep = Step.TIME
                    schedule = it.slots
                    appointmentView.onStepTime(schedule)
                    appointmentView.setLoading(false)
                }
        )
    }

    /**
     * This step makes no network call: it records the chosen slot and shows the review with the
     * group details already loaded.
     */
    override fun submitStepTime(slot: String) {
        this.appointmentRequest.slot = slot
        Log.d("AppointmentPresenter", "Submitted Step Time: $appointmentRequest")

        currentStep = Step.REVIEW
        appointmentView.onStepReview(appointmentRequest, group.groupDetail)
    }

    /**
     * The group is fetched again and replaces the stored one. loadDates then fetches dates only if
     * that new object has no appointmentDays.
     */
    override fun submitStepOther(comments: String?) {
        this.appointmentRequest.otherComments = comments
        Log.d("AppointmentPresenter", "Submitted Step Other: $appointmentRequest")

        val apiGroup = api.getGroup(prefs.getString("token", ""), containerId)
        ApiUtil.subscribe(apiGroup, {
            this.group = it
            appointmentRequest.groupId = it.id

            currentStep = Step.DAY
            loadDates()
        })
    }

    override fun toggleCourtesyBike() {
        this.appointmentRequest.substitution = !this.appointmentRequest.substitution
        // The status string mirrors the boolean, so it reads "REQUESTED" when the flag is true and
        // "NOT_REQUESTED" when it is false.
        this.appointmentRequest.courtesyBikeStatus = if (this.appointmentRequest.substitution) "REQUESTED" else "NOT_REQUESTED"
        appointmentView.onCourtesyBikeSelectionChange(this.appointmentRequest.substitution)
    }

    override fun submitServiceAppointment() {
       // The free-text otherComment is sent as the "other" field. The boolean other flag on the
       // reason is not included in this object.
       val serviceRequested = ServiceRequested(
               service = appointmentRequest.reason.maintenance,
               tyres = appointmentRequest.reason.tyres,
               paint = appointmentRequest.reason.paint,
               failure = appointmentRequest.reason.breakdown,
               other = appointmentRequest.reason.otherComment
       )
        // Needs groupId, day and slot to be set, which the REASON, DATE and TIME steps do; a null
        // among them throws NullPointerException from the !! operators. Both ids must be decimal
        // integer strings, or Integer.parseInt throws NumberFormatException.
        val request = ServiceAppointmentRequest(
                containerId = Integer.parseInt(appointmentRequest.containerId),
                groupId =  Integer.parseInt(appointmentRequest.groupId!!),
                petitionDate = appointmentRequest.day!!.toString("yyyy-MM-dd"),
                petitionHour = appointmentRequest.slot!!,
                substitution = appointmentRequest.substitution,
                comment = appointmentRequest.otherComments,
                requested = serviceRequested
        )

        Log.d("AppointmentPresenter", "Submitting appointment request")
        ApiUtil.subscribe(api.requestServiceAppointment(prefs.getString("token", ""), request),
                {
                        appointmentView.onSubmitSuccess()
                }
        ,   {
                appointmentView.onSubmitError(it)
            })
    }

    /**
     * Each branch sets the earlier step and shows it again from the stored group or schedule,
     * without new requests. From REASON, the only step left to the else branch, the view is
     * cancelled instead.
     */
    override fun goBack() {
        Log.d("AppointmentPresenter", "Going back")
        when (currentStep) {
            Step.OTHER -> { currentStep = Step.REASON; appointmentView.onStepReason() }
            Step.TIME -> { currentStep = Step.DAY; appointmentView.onStepDate(group) }
            Step.DAY -> { currentStep = Step.OTHER; appointmentView.onStepOther(group.groupDetail) }
            Step.REVIEW -> { currentStep = Step.TIME; appointmentView.onStepTime(schedule) }
            else -> appointmentView.cancel()
        }
    }

    /**
     * Rebuilds an AppointmentRequest from a stored service so the view can show it. It does not
     * assign appointmentRequest.
     */
    override fun loadSummary(containerId: String) {
        this.containerId = containerId
        appointmentView.setLoading(true)
        ApiUtil.subscribe(api.getService(prefs.getString("token", ""), containerId),
                {
                    appointmentView.setLoading(false)

                    val request = AppointmentRequest(
                            containerId,
                            it.groupDetail.id,
                            AppointmentReason(
                                    it.request.requested.service,
                                    it.request.requested.tyres,
                                    it.request.requested.paint,
                                    it.request.requested.failure,
                                    it.request.requested.other != null,
                                    it.request.requested.other
                            ),
                            LocalDate.parse(it.request.petitionDate),
                            it.request.petitionHour,
                            it.request.courtesyBikeStatus == "REQUESTED",
                            it.request.courtesyBikeStatus,
                            it.request.comment,
                            pickupDate(it),
                            it.request.pickupHour
                    )

                    appointmentView.onShowSummary(request, it.groupDetail)
                }
                , {
                Log.e("AppointmentPresenter", "Problem showing summary", it)
                appointmentView.setLoading(false)
                appointmentView.onShowSummaryError()
                })
    }

    /**
     * Returns null both when the pickup date is absent and when it cannot be parsed, so a bad
     * value does not fail the whole summary.
     */
    private fun pickupDate(res: Service): LocalDate? {
        return if (res.request.pickupDate != null) {
            try { LocalDate.parse(res.request.pickupDate) } catch (e: Throwable) { null }
        } else {
            null
        }
    }

    /**
     * Uses whichever containerId was stored last, by startFlow or loadSummary.
     */
    override fun cancelAppointment() {
        val token = prefs.getString("token", "")
        ApiUtil.subscribe(api.cancelAppointment(token, containerId),
        {
            Log.d("AppointmentPresenter", "Cancelled appointment")
            appointmentView.onAppointmentCancelled()
        },
        {
            Log.e("AppointmentPresenter", "Problem deleting appointment", it)
            appointmentView.onAppointmentCancelledError()
        })
    }

    /**
     * Throws UninitializedPropertyAccessException if called before startFlow has created the
     * request.
     */
    override fun currentAppointmentRequest(): AppointmentRequest {
        return appointmentRequest
    }

}
