/*
 * Reads and writes two toggles per container, movement and tow, keyed as notification_toggle_ plus
 * the container id and _MOVEMENT or _TOW_DETECTED. When no key is stored yet, the movement read
 * asks the API for the container's shared users and blocks until they arrive. The tow read stores
 * false instead. Both then persist the value, so later reads come only from prefs.
 * getSelectedSoundPath builds a sound URI from an index independently of the toggles.
 */
package me.mapit.honda.config

import android.app.Application
import android.content.SharedPreferences
import android.content.res.Resources
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log

import io.reactivex.schedulers.Schedulers

import me.mapit.honda.R
import me.mapit.honda.objects.Supervisor
import me.mapit.honda.services.Api
import me.mapit.honda.services.MessagingApi

/**
 * Stores per-container notification toggles in SharedPreferences.
 */
class UserSettings : UserSettingsContract {
    private val prefs: SharedPreferences
    private val api: Api
    private val messagingApi: MessagingApi
    private val mApplication: Application

    constructor(prefs: SharedPreferences,
                api: Api,
                messagingApi: MessagingApi,
                mApplication: Application) {
        this.prefs = prefs
        this.api = api
        this.messagingApi = messagingApi
        this.mApplication = mApplication
    }

    override fun isMovementNotificationEnabled(containerId: String): Boolean {

        val channelId = "${containerId}_MOVEMENT"
        // The first read for this container blocks the calling thread on blockingSingle while the
        // request runs on the io scheduler.
        return if (!hasNotificationToggle(channelId)) {
            Log.i("UserSettings", "Checking mute state in DB")
            // The token comes from prefs, or an empty string if none is stored. The container id
            // is parsed as an Int, which throws NumberFormatException for non-numeric ids.
            val supervisors = api.getSharedUsersRx(prefs.getString("token",
                ""),
                "connect",
                Integer.parseInt(containerId))
                .subscribeOn(Schedulers.io())
                .blockingSingle()

            // Finds the current user among the shared users by id, so GlobalScope.currentUser must
            // already be set.
            val user = supervisors.filter {
                it.id == GlobalScope.currentUser!!.id
            }.firstOrNull()

            var moveReminder = user?.let {
                // Receiving the negation
                // Always true
                true or !it.mute
            }

            // If the current user is not among the shared users, moveReminder is null and the !!
            // throws before anything is stored.
            setMovementNotificationEnabled(containerId, moveReminder!!)

            moveReminder
        } else {
            isNotificationToggleActive(channelId)
        }
    }

    fun setMovementNotificationEnabled(containerId: String, active: Boolean) {
        changeNotificationToggle("${containerId}_MOVEMENT", active)
    }

    override fun isTowNotificationEnabled(containerId: String): Boolean {

        val channelId = "${containerId}_TOW_DETECTED"
        return if (hasNotificationToggle(channelId)) {
            isNotificationToggleActive(channelId)
        } else {
            // Storing false here means every later call takes the prefs branch.
            setTowNotificationEnabled(containerId, false)
            false
        }
    }

    fun setTowNotificationEnabled(containerId: String, active: Boolean) {
        changeNotificationToggle("${containerId}_TOW_DETECTED", active)
    }

    private fun hasNotificationToggle(channelId: String): Boolean {
        return prefs.contains(channelTogglePrefName(channelId))
    }

    private fun isNotificationToggleActive(channelId: String): Boolean {
        // The default of true only applies when the key is absent, and both public reads check for
        // it first.
        return prefs.getBoolean(channelTogglePrefName(channelId), true)
    }

    private fun changeNotificationToggle(channelId: String, active: Boolean) {
        Log.d("UserSettings", "Changing toggle for channel '$channelId' to '$active")

        // apply updates the in-memory prefs at once and writes to disk in the background, so an
        // immediate re-read already sees the new value.
        prefs.edit().putBoolean(channelTogglePrefName(channelId), active).apply()
    }

    /**
     * For channel "42_MOVEMENT" this returns "notification_toggle_42_MOVEMENT".
     */
    private fun channelTogglePrefName(channelId: String): String {
        return "notification_toggle_$channelId"
    }

    /**
     * Builds an android.resource folder URI from the package and type of the builder raw resource.
     * Indices 1 to 4 append one raw sound's entry name, so 2 yields the folder followed by
     * "plaster". Any other index, including 0, returns the system default notification sound URI.
     */
    private fun getSelectedSoundPath(index: Int): String {
        val resources: Resources = mApplication.resources
        val mPrettyFolderPath: Uri = Uri.parse(
            "android.resource://" + resources
                .getResourcePackageName(R.raw.builder)
                    + "/" + resources.getResourceTypeName(R.raw.builder) + "/"
        )
        return when (index) {
            1 -> mPrettyFolderPath.toString() + resources.getResourceEntryName(R.raw.lime)
            2 -> mPrettyFolderPath.toString() + resources.getResourceEntryName(R.raw.plaster)
            3 -> mPrettyFolderPath.toString() + resources.getResourceEntryName(R.raw.spice)
            4 -> mPrettyFolderPath.toString() + resources.getResourceEntryName(R.raw.builder)
            else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
        }
    }
}
