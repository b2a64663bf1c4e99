/*
 * Pairs nullable preferences with a nullable id, so either may be absent.
 */
package me.mapit.honda.ObjectsKotlin

data class SupervisorsResponse(
    var preferences : UserPreferences?,
    var id : String?
)
