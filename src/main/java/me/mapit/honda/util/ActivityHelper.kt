package me.mapit.honda.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Patterns
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import me.mapit.honda.R

object ActivityHelper {

    /**
     * Logs the event with the given item id and content type, each left out when null.
     */
    fun sendFirebaseEvent(context: Context, event: String, itemId: String? = null, contentType: String? = null) {
        val bundle = Bundle()
        itemId?.let { bundle.putString(FirebaseAnalytics.Param.ITEM_ID, it) }
        contentType?.let { bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, it) }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }

    /**
     * Shows or hides the activity's loader view (R.id.loader); an activity without one is left as it is.
     */
    fun setLoading(isLoading: Boolean, activity: Activity) {
        activity.findViewById<View>(R.id.loader)?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * The switch's hint tells its state: its "on" text when checked, its "off" text otherwise.
     */
    fun setHint(sw: Switch, context: Context) {
        sw.hint = if (sw.isChecked) sw.textOn else sw.textOff
    }

    fun dpToPx(dp: Int, view: View): Int {
        return Math.round(dp * view.resources.displayMetrics.density)
    }

    /**
     * Opens the app's store page at uriPrefix + package name. Throws ActivityNotFoundException when
     * no app answers the intent.
     */
    fun launchMarketIntent(context: Context, uriPrefix: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriPrefix + context.packageName))
        context.startActivity(intent)
    }

    /**
     * Shows the text of textRes in textView, with its email addresses as mailto links carrying the
     * given subject.
     */
    fun addEmailLink(textRes: Int, subject: String, textView: TextView, context: Context) {
        val text = SpannableString(context.getString(textRes))
        val matcher = Patterns.EMAIL_ADDRESS.matcher(text)
        while (matcher.find()) {
            text.setSpan(URLSpan("mailto:" + matcher.group() + "?subject=" + Uri.encode(subject)),
                matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
