/*
 * Handles a failed notification check for the selected container, given the attempt number that
 * failed. A 404 means no alerts exist yet, so it creates them with the FCM token and OneSignal
 * user id and never retries. Any other error calls checkNotifications(attempt + 1) until attempt
 * reaches MAX_RETRY_ATTEMPTS; with a limit of 3, attempt 3 stops.
 */
package me.mapit.honda.activity

import com.onesignal.OneSignal

import me.mapit.honda.config.Config
import me.mapit.honda.objects.AlertsPostBody
import me.mapit.honda.util.ApiUtil

import retrofit2.HttpException

internal class CheckNotificationsFailure(private val activity: DashboardActivity, private val attempt: Int) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (it is HttpException) {
            if (it.code() == 404) {
                val observable = Config.messagingApiService.createAlerts(Config.getPreferences(activity, "token"), "c-" + Config.selectedContainerId, AlertsPostBody(Config.getPreferences(activity, "fcmToken"), OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId))
                ApiUtil.subscribe(observable, {
                    // After alerts are created, the movement setting is written back with its
                    // current value, and tow alerts are turned off.
                    activity.userSettings.setMovementNotificationEnabled(Config.selectedContainerId, activity.userSettings.isMovementNotificationEnabled(Config.selectedContainerId))
                    activity.userSettings.setTowNotificationEnabled(Config.selectedContainerId, false)
                }, { })
            } else if (attempt < activity.MAX_RETRY_ATTEMPTS)
                activity.checkNotifications(attempt + 1)
        } else if (attempt < activity.MAX_RETRY_ATTEMPTS)
            activity.checkNotifications(attempt + 1)
    }
}
