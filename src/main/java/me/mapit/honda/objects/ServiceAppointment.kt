/*
 * Holds one service appointment with its requested services; only pickupDate and pickupHour may be
 * null.
 */
package me.mapit.honda.objects

data class ServiceAppointment(
    var id: String,
    var petitionDate: String,
    var petitionHour: String,
    var pickupDate: String?,
    var pickupHour: String?,
    var state: String,
    var comment: String,
    var requested: ServiceRequested,
    var courtesyBikeStatus: String)
