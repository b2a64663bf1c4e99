/*
 * Device record of ids, containerId, model and Capabilities, all of them non-null.
 */
package me.mapit.honda.objects

data class DeviceResponse(
    var id: String,
    var dbId: String,
    var containerId: String,
    var model: String,
    var capabilities: Capabilities
)
