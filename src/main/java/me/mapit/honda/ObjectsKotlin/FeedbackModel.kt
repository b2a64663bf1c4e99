/*
 * Feedback message whose fields are checked by formatOk before it is used.
 */
package me.mapit.honda.ObjectsKotlin

data class FeedbackModel(
        var source: String?,
        var email: String?,
        var subject: String?,
        var body: String?
) {

    /**
     * Email and subject fail only when they are present but blank, and null passes. Source and
     * body fail when null or blank. For example, a null email, "Hi", "app" and "text" gives true.
     */
    fun formatOk(): Boolean {
        if (email?.isBlank() == true)
            return false

        if (subject?.isBlank() == true)
            return false

        if (source.isNullOrBlank() || body.isNullOrBlank())
            return false

        return true
    }
}
