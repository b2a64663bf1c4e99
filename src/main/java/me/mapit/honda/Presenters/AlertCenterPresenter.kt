/*
 * Presenter for the alert-center screen: it loads geofences and device alert capabilities, and it
 * pushes the user's toggles for movement alerts, tow alerts, geofence activation and notification
 * sound to the messaging and container APIs. loadData starts two callback-based API calls as
 * coroutines and clears the loading state once both report true. Each toggle disables its switch
 * while the request runs. On success it stores the new value in UserSettings or prefs; on failure
 * it stores or restores the opposite value and refreshes the view from it. Every method reads the
 * shared selectedContainer, so one must be selected first, and setView must run before anything
 * else.
 */
package me.mapit.honda.Presenters

import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import android.widget.Switch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import me.mapit.honda.ObjectsKotlin.MovementAlerPatchBody
import me.mapit.honda.ObjectsKotlin.TowAlerPatchBody
import me.mapit.honda.R
import me.mapit.honda.activity.AlertCenterActivity
import me.mapit.honda.config.GlobalScope.Companion.selectedContainer
import me.mapit.honda.config.UserSettings
import me.mapit.honda.contracts.AlertCenterContract
import me.mapit.honda.objects.Geofence
import me.mapit.honda.objects.GeofenceBody
import me.mapit.honda.objects.SoundPatchBody
import me.mapit.honda.services.Api
import me.mapit.honda.services.ContainerApi
import me.mapit.honda.services.DevicesApi
import me.mapit.honda.services.MessagingApi
import me.mapit.honda.util.ApiUtil
import retrofit2.HttpException

class AlertCenterPresenter(private val api : Api, private val containerApi:ContainerApi, private val devicesApi: DevicesApi, private val messagingApi: MessagingApi, private val prefs: SharedPreferences, val userSettings: UserSettings, val mApplication: Application) : AlertCenterContract.Presenter {



    override fun setView(alertCenterView: AlertCenterContract.View) {
        this.alertCenterView = alertCenterView
    }


    override fun loadData() {

        // The movement switch is filled in at once from locally stored settings, before any
        // network result arrives.
        alertCenterView.setVibrationAlertCenter(userSettings.isMovementNotificationEnabled(selectedContainer!!.id))

        GlobalScope.launch {

            // Both jobs start at the same time inside the launched coroutine, so the geofence
            // request and the device request run in parallel.
            var geofencesLoaded : Deferred<Boolean> = async {

                initializeAndLoadGeofences()

            }
            var aletrModeInitialized : Deferred<Boolean> = async {
                initializeAlertMode()
            }
            // The loading indicator is cleared only after both awaits have returned true.
            if(geofencesLoaded.await()&&aletrModeInitialized.await()){
                alertCenterView.setLoading(false)
            }
        }

    }

    /**
     * suspendCoroutine turns the success and error callbacks of ApiUtil.subscribe into one
     * suspending Boolean result; both paths resume with true.
     */
    internal suspend fun initializeAndLoadGeofences() = suspendCoroutine<Boolean> { continuation ->
        ApiUtil.subscribe(
            containerApi.getGeofence( prefs.getString("token", ""), selectedContainer!!.id.toInt()),
            {
                 response ->

                AlertCenterActivity.geofences = ArrayList()

                // Tags without a geofence on the server get a placeholder, appended after the existing ones
                var placeholders : MutableList<Geofence> = ArrayList()
                // tagIndex keeps TAGS and TAGS_NAMES in step, so the placeholder for the n-th tag
                // gets the n-th display name.
                var tagIndex = 0
                // Example: if TAGS is [A, B, C] and the server returns only B, geofences becomes
                // [B, placeholder A, placeholder C].
                for (tag in AlertCenterActivity.TAGS) {

                    var g = response.features.firstOrNull {
                        it.properties!!.tag.equals(tag)
                    }
                    if(g==null){
                        placeholders.add(Geofence(selectedContainer!!.id,mApplication.applicationContext.getString(AlertCenterActivity.TAGS_NAMES[tagIndex]),tag))
                    }else{
                        AlertCenterActivity.geofences.add(g)
                    }
                    tagIndex++

                }

                for (geofence in placeholders){
                    AlertCenterActivity.geofences.add(geofence)
                }
                // The view receives the raw server features, while the static geofences list also
                // holds the placeholders.
                alertCenterView.geofencesLoaded(response.features)
                continuation.resume(true)
            },
            {
                continuation.resume(true)
            }
        )
    }

    internal suspend fun initializeAlertMode() = suspendCoroutine<Boolean> { continuation ->
        ApiUtil.subscribe(
            devicesApi.getDeviceIAM(prefs.getString("token",""),selectedContainer!!.info.device!!),
            { response ->
                if (response.capabilities.alertMode) {
                    // The alarm switch is set only when the device reports the alertMode
                    // capability, and its value comes from the stored tow setting.
                    alertCenterView.setAlarmMode(userSettings.isTowNotificationEnabled(selectedContainer!!.id))
                }
                continuation.resume(true)
            },
            {
                if (it is HttpException) {
                    // A 403 is treated as non-fatal and lets loading continue; any other HTTP
                    // error calls showErrorAndExit.
                    if (it.code() != 403) {
                        alertCenterView.showErrorAndExit()
                    } else {
                        continuation.resume(true)
                    }
                }else{
                    continuation.resume(true)
                }
            }
        )
    }




