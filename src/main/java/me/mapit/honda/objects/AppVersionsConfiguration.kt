/*
 * Configuration holding a nullable minVersion string that callers must handle when missing.
 */
package me.mapit.honda.objects

data class AppVersionsConfiguration(
        val minVersion: String?
)
