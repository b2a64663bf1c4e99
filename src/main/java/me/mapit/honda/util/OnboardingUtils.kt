/*
 * Shows a one-time tap-target hint for an onboarding step, but only on Android O and later. Below
 * O nothing happens. After a two-second delay it checks whether the named onboarding was seen
 * before. If not, it shows a prompt on the target with the given texts. A press on or off the
 * target logs an analytics event named after the onboarding and records it as seen, so it will not
 * appear again.
 */
package me.mapit.honda.util

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import kotlin.jvm.JvmStatic
import me.mapit.honda.R
import me.mapit.honda.config.Config
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

object OnboardingUtils {
    @JvmStatic
    fun showOnboarding(activity: Activity, onboardingName: String, target: Int, primaryTextRes: Int, secondaryTextRes: Int) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one. The seen check runs after the delay, so a step marked seen in the
            // meantime is not shown.
            Handler().postDelayed({
                if (!Config.hasBeenSeenBefore(activity, onboardingName)) {
                    MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(target)
                        .setBackButtonDismissEnabled(true)
                        .setAnimationInterpolator(FastOutSlowInInterpolator())
                        .setBackgroundColour(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                        .setPrimaryText(primaryTextRes)
                        .setSecondaryText(secondaryTextRes)
                        .setPromptStateChangeListener { _, state ->
                            if (MaterialTapTargetPrompt.STATE_FOCAL_PRESSED == state || MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED == state) {
                                // Only a press on or off the target logs the event and marks it
                                // seen; other states leave it unseen, so it can show again.
                                val savepoint = Bundle()
                                // Keeps whether the press landed on or off the target in the
                                // logged event.
                                savepoint.putInt("state", state)
                                Config.getFBAnalytic(activity).logEvent(onboardingName, savepoint)
                                Config.markAsSeen(activity, onboardingName)
                            }
                        }
                        .show()
                }
            }, 2000)
        }
    }
}
