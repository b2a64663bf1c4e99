/*
 * Lets the user rename the device and pick its image. The name field starts from
 * container.safeGetName. It is sent to mCallback.update with UPDATE_NAME only when the keyboard's
 * Done action fires, since there is no save button. Choosing an image is handed to
 * mCallback.selectImage, and setImage redraws the icon from the image stored under the container
 * id.
 */
package me.mapit.honda.components.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import me.mapit.honda.R
import me.mapit.honda.activity.InformationActivity.Companion.InformationActions
import me.mapit.honda.services.ImageHelper
import me.mapit.honda.util.ActivityHelper

class ProfileInfoFragment : BaseInfoFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile_info, container, false)
    }

    override fun loadFragment() {
        super.loadFragment()

        imageHelper=ImageHelper.getInstance(context)
        mCallback!!.setToolbarTitle(getString(R.string.activity_account))
        requireView().findViewById<EditText>(R.id.container_name_et).setText(container.safeGetName())
        requireView().findViewById<View>(R.id.img_section).setOnClickListener { mCallback!!.selectImage() }
        // Returning true consumes Done, so the keyboard does not run its default action; any other
        // action returns false and is left to the system.
        requireView().findViewById<EditText>(R.id.container_name_et).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(v)
                mCallback!!.update(requireView().findViewById<EditText>(R.id.container_name_et).text.toString(), InformationActions.UPDATE_NAME)
                true
            } else false
        }
        setImage()
        ActivityHelper.sendFirebaseEvent(context!!, "SHOW_CONTAINER_PROFILE_INFO")
    }

    override fun setImage() {
        super.setImage()
        val imgIcon=requireView().findViewById<ImageView>(R.id.img_icon_device)
        if(imgIcon!=null && imageHelper.existImg(container.id)){
            imgIcon.setImageBitmap(imageHelper.getImgPrefsBase64Cropped(container.id))
        }
    }

    /**
     * Hides the keyboard when the screen stops so it does not stay open over whatever is shown
     * next.
     */
    override fun onStop() {
        super.onStop()
        hideKeyboard(requireView().findViewById<EditText>(R.id.container_name_et))
    }
}
