/*
 * Body holding a required fcmToken and a nullable oneSignalPlayerId.
 */
package me.mapit.honda.objects

data class AlertsPostBody(
    val fcmToken: String,
    val oneSignalPlayerId: String?
)
