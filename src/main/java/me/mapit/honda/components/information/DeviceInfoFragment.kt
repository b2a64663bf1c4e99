/*
 * Shows a device's battery level, firmware version, odometer and number, and passes taps back to
 * the inherited mCallback. loadFragment runs the base setup, fills the fields through loadInfo and
 * makes the odometer section open the calibrate option. Removing the device is offered only in the
 * connect build flavor, and only after a confirmation dialog, before mCallback.removeDevice is
 * called.
 */
package me.mapit.honda.components.information

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import me.mapit.honda.BuildConfig
import me.mapit.honda.R
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.objects.Container
import me.mapit.honda.util.ActivityHelper

class DeviceInfoFragment : BaseInfoFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_info, container, false)
    }


    override fun loadFragment() {
        super.loadFragment()
        // loadInfo writes into the inflated view through requireView, so it can only run once
        // onCreateView has returned a view.
        loadInfo(container)
        requireView().findViewById<View>(R.id.odometer_section).setOnClickListener { mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.CALIBRATE) }
        // The remove button is made visible only for the connect flavor; other flavors keep
        // whatever visibility the layout gives it.
        if (BuildConfig.FLAVOR == "connect") {
            requireView().findViewById<LinearLayout>(R.id.btn_remove_device).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    ActivityHelper.sendFirebaseEvent(context!!, "SHOW_REMOVE_DEVICE_DIALOG")
                    // Cancel just closes the dialog; only OK asks the callback to remove the
                    // device.
                    AlertDialog.Builder(context, R.style.AlertDialogStyle)
                        .setTitle(resources.getString(R.string.dialog_remove_device))
                        .setMessage(resources.getString(R.string.dialog_remove_device_desc))
                        .setNegativeButton(resources.getString(R.string.action_cancel), null)
                        .setPositiveButton(
                            android.R.string.ok
                        ) { _, _ -> mCallback!!.removeDevice() }
                        .create()
                        .show()
                }
            }
        }
        ActivityHelper.sendFirebaseEvent(context!!, "SHOW_DEVICE_INFO")
    }

    fun loadInfo(container: Container) {

        // First reading of the first battery entry, if any
        val battery = container.info.battery?.entries?.firstOrNull()?.value?.value?.entries?.firstOrNull()

        // A reading of 85 shows as "85%"; with no battery data at any level of the chain, the
        // field shows "-%" instead.
        if (battery != null) {
            requireView().findViewById<TextView>(R.id.battery_tv).text="${battery.value}%"
        } else {
            requireView().findViewById<TextView>(R.id.battery_tv).text="-%"
        }

        requireView().findViewById<TextView>(R.id.version_tv).text = container.info.version
        requireView().findViewById<TextView>(R.id.odometer_tv).text = "${container.odometer} km"
        requireView().findViewById<TextView>(R.id.number_tv).text = container.info.device

        mCallback!!.setToolbarTitle(getString(R.string.title_device))
    }
}
