package me.mapit.honda.ObjectsKotlin

/**
 * This model class is used for user preferences
 */
data class UserPreferences(
    var optInComms: Boolean?
)
