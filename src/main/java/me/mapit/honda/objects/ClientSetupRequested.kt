/*
 * Wraps one mutable client_secret string in a data class.
 */
package me.mapit.honda.objects

data class ClientSetupRequested(var client_secret: String)
