/*
 * Pairs a container id with its next service value and update date.
 */
package me.mapit.honda.objects

data class ServiceInfoUpdate(
        var containerId:String,
        var nextService:Int,
        var updateDate:String)
