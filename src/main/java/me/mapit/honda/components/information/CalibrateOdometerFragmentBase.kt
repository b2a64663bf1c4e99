/*
 * Lets the user edit the container's odometer value and submit it to the host activity as a
 * CALIBRATE update. loadFragment fills the field from container.odometer and wires the button.
 * onStop hides the keyboard for that field when the screen goes away.
 */
package me.mapit.honda.components.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import me.mapit.honda.R
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.util.ActivityHelper

class CalibrateOdometerFragmentBase : BaseInfoFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_calibrate_odometer, container, false)
    }

    override fun loadFragment() {
        super.loadFragment()

        mCallback!!.setToolbarTitle(getString(R.string.infodev_update_odometer_toolbar))

        requireView().findViewById<EditText>(R.id.device_info_calibrate_et).setText(container.odometer)

        requireView().findViewById<Button>(R.id.device_info_calibrate_button).setOnClickListener {

            // Making the button unclickable on the first press keeps repeated taps from sending
            // more than one update.
            it.isClickable = false

            // The field's text is passed exactly as typed, with no parsing or checks in this
            // fragment.
            mCallback!!.update(requireView().findViewById<EditText>(R.id.device_info_calibrate_et).text.toString(), InformationActivity.Companion.InformationActions.CALIBRATE)
        }

        ActivityHelper.sendFirebaseEvent(context!!, "SHOW_CALIBRATE_ODOMETER")
    }

    override fun onStop() {
        super.onStop()

        hideKeyboard(requireView().findViewById<EditText>(R.id.device_info_calibrate_et))
    }
}
