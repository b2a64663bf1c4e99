/*
 * Carries data for requesting a service appointment; comment is its only nullable field.
 */
package me.mapit.honda.objects

data class ServiceAppointmentRequest(
        var containerId:Int,
        var groupId:Int,
        var petitionDate:String,
        var petitionHour:String,
        var substitution:Boolean,
        var comment:String?,
        var requested: ServiceRequested)
