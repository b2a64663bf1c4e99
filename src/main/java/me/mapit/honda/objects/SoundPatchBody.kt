/*
 * Wraps one nullable sound string in a read-only data class.
 */
package me.mapit.honda.objects

data class SoundPatchBody(
    val sound: String?
)
