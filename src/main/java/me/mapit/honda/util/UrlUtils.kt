/*
 * Builds a relative URL from an already-encoded path plus the given query parameters. It always
 * appends the device language and isMobileApp=true.
 */
package me.mapit.honda.util

import android.net.Uri
import java.util.Locale

object UrlUtils {
    fun composeUrl(path: String, queryItems: Map<String, String> = mutableMapOf()): String {
        val url = Uri.Builder().encodedPath(path)

        for (param in queryItems) {
            url.appendQueryParameter(param.key, param.value)
        }

        val language = Locale.getDefault().language
        url.appendQueryParameter("language", language)
            .appendQueryParameter("isMobileApp", "true")

        // Restores encoded at-signs anywhere in the result. For example, "a%40b" becomes "a@b".
        return url.build().toString().replace("%40", "@")
    }
}
