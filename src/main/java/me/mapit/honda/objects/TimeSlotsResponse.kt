/*
 * Wraps a list of TimeSlot records; the list type itself is declared non-null.
 */
package me.mapit.honda.objects

data class TimeSlotsResponse(
    val slots: List<TimeSlot>
)
