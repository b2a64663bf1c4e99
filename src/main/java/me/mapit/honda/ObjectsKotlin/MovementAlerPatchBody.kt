/*
 * Request body that carries one non-null movement alert flag.
 */
package me.mapit.honda.ObjectsKotlin

data class MovementAlerPatchBody(
        var movementAlert: Boolean
)
