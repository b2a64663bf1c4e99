/*
 * Holds app-wide integer constants: a result code and the API token version.
 */
package me.mapit.honda.config

class Constants {
    companion object {
        const val RESULT_NO_CONTAINER = 999
        const val API_TOKEN_VERSION = 2
    }
}
