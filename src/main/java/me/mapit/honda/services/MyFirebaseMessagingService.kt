/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications and keeps the device's
 * messaging token registered with the backend. onMessageReceived passes each message to
 * toNotification, which picks a title, body, target activity and channel from the data key
 * notificationType using localized strings and the text helpers, and send then builds and posts
 * the notification. onNewToken sends the new token to the backend through the injected api, saves
 * it in the preferences and then registers it for push settings. The api field must be injected
 * before either callback uses it.
 */
package me.mapit.honda.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.StrictMode
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.R
import me.mapit.honda.activity.DashboardActivity
import me.mapit.honda.activity.PaymentActivity
import me.mapit.honda.activity.WelcomeActivity
import me.mapit.honda.config.Config
import me.mapit.honda.config.Constants
import me.mapit.honda.objects.PlatformPushDetail
import me.mapit.honda.objects.RefreshToken

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseMessagingService: FirebaseMessagingService() {

    /**
     * Filled by the application component in onCreate and again in onNewToken; reading it before
     * injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var api: Api

    /**
     * Injects api right after creation so both the message and token callbacks find it set; the
     * cast assumes the application object is App.
     */
    override fun onCreate() {
        super.onCreate()
        (applicationContext as App).component.inject(this)
    }

    /**
     * Messages that toNotification cannot map to a notification are logged and then dropped
     * without showing anything.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val message = toNotification(remoteMessage)
        Log.d("Push", "From: ${remoteMessage.from!!}" + " , Notification: " + message)


        if (message != null) {
            send(message)
        }

    }

    /**
     * Runs when the messaging token changes; the backend receives both the previous and the new
     * token together with the API token version.
     */
    override fun onNewToken(refreshedToken: String) {
        (application as App).component.inject(this)
        Log.d("Push", "Refreshed token received")

        // The fcmToken preference still holds the previous token here; only savePreferences in the
        // response callback replaces it, so that order must be kept.
        val refreshTokenKeyDetails = RefreshToken(Config.getPreferences(this, "fcmToken"), refreshedToken, Constants.API_TOKEN_VERSION)

        //update token in backend
        api.refreshFcm(Config.getPreferences(this, "token"), "connect", refreshTokenKeyDetails)
                .enqueue(object : Callback<ResponseBody> {
                    // Runs whether or not the backend accepted the token, so a rejected refresh
                    // still saves the new token locally and sends the platform settings; only a
                    // transport failure, handled in onFailure, skips both.
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            Log.d("mfbidservice", "We updated the token successfully")
                        } else {
                            Log.e("mfbidservice", "Error getting response from API refreshing FCM => " + response.message())
                        }
                        // The catch only sees errors thrown while saving the preference or
                        // enqueuing the second call; results of that call arrive in its own
                        // callbacks.
                        try {
                            //update local token
                            Config.savePreferences(this@MyFirebaseMessagingService, "fcmToken", refreshedToken)

                            //update push setting
                            api.postPushSoundPlatform(
                                            Config.getPreferences(this@MyFirebaseMessagingService, "token"),
                                            "connect",
                                            PlatformPushDetail(refreshedToken, "Android", ""))
                                    .enqueue(object : Callback<ResponseBody> {
                                        // Only logs the outcome; nothing is retried or rolled back
                                        // if the platform settings are refused.
                                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                            if (response.isSuccessful) {
                                                Log.d("mfbidservice", "We updated the fcm platform settings successfully")
                                            } else {
                                                Log.e("mfbidservice", "Error getting response from API posting push sound => " + response.message())
                                            }

                                        }
                                        override fun onFailure(
                                                call:
                                                Call<ResponseBody>,
                                                t: Throwable
                                        ) {
                                            Log.e("Dashboard", "Error calling the API => " + t.message)
                                        }
                                    })
                        } catch (e:Exception) {
                            Log.e("mfbidservice", "Error getting value from the API.")
                        }
                    }
                    // On a network or conversion failure the new token is neither saved locally
                    // nor sent to the platform settings endpoint.
                    override fun onFailure(
                            call:
                            Call<ResponseBody>,
                            t: Throwable
                    ) {
                        Log.e("Dashboard", "Error calling the API => " + t.message)
                    }
                })


    }

    /**
     * Returns null when the message has no recognised notificationType, no notification payload
     * and not both title and body in its data. The typed branches win over a notification payload,
     * which in turn wins over data title and body.
     */
    internal fun toNotification(remoteMessage: RemoteMessage): PushNotification? {
        // A containerId such as c-42 becomes 42, so the channels become 42_OTHER, 42_MOVEMENT and
        // so on; replace removes every c- in the value, not just a leading one. Without
        // containerId all five channels are MAPIT_NOTICE.
        val container = remoteMessage.data["containerId"]?.replace("c-","")
        val defaultChannel = if(container == null)"MAPIT_NOTICE" else "${container}_OTHER"
        val movementChannel = if(container == null)"MAPIT_NOTICE" else "${container}_MOVEMENT"
        val geofenceEntryChannel = if(container == null)"MAPIT_NOTICE" else "${container}_GEOFENCE_ENTRY_TRIGGERED"
        val geofenceExitChannel = if(container == null)"MAPIT_NOTICE" else "${container}_GEOFENCE_EXIT_TRIGGERED"
        val towChannel = if(container == null)"MAPIT_NOTICE" else "${container}_TOW_DETECTED"

        val notificationType = remoteMessage.data["notificationType"]
        val data = remoteMessage.data

        // Computed once for every branch, falling back to the localized default name when data has
        // no name key.
        val bikeName = getBikeName(data)
        // notificationType values are matched exactly and case-sensitively; the three appointment
        // branches open WelcomeActivity on the default channel.
        if (notificationType == "CITA_CONFIRMADA") {
            return PushNotification(
                    title = resources.getString(R.string.notification_appointment_confirmed_title),
                    body = appointmentConfirmedText(data),
                    intent = welcomeIntent(),
                    channelId = defaultChannel)
        } else if (notificationType == "CITA_MODIFICADA"){
            return PushNotification(
                    title = resources.getString(R.string.notification_appointment_modified_title),
                    body = appointmentModifiedText(data),
                    intent = welcomeIntent(),
                    channelId = defaultChannel)
        } else if (notificationType == "CITA_CANCELADA"){
            return PushNotification(
                    title = resources.getString(R.string.notification_appointment_title),
                    body = appointmentCancelledText(data),
                    intent = welcomeIntent(),
                    channelId = defaultChannel)
        } else if (notificationType == "RECORDATORIO_RENOVACION_7_DIAS"){
            // The four renewal reminders differ only in their string resources; all open
            // PaymentActivity with reason original.
            return PushNotification(
                    title = resources.getString(R.string.notification_licence_expiring_soon_title_7_days),
                    body = resources.getString(R.string.notification_licence_expiring_soon_text_7_days, bikeName),
                    intent = paymentIntent("original"),
                    channelId = defaultChannel)
        } else if (notificationType == "RECORDATORIO_RENOVACION_5_DIAS"){
            return PushNotification(
                    title = resources.getString(R.string.notification_licence_expiring_soon_title_5_days),
                    body =  resources.getString(R.string.notification_licence_expiring_soon_text_5_days, bikeName),
                    intent = paymentIntent("original"),
                    channelId = defaultChannel)
        } else if (notificationType == "RECORDATORIO_RENOVACION_3_DIAS"){
            return PushNotification(
                    title = resources.getString(R.string.notification_licence_expiring_soon_title_3_days),
                    body =  resources.getString(R.string.notification_licence_expiring_soon_text_3_days, bikeName),
                    intent = paymentIntent("original"),
                    channelId = defaultChannel)
        } else if (notificationType == "RECORDATORIO_RENOVACION_1_DIAS"){
            return PushNotification(
                    title = resources.getString(R.string.notification_licence_expiring_soon_title_1_days),
                    body =  resources.getString(R.string.notification_licence_expiring_soon_text_1_days, bikeName),
                    intent = paymentIntent("original"),
                    channelId = defaultChannel)
        } else if (notificationType == "SUSCRIPCION_CADUCADA"){
            // Uses the deviceNumber value, or an empty string when it is missing, instead of the
            // bike name.
            return PushNotification(
                    title = resources.getString(R.string.notification_service),
                    body = resources.getString(R.string.notification_licence_expired_text, remoteMessage.data["deviceNumber"]?:""),
                    intent = paymentIntent("original"),
                    channelId = defaultChannel)
        } else if (notificationType == "RECORDATORIO_CITA_1_DIA"){
            return PushNotification(
                    title = resources.getString(R.string.notification_appointment_title),
                    body = appointmentReminderTomorrowText(data),
                    intent = dashboardIntent(),
                    channelId = defaultChannel)
        } else if (notificationType == "MOTO_LISTA"){
            return PushNotification(
                    title = resources.getString(R.string.notification_bike_ready_title, bikeName),
                    body = bikeReadyText(data),
                    intent = dashboardIntent(),
                    channelId = defaultChannel)
        } else if (notificationType == "RETRASO_REVISION"){
            // Positional arguments follow the same title, body, intent, channelId order as the
            // named calls above.
            return PushNotification(
                    resources.getString(R.string.notification_late_service_title),
                    resources.getString(R.string.notification_late_service_body, bikeName),
                    dashboardIntent(),
                    defaultChannel)
        } else if (notificationType == "AVISO_REVISION_2_SEMANAS"){
            return PushNotification(
                    resources.getString(R.string.notification_2_weeks_service_title),
                    resources.getString(R.string.notification_2_weeks_service_body, bikeName),
                    dashboardIntent(),
                    defaultChannel)
        } else if (notificationType == "MOVEMENT_DETECTED"){
            // Movement, geofence exit, geofence entry and tow alerts each go to their own
            // container-specific channel instead of the default one.
            return PushNotification(
                    title = resources.getString(R.string.notification_alert_title),
                    body = resources.getString(R.string.notification_movement_text, bikeName),
                    intent = welcomeIntent(),
                    channelId = movementChannel)
        } else if (notificationType == "GEOFENCE_EXIT_TRIGGERED"){
            // A missing or empty geofenceName is shown as the localized geofence_title string.
            val geofenceName = remoteMessage.data["geofenceName"].let{ if(it != null)it else ""}.let{if(it.isEmpty()) resources.getString(R.string.geofence_title) else it}
            return PushNotification(
                    title = resources.getString(R.string.notification_alert_geofence_title),
                    body = resources.getString(R.string.notification_geofence_exit_text, geofenceName, bikeName),
                    intent = welcomeIntent(),
                    channelId = geofenceExitChannel)
        } else if (notificationType == "GEOFENCE_ENTRY_TRIGGERED"){
            val geofenceName = remoteMessage.data["geofenceName"].let{ if(it != null)it else ""}.let{if(it.isEmpty()) resources.getString(R.string.geofence_title) else it}
            return PushNotification(
                    title = resources.getString(R.string.notification_alert_geofence_title),
                    body = resources.getString(R.string.notification_geofence_entry_text, geofenceName, bikeName),
                    intent = welcomeIntent(),
                    channelId = geofenceEntryChannel)
        } else if (notificationType == "TOW_DETECTED"){
            return PushNotification(
                    title = resources.getString(R.string.notification_tow_title),
                    body = resources.getString(R.string.notification_tow_text, bikeName),
                    intent = dashboardIntent(),
                    channelId = towChannel)
        } else if (remoteMessage.notification != null) {
            return PushNotification(
                    title = resources.getString(R.string.notification_service),
                    body = remoteMessage.notification!!.body?:"",
                    intent = welcomeIntent(),
                    channelId = "MAPIT_NOTICE")
        } else if (remoteMessage.data["title"] != null && remoteMessage.data["body"] != null) {
            return PushNotification(
                    remoteMessage.data["title"]!!,
                    remoteMessage.data["body"]!!,
                    welcomeIntent(),
                    channelId = "MAPIT_NOTICE")
        }
        return null
    }

    /**
     * Needs a date value in yyyy-MM-dd form; a missing date fails the assertion and an unparsable
     * one fails in formatDate. The hour is passed on as received.
     */
    private fun appointmentReminderTomorrowText(data: Map<String, String>) =
            resources.getString(
                    R.string.notification_appointment_reminder_text,
                    getBikeName(data),
                    formatDate(data["date"]!!, getString(R.string.notification_day_pattern)),
                    data["hour"]
            )

    /**
     * Picks one of six strings by which of pickupDate, pickupHour and amount are non-empty. For
     * example, a date and amount without an hour give body_no_hour, and only when all three are
     * present does control fall through to body_full, so the assertion there always has a date.
     */
    private fun bikeReadyText(data: Map<String, String>):String {
        val datePattern = getString(R.string.notification_bike_ready_date_pattern)
        if (data["pickupHour"].isNullOrEmpty() && !data["pickupDate"].isNullOrEmpty() && !data["amount"].isNullOrEmpty()) {
            return resources.getString(
                    R.string.notification_bike_ready_body_no_hour,
                    formatDate(data["pickupDate"]!!, datePattern),
                    formatAmount(data)
            )
        } else if (data["pickupDate"].isNullOrEmpty() && !data["amount"].isNullOrEmpty()) {
            // Reached with no date but an amount; any pickupHour is dropped because it is only
            // shown alongside a date.
            return resources.getString(
                    R.string.notification_bike_ready_body_no_date,
                    formatAmount(data)
            )
        } else if (!data["pickupHour"].isNullOrEmpty() && !data["pickupDate"].isNullOrEmpty() && data["amount"].isNullOrEmpty()) {
            return resources.getString(
                    R.string.notification_bike_ready_body_no_cost,
                    formatDate(data["pickupDate"]!!, datePattern),
                    data["pickupHour"]
            )
        } else if (data["pickupHour"].isNullOrEmpty() && !data["pickupDate"].isNullOrEmpty() && data["amount"].isNullOrEmpty()) {
            return resources.getString(
                    R.string.notification_bike_ready_body_no_cost_no_hour,
                    formatDate(data["pickupDate"]!!, datePattern)
            )
        } else if (data["pickupDate"].isNullOrEmpty() && data["amount"].isNullOrEmpty()) {
            // No date and no amount; any pickupHour is dropped here as well.
            return resources.getString(R.string.notification_bike_ready_body_empty)

        } else {
            return resources.getString(
                    R.string.notification_bike_ready_body_full,
                    formatDate(data["pickupDate"]!!, datePattern),
                    data["pickupHour"],
                    formatAmount(data)
            )
        }
    }

    /**
     * The confirmed, modified and cancelled texts share the appointment date pattern; modified and
     * cancelled also pass petitionHour as received.
     */
    private fun appointmentConfirmedText(data: Map<String, String>) =
            resources.getString(R.string.notification_appointment_confirmed_body,
                    getBikeName(data),
                    formatDate(data["date"]!!, getString(R.string.notification_appointment_pattern))
            )

    private fun appointmentModifiedText(data: Map<String, String>) =
            resources.getString(R.string.notification_appointment_modified_body,
                    getBikeName(data),
                    formatDate(data["date"]!!, getString(R.string.notification_appointment_pattern)),
                    data["petitionHour"]
            )

    private fun appointmentCancelledText(data: Map<String, String>) =
            resources.getString(R.string.notification_appointment_cancelled_body,
                    getBikeName(data),
                    formatDate(data["date"]!!, getString(R.string.notification_appointment_pattern)),
                    data["petitionHour"]
            )


    /**
     * Reads amount as whole cents and returns units with two decimals: 12345 gives 123.45 and a
     * missing amount gives 0.00. A value that is not a whole number makes toLong throw. The
     * division is done in double, then setScale with HALF_EVEN rounds to two places.
     */
    private fun formatAmount(data: Map<String, String>): BigDecimal { //Convert to get the number format from server
        val amount = (data["amount"] ?: "0").toLong().toDouble()
        return BigDecimal(amount / 100).setScale(2, RoundingMode.HALF_EVEN)
    }

    /**
     * Parses a yyyy-MM-dd string and reformats it with outputPattern, both in the first locale of
     * the current configuration, so month and day names follow the device language. parse throws
     * ParseException when the text does not match.
     */
    private fun formatDate(date: String, outputPattern: String) : String {
        val inputPattern = "yyyy-MM-dd"
        val inputFormat = SimpleDateFormat(inputPattern, ConfigurationCompat.getLocales(resources.configuration).get(0))
        val outputFormat = SimpleDateFormat(outputPattern, ConfigurationCompat.getLocales(resources.configuration).get(0))
        return outputFormat.format(inputFormat.parse(date))
    }

    /**
     * Each call makes a fresh Intent, and send adds task flags to it, so intents are not shared
     * between notifications.
     */
    private fun welcomeIntent() =  Intent(this, WelcomeActivity::class.java)
    /**
     * origin is stored under the reason extra read by PaymentActivity; renewal notifications pass
     * original.
     */
    private fun paymentIntent(origin: String) =  Intent(this, PaymentActivity::class.java).putExtra("reason", origin)
    private fun dashboardIntent() =  Intent(this, DashboardActivity::class.java)

    /**
     * Builds and posts one notification; the PendingIntent and id are derived per call, channel
     * setup or sound depends on the Android version, and posting errors are reported rather than
     * thrown.
     */
    private fun send(notification: PushNotification) {

        try {
            // Replaces the process-wide StrictMode VM policy with one built with no checks set; a
            // failure here is only logged and does not stop the notification.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            Log.d("MessagingService", "Policy requested successfully")

        } catch (e: Exception) {
            Log.e("MessagingService", "Error requesting policy")
        }


        // apply changes the same Intent held by notification, so the PendingIntent below carries
        // these flags; NEW_TASK is needed to start an activity from a service, and CLEAR_TASK
        // makes the opened activity replace the app's existing task.
        notification.intent
                .apply { flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) }
        // The request code is the current time in milliseconds, so each notification gets its own
        // PendingIntent, with its own extras. FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, (Date().time % Int.MAX_VALUE).toInt(), notification.intent, PendingIntent.FLAG_ONE_SHOT)

        // A local function so the builder captures pendingIntent and notification; it is called
        // once below. Below Android O the channel id is ignored, and from O on the lights and
        // sound set on a builder give way to the channel's settings.
        fun getBuilder() = NotificationCompat.Builder(this, notification.channelId)
                .setSmallIcon(R.drawable.ic_logo_push)
                .setAutoCancel(true)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setLights(Color.BLUE, 3000, 3000)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
                .setContentIntent(pendingIntent)


        var manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = getBuilder()

        // From Android O on, sound and importance come from the channel, so only a missing channel
        // is handled: NotificationChannelHelper.createBasicChannels is called, and the
        // notification is posted with notification.channelId either way.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(manager.getNotificationChannel(notification.channelId) == null) {
                NotificationChannelHelper(applicationContext).createBasicChannels()
            }
        } else {
            // Before O the sound is set per notification from the notificationTone preference,
            // falling back to the default notification ringtone URI when the preference is null or
            // empty.
            val notificationTonePreference = Config.getPreferences(applicationContext, "notificationTone")
            val tone = if(notificationTonePreference.isNullOrEmpty())"${RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)}" else notificationTonePreference
            notificationBuilder.setSound(Uri.parse(tone))
        }

        try {
            // The id is the current time in milliseconds, folded into the Int range, so two
            // notifications posted within the same second keep their own ids. For example,
            // 2,147,483,650 ms gives 2,147,483,650 % 2,147,483,647 = 3.
            val id = (Date().time % Int.MAX_VALUE).toInt()
            manager.notify(id, notificationBuilder.build())
        } catch (e: Exception) {
            // A SecurityException also marks ALLOW_INTERNAL_STORAGE as seen through Config; every
            // exception is reported to Crashlytics and swallowed, so the notification is simply
            // not shown.
            if(e is SecurityException) {
                Config.markAsSeen(this, "ALLOW_INTERNAL_STORAGE")
            }
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /**
     * A missing name key gives the localized default name, while an empty name is kept as it is.
     */
    private fun getBikeName(data: Map<String, String>) : String {
        return data["name"] ?: resources.getString(R.string.bike_default_name)
    }
}
