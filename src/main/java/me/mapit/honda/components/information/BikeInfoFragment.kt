/*
 * Shows the selected container's VIN, plate and model, and sets the toolbar title through the host
 * listener. In the "connect" build flavour, each row also shows an arrow and becomes clickable,
 * and a click tells the host which field was chosen through onOptionSelected. In other flavours
 * the rows only display text. A Firebase event is logged each time the screen loads.
 */
package me.mapit.honda.components.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import me.mapit.honda.BuildConfig
import me.mapit.honda.R
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.util.ActivityHelper

class BikeInfoFragment : BaseInfoFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_bike_info, container, false)
    }

    override fun loadFragment() {
        super.loadFragment()

        mCallback!!.setToolbarTitle(getString(R.string.title_bike))

        // getDetail is called once, and its vin, plate and model fill the three text views below.
        var detail                  = container.getDetail()

        requireView().findViewById<TextView>(R.id.serial_tv).text = detail.vin

        requireView().findViewById<TextView>(R.id.plate_tv).text = detail.plate

        requireView().findViewById<TextView>(R.id.model_tv).text = detail.model

        // FLAVOR is fixed when the app is built, so within one build this branch is either always
        // taken or never taken.
        if(BuildConfig.FLAVOR == "connect")
        {
            requireView().findViewById<ImageView>(R.id.serial_arrow).visibility = View.VISIBLE

            requireView().findViewById<View>(R.id.serial_section).setOnClickListener {

                mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.VIN)
            }

            requireView().findViewById<ImageView>(R.id.plate_arrow).visibility = View.VISIBLE

            requireView().findViewById<View>(R.id.plate_section).setOnClickListener {

                mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.PLATE)
            }

            requireView().findViewById<ImageView>(R.id.model_arrow).visibility = View.VISIBLE

            requireView().findViewById<View>(R.id.model_section).setOnClickListener {

                mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.MODEL)
            }
        }

        // Logged on every start, since loadFragment runs from onStart.
        ActivityHelper.sendFirebaseEvent(context!!, "SHOW_CONTAINER_INFO")
    }
}
