/*
 * Request body holding the login, app and detail strings for a new supervisor.
 */
package me.mapit.honda.ObjectsKotlin

data class CreateSupervisor(
        var login: String,
        var app: String,
        var detail: String
)