    override fun setVibrationsAlertCenter(active: Boolean, switch: Switch) {

        // The switch stays unclickable until either callback runs, which blocks a second request
        // while one is pending.
        switch.isClickable=false

        ApiUtil.subscribe(
            messagingApi.setMovementAlertMode(prefs.getString("token", ""), prefs.getString("fcmToken", ""), "c-" + selectedContainer!!.id, MovementAlerPatchBody(active)),
            {
                userSettings.setMovementNotificationEnabled(selectedContainer!!.id, active)
                switch.isClickable = true
            },
            {

                // On failure the opposite value is stored, and refreshVibratonsAlerts redraws the
                // switch from it, so the UI shows the previous state.
                userSettings.setMovementNotificationEnabled(selectedContainer!!.id, !active)
                refreshVibratonsAlerts()
                switch.isClickable = true
            }
        )
    }

    override fun geofenceEdited(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            alertCenterView.geofencesUpdated()

        }
    }

    override fun setGeofenceEnabled(enabled: Boolean, geofence: Geofence, sw: Switch) {
        // The switch is locked through the view until the update succeeds or fails.
        alertCenterView.changeGeofenceSwitch(sw, false)

        var body = GeofenceBody(enabled, geofence)
        ApiUtil.subscribe(
            containerApi.updateGeofence(prefs.getString("token",""), selectedContainer!!.id, geofence.properties!!.geofenceId, body),

            {
                Log.d("GEOFENCE_ACTIVE_CHANGED", "Geofence active status updated")
                geofence.properties!!.active = enabled
                alertCenterView.changeGeofenceSwitch(sw, true)
            },

            {
                Log.d("GEOFENCE_ACTIVE_ERROR", "Error updating active status of geofence")
                // On error both the in-memory model and the switch are set back to the value they
                // had before the toggle.
                geofence.properties!!.active = !enabled
                sw.isChecked = !enabled
                alertCenterView.changeGeofenceSwitch(sw, true)
                alertCenterView.showErrorToast()
            }
        )
    }

    override fun geofenceCreated(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {

            // Walking the tags in reverse and moving each match to index 0 leaves them at the
            // front in TAGS order. Example: with TAGS [A, B], B is moved first and then A, giving
            // [A, B, …].
            for (tag in AlertCenterActivity.TAGS.reversed()) {
                // Only initialized geofences are moved, so uninitialized placeholders keep their
                // place.
                var g = AlertCenterActivity.geofences.firstOrNull { it.isInitialized() && it.properties!!.tag.equals(tag) }
                if (g != null) {
                    AlertCenterActivity.geofences.remove(g)
                    AlertCenterActivity.geofences.add(0, g)
                }
            }
            alertCenterView.geofenceCreated()
        }
    }

    override fun setAlertModeChanged(checked: Boolean, switch: Switch) {
        switch.isClickable = false
        ApiUtil.subscribe(
            messagingApi.setTowAlertMode(prefs.getString("token", ""), prefs.getString("fcmToken", ""), "c-" + selectedContainer!!.id, TowAlerPatchBody(checked)),
            {
                userSettings.setTowNotificationEnabled(selectedContainer!!.id, checked)
                switch.isClickable = true
            },
            {
                // The opposite value is stored on failure, and refreshAlarmMode then redraws the
                // switch from UserSettings.
                userSettings.setTowNotificationEnabled(selectedContainer!!.id, !checked)
                refreshAlarmMode()
                switch.isClickable = true
            }
        )
    }

    override fun refreshAlarmMode() {
        alertCenterView.setAlarmMode(userSettings.isTowNotificationEnabled(selectedContainer!!.id))
    }

    override fun refreshVibratonsAlerts() {
        alertCenterView.setVibrationAlertCenter(userSettings.isMovementNotificationEnabled(selectedContainer!!.id))
    }

    override fun setSound(selectedIndex: Int) {
        var soundPath : String = getSelectedSoundPath(selectedIndex)
        ApiUtil.subscribe(
            messagingApi.setNotificationsSound(prefs.getString("token",""), prefs.getString("fcmToken", ""), "c-" + selectedContainer!!.id, SoundPatchBody(soundPath)),
            {
                // The tone is saved locally only after the server has accepted it; on failure the
                // view gets null instead of an index.
                prefs.edit().putString("notificationTone",soundPath).apply()
                alertCenterView.soundSetted(selectedIndex)
            },
            {
                alertCenterView.soundSetted(null)
            }
        )
    }

    fun getSelectedSoundPath(index: Int) : String{
        val res = mApplication.resources
        val soundUri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    res.getResourcePackageName(R.raw.builder) + '/' +
                    res.getResourceTypeName(R.raw.builder) + '/')

        when(index) {
            1 -> {
                return soundUri.toString() +  res.getResourceEntryName(R.raw.lime)
            }
            2 -> {
                return soundUri.toString() +  res.getResourceEntryName(R.raw.plaster)
            }
            3 -> {
                return soundUri.toString() +  res.getResourceEntryName(R.raw.spice)
            }
            4 -> {
                return soundUri.toString() +  res.getResourceEntryName(R.raw.builder)
            }
        }
        // Index 0, or any index outside 1..4, falls through to the system default notification
        // sound URI.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
    }


    /**
     * This is lateinit, so setView must be called before loadData or any callback touches the
     * view; otherwise access throws UninitializedPropertyAccessException.
     */
    private lateinit var alertCenterView: AlertCenterContract.View


}
