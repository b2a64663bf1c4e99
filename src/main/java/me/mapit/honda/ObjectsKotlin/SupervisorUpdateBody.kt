/*
 * Wraps one mutable detail string in a data class with value-based equality.
 */
package me.mapit.honda.ObjectsKotlin

data class SupervisorUpdateBody(var detail: String)
