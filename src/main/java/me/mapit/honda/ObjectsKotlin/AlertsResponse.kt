/*
 * Alert settings, where each field may be null when it is unset.
 */
package me.mapit.honda.ObjectsKotlin

data class AlertsResponse(
        var towAlert: Boolean?,
        var movementAlert: Boolean?,
        var sound: String?
)
