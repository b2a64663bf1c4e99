/*
 * Read-only plain class, not a data class, so equality compares references rather than fields.
 */
package me.mapit.honda.ObjectsKotlin

class SupervisorSource(val type:String,
                       val last4: String,
                       val id: String ,
                       val default: Boolean)
