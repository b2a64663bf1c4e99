/*
 * Declares the two per-container notification toggle reads that UserSettings implements.
 */
package me.mapit.honda.config

interface UserSettingsContract {
    fun isMovementNotificationEnabled(containerId: String): Boolean

    fun isTowNotificationEnabled(containerId: String): Boolean
}
