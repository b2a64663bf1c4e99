/*
 * Bundles the title, body, tap intent and channel ID for one notification.
 */
package me.mapit.honda.services

import android.content.Intent

data class PushNotification(
        val title: String,
        val body: String,
        val intent: Intent,
        val channelId: String
)
