/*
 * Shows the alert settings screen for the selected container: a geofence list, movement and tow
 * alert switches, and a notification sound section. Data and changes go through the injected
 * AlertCenterPresenter, which reports back through the AlertCenterContract.View overrides here.
 * Call order matters: onCreate injects the presenter, calls setView, then runs initViews, which
 * ends with loadData. Each alert switch first checks that the container's notification channel is
 * enabled. If it is not, the user is sent to the system channel settings with a request code, and
 * onActivityResult asks the presenter to refresh the matching switch.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.content.res.Resources
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import java.lang.ref.WeakReference

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.R
import me.mapit.honda.Presenters.AlertCenterPresenter
import me.mapit.honda.adapters.GeofenceListAdapter
import me.mapit.honda.config.Config
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.AlertCenterContract
import me.mapit.honda.objects.Geofence
import me.mapit.honda.services.NotificationChannelHelper
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.Dialogs
import me.mapit.honda.util.ExpandableHeightListView

/**
 * Acts as the passive view; the presenter decides what to show and calls back through the contract
 * methods.
 */
class AlertCenterActivity : AppCompatActivity(), AlertCenterContract.View {

    /**
     * Created in geofencesLoaded and replaced in geofenceCreated; geofencesUpdated dereferences it
     * with !!, so it must not be called before a load.
     */
    private var geofenceListAdapter: GeofenceListAdapter? = null

    @Inject
    lateinit var alertsPresenter: AlertCenterPresenter
    /**
     * Holds raw resource URIs in the same order as soundsNames minus its leading default entry;
     * assigned only in the pre-API-26 branch of initViews.
     */
    private lateinit var sounds: ArrayList<String>
    /**
     * Display names for the in-app picker; like sounds, it is only assigned below API 26, so
     * reading it on newer versions throws UninitializedPropertyAccessException.
     */
    private lateinit var soundsNames: ArrayList<String>


    companion object {

        // Lives in the companion, so it is shared by every instance and outlives any one activity;
        // nothing in this class assigns it.
        lateinit var geofences: ArrayList<Geofence>
        // Parallel to TAGS_NAMES by index, e.g. index 1 pairs "WORK" with R.string.geofence_work.
        val TAGS = arrayOf(
            "HOME",
            "WORK",
            "OTHER"
        )

        val TAGS_NAMES = arrayOf(
            R.string.geofence_home,
            R.string.geofence_work,
            R.string.geofence_other
        )

        // Request codes let onActivityResult tell results apart: 3 and 4 come back from geofence
        // screens, 5 and 6 from the system channel settings opened here.
        const val NEW_GEOFENCE_REQUEST_CODE = 3
        const val EDIT_GEOFENCE_REQUEST_CODE = 4
        const val TOW_NOTIFICATIONS = 5
        const val MOVEMENT_NOTIFICATIONS = 6
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_alert_center)
        (application as App).component.inject(this)

        // Leaves at once when no user is set; the return skips presenter setup, so no data is
        // requested.
        if (GlobalScope.currentUser == null) {
            this.onBackPressed()
            return
        }
        ActivityHelper.sendFirebaseEvent(
            applicationContext, "OPEN_ACTIVITY_ALERTS", Config.selectedContainerId,
            "OPEN_ACTIVITY"
        )
        // Hides the main layout until the presenter reports loading is over.
        setLoading(true)

        // Must run before initViews, because initViews ends with loadData and the presenter's
        // callbacks need a view.
        alertsPresenter.setView(this)

