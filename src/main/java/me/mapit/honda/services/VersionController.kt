/*
 * Decides whether the user must update by comparing a minimum version, fetched remotely or reused
 * from preferences, against a fixed version string, and shows an update dialog when the minimum is
 * higher. fetchUpdateAvailable must run first, because it sets the context that the fetch callback
 * and the dialog use later. That context must be an Activity. The preferences
 * "last_update_check_date" and "min_version" let a second call on the same day skip the network
 * fetch.
 */
package me.mapit.honda.services

import android.app.Activity
import android.content.Context
import com.g00fy2.versioncompare.Version
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Calendar
import java.util.Date
import me.mapit.honda.App
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.objects.AppVersionsConfiguration
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.ApiUtil
import me.mapit.honda.util.Dialogs

class VersionController(private val versionsApi: VersionsApi) {
    private lateinit var context: Context

    fun fetchUpdateAvailable(context: Context) {
        this.context = context
        val now = Calendar.getInstance().time
        val lastCheckDate = Config.getPreferences(context, "last_update_check_date")
        val minVersionValue = Config.getPreferences(context, "min_version")

        // Already checked today: reuse the stored minimum version instead of fetching it again
        if (lastCheckDate != "" && !minVersionValue.isNullOrEmpty()) {
            // The stored value is the check's time in milliseconds, written by now.time below.
            if (sameDay(now, Date(lastCheckDate.toLong()))) {
                showUpdateDialog(Version(minVersionValue))
                return
            }
        }

        // The date is saved before the fetch, so a failed fetch still counts as today's check. A
        // same-day repeat then refetches only if no min_version was ever stored.
        Config.savePreferences(context, "last_update_check_date", now.time.toString())
        fetchUpdateAvailableFromS3()
    }

    /**
     * Compares day of month, month and year read in the default time zone. For example, 23:59 and
     * 00:01 on the next day count as different days.
     */
    fun sameDay(date1: Date, date2: Date) =
        date1.date == date2.date && date1.month == date2.month && date1.year == date2.year

    fun fetchUpdateAvailableFromS3() {
        ApiUtil.subscribe(
            versionsApi.minVersion,
            { config: AppVersionsConfiguration ->
                val minVersion = config.minVersion

                // A null minVersion keeps the old stored value and shows nothing.
                if (minVersion != null) {
                    // Stored so that later calls on the same day can reuse it without fetching.
                    Config.savePreferences(context, "min_version", minVersion)
                    showUpdateDialog(Version(minVersion))
                }
            },
            { e: Throwable ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        )
    }

    /**
     * For example, a minimum of "5.0.0" compares above the fixed string, so the dialog shows. The
     * identical string gives 0, so it does not.
     */
    fun isVersionOutdated(minVersion: Version) =
        minVersion.compareTo(Version("4.11.0-connect")) > 0

    fun showUpdateDialog(minVersion: Version) {

        // The cast throws ClassCastException if fetchUpdateAvailable was given a non-Activity
        // context.
        if (isVersionOutdated(minVersion)) {
            (context as Activity).runOnUiThread {
                val appContext = App.applicationContext()
                Dialogs.showUpdateDialog(
                    context, appContext.resources.getDrawable(R.drawable.update_app_imagen),
                    appContext.resources.getString(R.string.update_title),
                    appContext.resources.getString(R.string.update_text),
                    appContext.resources.getString(R.string.update_action),
                    {
                        // If the market-scheme launch throws, the web store URL is tried instead.
                        try {
                            ActivityHelper.launchMarketIntent(context, "market://details?id=")
                        } catch (e: Exception) {
                            ActivityHelper.launchMarketIntent(context, "https://play.google.com/store/apps/details?id=")
                        }
                    })
            }
        }
    }
}
