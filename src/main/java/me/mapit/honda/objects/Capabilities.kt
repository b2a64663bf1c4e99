/*
 * Device capability flags; only alertMode exists, and it is mutable.
 */
package me.mapit.honda.objects

data class Capabilities(
    var alertMode: Boolean
)
