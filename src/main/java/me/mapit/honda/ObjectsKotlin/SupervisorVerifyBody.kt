/*
 * Wraps one non-null, mutable email string in a data class with value equality.
 */
package me.mapit.honda.ObjectsKotlin

data class SupervisorVerifyBody(
    var email : String
)
