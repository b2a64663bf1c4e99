/*
 * Describes an appointment booking flow split into steps. The presenter's submit methods take a
 * reason, a day, a time slot and other text. The View has a callback for each step (reason, date,
 * time, other, review) that receives the data for that screen. The review step passes an
 * AppointmentRequest and a GroupDetail.
 */
package me.mapit.honda.contracts

import me.mapit.honda.objects.Group
import me.mapit.honda.objects.GroupDetail
import me.mapit.honda.objects.TimeSlot

import org.joda.time.LocalDate

interface AppointmentContract {
    interface View {
        fun onStepReason()
        /**
         * Carries the Reason enum value and whether it is now selected, which pairs with the
         * presenter's toggleReason.
         */
        fun onReasonSelectionChange(reason: Reason, selected: Boolean)

        fun onStepDate(group: Group)

        fun onStepTime(list: List<TimeSlot>)

        fun onStepOther(treatment: GroupDetail)

        fun onCourtesyBikeSelectionChange(selected: Boolean)

        fun onStepReview(appointment: AppointmentRequest, treatment: GroupDetail)

        // Cancel
        fun cancel()

        fun onShowSummary(appointment: AppointmentRequest, treatment: GroupDetail)
        fun onShowSummaryError()

        fun setLoading(isLoading: Boolean)

        fun onSubmitSuccess()

        fun onSubmitError(error: Throwable)

        fun onAppointmentCancelled()
        fun onAppointmentCancelledError()
    }

    interface Presenter {
        fun startFlow(containerId: String)

        fun submitStepReason()

        fun toggleReason(reason: Reason)

        fun submitStepDate(day: LocalDate)

        /**
         * The slot arrives as a String, matching the String? slot field on AppointmentRequest.
         */
        fun submitStepTime(slot: String)

        fun submitStepOther(other: String?)

        fun setOtherReasonText(text: String?)

        fun toggleCourtesyBike()

        fun submitServiceAppointment()

        fun loadSummary(containerId: String)

        fun goBack()


        fun cancelAppointment()

        fun currentAppointmentRequest(): AppointmentRequest

        fun setView(view: View)
    }
}
