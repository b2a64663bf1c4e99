/*
 * Builds the top information screen with the device name, last-seen text and image, plus four
 * sections that each pass a different option to the host callback. loadFragment must assign
 * imageHelper before calling setImage, because setImage reads it. A tap on a section only reports
 * the choice; opening the matching screen is left to mCallback.
 */
package me.mapit.honda.components.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import me.mapit.honda.R
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.services.ImageHelper

class MainInfoFragment : BaseInfoFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_info_main, container, false)
    }


    override fun loadFragment() {
        super.loadFragment()
        // Assigned before setImage below, which uses imageHelper to check for and load the stored
        // picture.
        imageHelper=ImageHelper.getInstance(context)

        mCallback!!.setToolbarTitle(getString(R.string.title_tab_info))
        requireView().findViewById<TextView>(R.id.device_name).text= container.safeGetName()
        requireView().findViewById<TextView>(R.id.device_last_seen).text= container.lastSeen
        setImage()
        requireView().findViewById<View>(R.id.device_profile_info_section).setOnClickListener { mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.PROFILE) }
        requireView().findViewById<View>(R.id.bike_section).setOnClickListener { mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.BIKE) }
        requireView().findViewById<View>(R.id.subscription_section).setOnClickListener { mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.SUBSCRIPTION) }
        requireView().findViewById<View>(R.id.device_section).setOnClickListener { mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.DEVICE) }
    }

    override fun setImage() {
        super.setImage()
        // view can be null when setImage runs without a view, so the icon is looked up with a safe
        // call. The current image is kept if the view is missing or no image is stored for this
        // container id.
        val imgIcon=view?.findViewById<ImageView>(R.id.img_icon_device_info)
        if(imgIcon!=null && imageHelper.existImg(container.id)){
            imgIcon.setImageBitmap(imageHelper.getImgPrefsBase64Cropped(container.id))
        }
    }
}
