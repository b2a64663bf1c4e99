/*
 * Holds a single non-null towAlert flag in a mutable data class.
 */
package me.mapit.honda.ObjectsKotlin

data class TowAlerPatchBody(
    var towAlert : Boolean
)
