/*
 * Holds four yes/no flags, all false unless set, plus optional free text in other.
 */
package me.mapit.honda.objects

data class ServiceRequested(
    var service: Boolean = false,
    var tyres: Boolean = false,
    var paint: Boolean = false,
    var failure: Boolean = false,
    var other: String? = null
)
