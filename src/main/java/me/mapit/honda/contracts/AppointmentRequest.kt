/*
 * Gathers a booking around a required containerId. All other fields are mutable and have defaults,
 * so they can be filled in later, and courtesyBikeStatus starts as NOT_REQUESTED.
 */
package me.mapit.honda.contracts

import org.joda.time.LocalDate

data class AppointmentRequest(
        val containerId: String,

        var groupId: String? = null,
        var reason: AppointmentReason = AppointmentReason(),
        var day: LocalDate? = null,
        var slot: String? = null,
        var substitution: Boolean = false,
        var courtesyBikeStatus: String? = "NOT_REQUESTED",
        var otherComments: String? = null,

        var pickupDate: LocalDate? = null,
        var pickupSlot: String? = null
)
