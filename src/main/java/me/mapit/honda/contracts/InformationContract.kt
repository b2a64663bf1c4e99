/*
 * Declares a device information screen. Fragments use FragmentsListener to request updates, image
 * selection, removal or option changes. The presenter's updateDevice takes the same value and
 * InformationActions pair that update receives.
 */
package me.mapit.honda.contracts

import android.graphics.Bitmap

import com.theartofdev.edmodo.cropper.CropImage

import me.mapit.honda.activity.InformationActivity

interface InformationContract {
    interface View {
        fun setLoading(loader: Boolean)
        fun updateImage(bitmap: Bitmap?)
        fun onSuccess()
        fun onError()
        fun onDeviceRemoved()
        fun showSubscriptionFragment()
    }

    interface Presenter {
        fun setView(view: View)

        fun loadData()

        fun loadSubscription()

        /**
         * Takes a result from the Android Image Cropper library's CropImage activity.
         */
        fun corpImageResult(result: CropImage.ActivityResult)

        fun calibrateOdometer(initValue: String)

        fun updateDevice(value: String, action: InformationActivity.Companion.InformationActions)

        fun removeDevice()
    }

    interface FragmentsListener {
        fun update(value: String, action: InformationActivity.Companion.InformationActions)
        fun selectImage()
        fun removeDevice()
        fun error(mustClose: Boolean)
        fun setToolbarTitle(title: String)
        fun onOptionSelected(option: InformationActivity.Companion.InformationOptions)
    }
}
