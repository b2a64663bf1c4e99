/*
 * Creates and maintains the app's notification channels on Android 8.0 (API 26) and later, and
 * reports whether they are enabled; below that level the channel calls do nothing.
 * createBasicChannels makes one ungrouped notice channel. syncContainerChannels gives each
 * container its own group of five channels whose IDs are the container ID plus a fixed suffix. It
 * copies the old ungrouped alert and notice channels' settings onto each container's movement and
 * other channels, then deletes ungrouped channels other than the notice channel.
 */
package me.mapit.honda.services

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import me.mapit.honda.R
import me.mapit.honda.objects.Container

class NotificationChannelHelper(val ctx: Context) {

    /**
     * The ID must match the one the cleanup pass in syncContainerChannels spares, or that pass
     * would delete this channel.
     */
    fun createBasicChannels() {
        val name = ctx.resources.getString(R.string.general_notice_notification_channel_name)
        val descriptionText = ctx.resources.getString(R.string.general_notice_notification_channel_desc)
        createNotificationChannel("MAPIT_NOTICE", name, descriptionText)
    }

    fun syncContainerChannels(containers: List<Container>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel
            val notificationManager = ctx.getSystemService(NotificationManager::class.java)
            // Both lookups must run before the cleanup loop below, which deletes MAPIT_ALERT
            // because it has no group. Either is null if the channel never existed or was already
            // removed, and then the new channels keep their defaults.
            val oldAlertChannel = notificationManager.notificationChannels.find { s -> s.id == "MAPIT_ALERT"}
            val oldNoticeChannel = notificationManager.notificationChannels.find { s -> s.id == "MAPIT_NOTICE"}

            for (container in containers) {
                val containerGroup = NotificationChannelGroup(container.id, container.safeGetName());
                notificationManager.createNotificationChannelGroup(containerGroup);

                val container_detail = container.getDetail()
                val name_prefix: String
                // Add plate number before the title for Huawei
                name_prefix = if (Build.MANUFACTURER == "HUAWEI") container.safeGetName() + " (" + container_detail.plate + ") · " else ""

                // For a container with ID "c1" this yields "c1_MOVEMENT". The !! holds because
                // channelForContainer returns null only below API 26, which the outer check
                // excludes.
                val alertChannel = channelForContainer(
                    container.id + "_MOVEMENT",
                    name_prefix + ctx.resources.getString(R.string.alert_notification_channel_name),
                    ctx.resources.getString(R.string.alert_notification_channel_desc),
                    containerGroup.id
                )
                // The copy matters only when the channel is first created, because the platform
                // keeps an existing channel's sound, vibration and importance when the same ID is
                // created again.
                if (oldAlertChannel != null) copyChannelProperties(oldAlertChannel, alertChannel!!)
                notificationManager.createNotificationChannel(alertChannel!!)

                val noticeChannel = channelForContainer(
                    container.id + "_OTHER",
                    name_prefix + ctx.resources.getString(R.string.notice_notification_channel_name),
                    ctx.resources.getString(R.string.notice_notification_channel_desc),
                    containerGroup.id
                )
                if (oldNoticeChannel != null) copyChannelProperties(oldNoticeChannel, noticeChannel!!)
                notificationManager.createNotificationChannel(noticeChannel!!)

                // The geofence and tow channels get no copied settings and use their name string
                // as the description too.
                val channelGeofenceEntry = channelForContainer(
                    container.id + "_GEOFENCE_ENTRY_TRIGGERED",
                    name_prefix + ctx.resources.getString(R.string.geofence_entry_notification_channel_name),
                    ctx.resources.getString(R.string.geofence_entry_notification_channel_name),
                    containerGroup.id
                )
                notificationManager.createNotificationChannel(channelGeofenceEntry!!)

                val channelGeofenceExit = channelForContainer(
                    container.id + "_GEOFENCE_EXIT_TRIGGERED",
                    name_prefix + ctx.resources.getString(R.string.geofence_exit_notification_channel_name),
                    ctx.resources.getString(R.string.geofence_exit_notification_channel_name),
                    containerGroup.id
                )
                notificationManager.createNotificationChannel(channelGeofenceExit!!)

                val channelTOWDetected = channelForContainer(
                    container.id + "_TOW_DETECTED",
                    name_prefix + ctx.resources.getString(R.string.tow_notification_channel_name),
                    ctx.resources.getString(R.string.tow_notification_channel_name),
                    containerGroup.id
                )
                notificationManager.createNotificationChannel(channelTOWDetected!!)
            }

            // Have another pass on all notification channels to remove orphaned channels
            for (channel in notificationManager.notificationChannels) {
                Log.d("NCH", "Channel ${channel.id} with name '${channel.name}' / Group: ${channel.group} / Sound ${channel.sound}")
                // Only channels without a group are deleted, so every container channel survives,
                // including those of containers absent from the list. MAPIT_NOTICE is excluded
                // because createBasicChannels makes it ungrouped.
                if (channel.group == null && channel.id != "MAPIT_NOTICE") {
                    notificationManager.deleteNotificationChannel(channel.id)
                }
            }
        }
    }

    /**
     * Targets channel "${containerId}_$channel", so "c1" and "OTHER" give "c1_OTHER", matching the
     * IDs built in syncContainerChannels. Returns null below API 26, where per-channel settings do
     * not exist.
     */
    fun notificationChannelIntent(containerId: String, channel: String): Intent? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, "${containerId}_$channel")
        }

        return null
    }

    /**
     * On API 26+ the result is false only when the channel exists with importance IMPORTANCE_NONE.
     * An empty or unknown ID yields true, and the app-wide switch is not checked. Below API 26 the
     * ID is ignored and the app-wide setting decides.
     */
    fun nChannelIsEnabled(channelId: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var result = true
            val manager = ctx.getSystemService(NotificationManager::class.java)

            if (!TextUtils.isEmpty(channelId)) {
                val channel = manager.getNotificationChannel(channelId)
                if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    result = false
                }
            }
            return result
        } else {
            if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
                return false
            }

            return true
        }
    }

    /**
     * Copies the user-adjustable behaviour only; the target keeps the ID, name, description and
     * group set by channelForContainer.
     */
    private fun copyChannelProperties(from: NotificationChannel, to: NotificationChannel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            to.importance = from.importance
            to.setSound(from.sound, from.audioAttributes)
            to.vibrationPattern = from.vibrationPattern
            to.enableLights(from.shouldShowLights())
            to.enableVibration(from.shouldVibrate())
            to.lightColor = from.lightColor
            to.setShowBadge(from.canShowBadge())
            to.lockscreenVisibility = from.lockscreenVisibility
            to.setBypassDnd(from.canBypassDnd())
        }
    }

    /**
     * Creates an ungrouped high-importance channel.
     */
    private fun createNotificationChannel(channelId: String, channelName: String, descriptionText: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = descriptionText
            }

            val notificationManager: NotificationManager =
                ctx.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Setting the group keeps these channels out of the cleanup pass in syncContainerChannels.
     */
    private fun channelForContainer(channelId: String, channelName: String, descriptionText: String, parentId: String): NotificationChannel? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH).apply {
                description = descriptionText
                group = parentId
            }
            return channel
        }
        return null
    }
}
