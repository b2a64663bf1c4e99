/*
 * Declares the alert center's View and Presenter, and the presenter receives the View through
 * setView. Several presenter methods take the Android Switch that was toggled. A matching View
 * call, changeGeofenceSwitch, takes a Switch and a status, so that the same widget can be set.
 */
package me.mapit.honda.contracts

import android.widget.Switch
import java.util.ArrayList

import me.mapit.honda.objects.Geofence

interface AlertCenterContract {

    interface View {

        fun geofencesLoaded(features: ArrayList<Geofence>)

        fun changeGeofenceSwitch(sw: Switch, status: Boolean)

        fun geofencesUpdated()

        fun geofenceCreated()

        fun setLoading(loader: Boolean)

        fun setAlarmMode(status: Boolean)

        fun setVibrationAlertCenter(status: Boolean)

        fun showErrorToast()

        fun showErrorAndExit()

        /**
         * soundPos is nullable, unlike the Int index that setSound takes.
         */
        fun soundSetted(soundPos: Int?)
    }

    interface Presenter {

        fun setView(view: View)

        fun loadData()

        fun refreshAlarmMode()

        fun refreshVibratonsAlerts()

        fun geofenceCreated(requestCode: Int)

        fun geofenceEdited(requestCode: Int)

        fun setGeofenceEnabled(checked: Boolean, geofence: Geofence, sw: Switch)

        fun setSound(selectedSoundIndex: Int)
        fun setAlertModeChanged(checked: Boolean, sw: Switch)
        fun setVibrationsAlertCenter(checked: Boolean, sw: Switch)
    }

}
