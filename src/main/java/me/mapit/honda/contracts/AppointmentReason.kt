/*
 * Holds one Boolean flag per Reason value plus optional text for the other reason; every flag
 * starts false.
 */
package me.mapit.honda.contracts

data class AppointmentReason(
    var maintenance: Boolean = false,
    var tyres: Boolean = false,
    var paint: Boolean = false,
    var breakdown: Boolean = false,
    var other: Boolean = false,
    var otherComment: String? = null
)
