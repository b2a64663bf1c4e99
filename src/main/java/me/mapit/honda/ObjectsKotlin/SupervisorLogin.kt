/*
 * Groups email and password with an optional token and integer token version.
 */
package me.mapit.honda.ObjectsKotlin

data class SupervisorLogin(var email: String,
                           var password : String,
                           var token: String?,
                           var tokenVersion: Int)