        initViews(intent)
    }

    private fun initViews(intent: Intent) {

        // Throws if no container is selected; the same !! assumption recurs in the channel checks
        // below.
        findViewById<TextView>(R.id.toolbar_title).text = getString(
            R.string.alerts_toolbar_title,
            GlobalScope.selectedContainer!!.safeGetName()
        )

        this.findViewById<View>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.btn_back)
            .visibility = View.VISIBLE
        this.findViewById<View>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.btn_back)
            .setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.badge_vibration_alerts_switch).setOnClickListener {
            // With MOVEMENT_NOTIFICATIONS, returning from settings refreshes the movement
            // switch in onActivityResult.
            notificationsDialog("MOVEMENT", MOVEMENT_NOTIFICATIONS)
        }

        findViewById<ImageView>(R.id.badge_alarm_alerts_switch).setOnClickListener {
            // TOW_NOTIFICATIONS refreshes alarm mode on return.
            notificationsDialog("TOW_DETECTED", TOW_NOTIFICATIONS)
        }

        findViewById<TextView>(R.id.title_vibration_alerts_switch).setOnClickListener {
            startActivityNotificationChannel(
                "MOVEMENT", MOVEMENT_NOTIFICATIONS
            )
        }

        findViewById<TextView>(R.id.title_alarm_alerts_switch).setOnClickListener {
            startActivityNotificationChannel(
                "TOW_DETECTED", TOW_NOTIFICATIONS
            )
        }

        findViewById<ImageView>(R.id.ic_geofence_info).setOnClickListener{
            var title = getString(R.string.geofence_info_dialog_title)
            var description = getString(R.string.geofence_info_dialog_description)
            Dialogs.showGifDialog(title, description, this, R.drawable.zonas_popup)
        }

        // From API 26 sounds belong to notification channels, so this section only opens the
        // system settings instead of picking a tone in-app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            findViewById<TextView>(R.id.title_sound_section).text = getString(R.string.title_sound_v2)
            findViewById<TextView>(R.id.desc_sound_section).text = getString(R.string.sound_description_v2)
            findViewById<TextView>(R.id.title_sound_lbl).text = getString(R.string.advanced_configuration)

            findViewById<View>(R.id.section_sound)
                .setOnClickListener {
                    ActivityHelper.sendFirebaseEvent(
                        applicationContext, "OPEN_APP_NOTIFICATION_SETTINGS",
                        Config.selectedContainerId, "OPEN_ACTIVITY"
                    )

                    val intent = Intent()
                    // For this manufacturer the intent targets the channel screen for
                    // "MAPIT_CHANNELS"; elsewhere it opens the app-wide notification settings.
                    if (Build.MANUFACTURER == "HUAWEI") {
                        intent.action = "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.CHANNEL_ID", "MAPIT_CHANNELS")
                    } else {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    }
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    startActivity(intent)
                }
        } else {
            soundsNames = arrayListOf<String>(
                resources.getString(R.string.DASHBOARD_SOUND_DEFAULT),
                "Lime",
                "Plaster",
                "Spice",
                "Builder"
            )

            val res: Resources = this.applicationContext.resources
            var uri =
                Uri.parse("android.resource://" + res.getResourcePackageName(R.raw.builder) + "/" + res.getResourceTypeName(
                    R.raw.builder
                ) + "/")

            sounds = arrayListOf(
                uri.toString() + res.getResourceEntryName(R.raw.lime),
                uri.toString() + res.getResourceEntryName(R.raw.plaster),
                uri.toString() + res.getResourceEntryName(R.raw.spice),
                uri.toString() + res.getResourceEntryName(R.raw.builder)
            )

            // soundsNames has the default entry first, so sound indices are shifted by one
            findViewById<TextView>(R.id.sound_hint)
                .setText(
                    soundsNames[sounds.indexOf(
                        Config.getPreferences(
                            this,
                            "notificationTone"
                        )
                    ) + 1]
                )

            findViewById<View>(R.id.section_sound)
                .setOnClickListener {

                    ActivityHelper.sendFirebaseEvent(
                        applicationContext, "OPEN_APP_NOTIFICATION_SETTINGS",
                        Config.selectedContainerId, "OPEN_ACTIVITY"
                    )
                    // Dialog position of the stored tone: a stored lime URI gives 0 + 1 = 1
                    // ("Lime"), and a value not in sounds gives -1 + 1 = 0, the default entry.
                    var atual =
                        sounds.indexOf(Config.getPreferences(this, "notificationTone")) + 1
                    MaterialDialog.Builder(this)
                        .title(resources.getString(R.string.DASHBOARD_SOUND_TITLE))
                        .items(soundsNames)
                        .showListener { dialogInterface ->
                            val bt = (dialogInterface as MaterialDialog).getActionButton(
                                DialogAction.POSITIVE
                            )
                            // Save starts disabled, so it only becomes usable after the user taps
                            // an entry.
                            bt.setEnabled(false)
                        }
                        .cancelable(true)
                        .alwaysCallSingleChoiceCallback()
                        .itemsCallbackSingleChoice(atual) { dialog, _, _, _ ->
                            Log.d(
                                "Sound",
                                "Selected sound is" + Uri.parse(
                                    alertsPresenter.getSelectedSoundPath(dialog.selectedIndex)
                                )
                            )
                            // Enables Save now that an entry has been chosen.
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true)
                            var ringTone = RingtoneManager.getRingtone(
                                this,
                                Uri.parse(alertsPresenter.getSelectedSoundPath(dialog.selectedIndex))
                            )
                            ringTone.play()

                            true
                        }
                        .positiveText(resources.getString(R.string.DASHBOARD_SOUND_SAVE))
                        .negativeText(resources.getString(R.string.DASHBOARD_SOUND_CANCEL))
                        .onPositive { dialog, _ ->
                            findViewById<View>(R.id.section_sound).isClickable = false
                            // The section was just made unclickable so a second dialog cannot open
                            // while the save runs; soundSetted makes it clickable again.
                            alertsPresenter.setSound(dialog.selectedIndex)
                        }
                        .show()

                }

        }

        alertsPresenter.loadData()
    }

    /**
     * Called by the presenter once a sound is stored; a null index re-enables the section but
     * leaves the hint text unchanged.
     */
    override fun soundSetted(selectedSoundIndex: Int?) {
        findViewById<View>(R.id.section_sound).isClickable = true
        selectedSoundIndex?.let {
            findViewById<TextView>(R.id.sound_hint)
                .setText(soundsNames[selectedSoundIndex])
        }
    }

    override fun setLoading(isLoading: Boolean) {
        // Wrapped in runOnUiThread so the presenter can call it from any thread.
        runOnUiThread {
            findViewById<ConstraintLayout>(R.id.main_layout).visibility =
                if (isLoading) View.GONE else View.VISIBLE
            ActivityHelper.setLoading(isLoading, this)
        }
    }

    override fun geofencesLoaded(features: ArrayList<Geofence>) {
        // Attaches a fresh adapter built from the activity; later updates go through
        // geofencesUpdated on this same instance.
        geofenceListAdapter = GeofenceListAdapter(this)
        findViewById<ExpandableHeightListView>(R.id.lv_geofence).adapter = geofenceListAdapter
        findViewById<ExpandableHeightListView>(R.id.lv_geofence).setExpanded(true)
    }

    override fun changeGeofenceSwitch(sw: Switch, clickable: Boolean) {
        ActivityHelper.setHint(sw, this)
        sw.isClickable = clickable
    }

    override fun showErrorToast() {
        Toast.makeText(this, R.string.default_error_toast, Toast.LENGTH_LONG).show()
    }

    override fun geofencesUpdated() {
        // Only refreshes the existing adapter, so it depends on geofencesLoaded having run.
        geofenceListAdapter!!.notifyDataSetChanged()
    }

    override fun geofenceCreated() {
        // Clears the old adapter and attaches a new one, so the list is rebuilt rather than merely
        // notified.
        findViewById<ExpandableHeightListView>(R.id.lv_geofence).adapter = null
        geofenceListAdapter = GeofenceListAdapter(this)
        findViewById<ExpandableHeightListView>(R.id.lv_geofence).adapter = geofenceListAdapter
    }

    override fun setVibrationAlertCenter(active: Boolean) {

        // Clearing the listener first means the isChecked assignments below do not trigger the
        // previous listener and send a change to the presenter.
        findViewById<Switch>(R.id.sw_vibration_alerts).setOnCheckedChangeListener { _, _ ->
            // do nothing
        }

        var nHelper = NotificationChannelHelper(this)

        // Channel ids are the container id plus a suffix, e.g. container "42" checks
        // "42_MOVEMENT".
        if (!nHelper.nChannelIsEnabled(GlobalScope.selectedContainer!!.id + "_MOVEMENT")) {
            findViewById<Switch>(R.id.sw_vibration_alerts).isChecked = false
            // The badge appears only when the alert is on but its channel is off, pointing the
            // user to the conflict.
            findViewById<ImageView>(R.id.badge_vibration_alerts_switch).visibility = if (active) View.VISIBLE else View.GONE

            // While the channel is off, any toggle snaps back to off and opens the dialog that
            // leads to channel settings.
            findViewById<Switch>(R.id.sw_vibration_alerts).setOnCheckedChangeListener { buttonView, _ ->
                buttonView.isChecked = false
                notificationsDialog("MOVEMENT", MOVEMENT_NOTIFICATIONS)
            }
        } else {
            findViewById<Switch>(R.id.sw_vibration_alerts).isChecked = active
            findViewById<ImageView>(R.id.badge_vibration_alerts_switch).visibility = View.GONE
            // With the channel on, toggles go to the presenter with the switch itself, so it can
            // later set the hint and clickability through changeGeofenceSwitch.
            findViewById<Switch>(R.id.sw_vibration_alerts).setOnCheckedChangeListener { button, isChecked ->
                ActivityHelper.setHint(findViewById<Switch>(R.id.sw_vibration_alerts), this)
                alertsPresenter.setVibrationsAlertCenter(isChecked, button as Switch)
            }
        }
        ActivityHelper.setHint(findViewById<Switch>(R.id.sw_vibration_alerts), this)
    }

    override fun setAlarmMode(alertMode: Boolean): Unit {

        // The alarm section only becomes visible once the presenter calls this.
        findViewById<ConstraintLayout>(R.id.alarm_section).visibility = View.VISIBLE
        // Same as for the movement switch: an empty listener keeps the programmatic isChecked
        // changes below from reaching the presenter.
        findViewById<Switch>(R.id.sw_alarm_alerts).setOnCheckedChangeListener{ _, _ -> }

        var nHelper = NotificationChannelHelper(this)

        // Same check as for movement, using the "_TOW_DETECTED" suffix.
        if (!nHelper.nChannelIsEnabled(GlobalScope.selectedContainer!!.id + "_TOW_DETECTED")) {
            findViewById<Switch>(R.id.sw_alarm_alerts).isChecked = false
            findViewById<ImageView>(R.id.badge_alarm_alerts_switch).visibility = if (alertMode) View.VISIBLE else View.GONE

            findViewById<Switch>(R.id.sw_alarm_alerts).setOnCheckedChangeListener { buttonView, _ ->
                buttonView.isChecked = false
                notificationsDialog("TOW_DETECTED", TOW_NOTIFICATIONS)
            }
        } else {
            findViewById<ImageView>(R.id.badge_alarm_alerts_switch).visibility = View.GONE
            findViewById<Switch>(R.id.sw_alarm_alerts).isChecked = alertMode
            findViewById<Switch>(R.id.sw_alarm_alerts).setOnCheckedChangeListener{ button, isChecked ->
                val button = (button as Switch)
                alertsPresenter.setAlertModeChanged(isChecked, button)
                ActivityHelper.setHint(button, this)
            }
        }

        ActivityHelper.setHint(findViewById<Switch>(R.id.sw_alarm_alerts), this)
    }

    private fun startActivityNotificationChannel(channel: String, requestCode: Int) {

        // Below API 26 there are no channels, so the call does nothing and no result comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var nHelper = NotificationChannelHelper(this)
            startActivityForResult(
                nHelper.notificationChannelIntent(
                    GlobalScope.selectedContainer!!.id,
                    channel
                ), requestCode
            )
        }
    }

    private fun notificationsDialog(channel: String, requestCode: Int) {

        var drawable = ContextCompat.getDrawable(this, R.drawable.notificaciones_off)
        var title = getString(R.string.notificationsDialogConflictTitle)
        var text = getString(R.string.notificationsDialogConflictText)
        var button = getString(R.string.notificationsDialogConflictButton)

        // The dialog's button opens the channel settings with the given request code and then
        // dismisses the dialog.
        Dialogs.showCallToActionDialog(this, drawable, title, text, button, {
            startActivityNotificationChannel(channel, requestCode)
            it.dismiss()
        })
    }

    override fun showErrorAndExit() {

        // Stops the loading state, then shows a dialog whose OK closes the screen.
        runOnUiThread {
            ActivityHelper.setLoading(false, this)
            ActivityHelper.sendFirebaseEvent(this, "show_alertcenter_error_popup", null, "pop_up")
            MaterialDialog.Builder(this)
                .content(resources.getString(R.string.api_device_error))
                .positiveText(resources.getString(R.string.SHOP_DIALOG_OK))
                .onPositive { _, _ ->
                    this.finish()
                }
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        WeakReference(this).get() ?: return

        // Geofence codes pass the result code on to the presenter; the channel codes ignore it and
        // reload the switch, since the user may have changed the channel either way. Other codes
        // are ignored.
        when (requestCode) {
            NEW_GEOFENCE_REQUEST_CODE -> {
                alertsPresenter.geofenceCreated(resultCode)
            }
            EDIT_GEOFENCE_REQUEST_CODE -> {
                alertsPresenter.geofenceEdited(resultCode)
            }
            TOW_NOTIFICATIONS -> {
                alertsPresenter.refreshAlarmMode()
            }
            MOVEMENT_NOTIFICATIONS -> {
                alertsPresenter.refreshVibratonsAlerts()
            }
        }
    }
}
