/*
 * Shows the dashboard consent dialog, built from the newsletter icon and consent strings, and
 * passes the user's choice back to the activity's conscentActions: true when the user accepts,
 * false when they decline.
 */
package me.mapit.honda.activity

import androidx.core.content.ContextCompat
import me.mapit.honda.R
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.Dialogs

class ConsentDialogRunnable(private val activity: DashboardActivity) : Runnable {

    override fun run() {
        val icon = ContextCompat.getDrawable(activity, R.drawable.newsletter_icon)
        val title = activity.getString(R.string.dashboard_user_consence_title)
        val body = activity.getString(R.string.dashboard_user_consence_desc)
        val btnLabel = activity.getString(R.string.dashboard_user_consence_btn)

        // Only the accept path sends the subscribed_to_comms analytics event; declining sends no
        // event.
        Dialogs.showCallToActionWithVerificationDialog(activity, icon, title, body, btnLabel, R.string.privacy_accept,
                { dialog -> activity.conscentActions(true, dialog)

                    // Track accept event
                    ActivityHelper.sendFirebaseEvent(activity, "subscribed_to_comms", null, null)},
                { dialog -> activity.conscentActions(false, dialog) })
    }
}
