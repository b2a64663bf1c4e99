/*
 * Read-only record of three nullable strings: type, start time and id.
 */
package me.mapit.honda.objects

data class TimeSlot(
    val type: String?,
    val startTime: String?,
    val id: String?
)
