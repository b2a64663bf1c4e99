/*
 * Five booking reasons, each matching a Boolean flag in AppointmentReason.
 */
package me.mapit.honda.contracts

enum class Reason {
    MAINTENANCE, TYRES, PAINT, BREAKDOWN, OTHER
}
