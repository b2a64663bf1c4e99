/*
 * Groups email, password and code as three non-null, mutable strings, all needed to build it.
 */
package me.mapit.honda.ObjectsKotlin

data class UpdateSupervisorPassword(
    var email : String,
    var password : String,
    var code : String
)
