/*
 * Hosts an information screen where one container shows a main menu fragment and swaps in detail
 * or edit fragments as the user picks options. The injected presenter loads data and reports back
 * through the contract's view methods: loading state, errors, success, device removal,
 * subscription readiness and image updates. The fragments call the listener methods to navigate,
 * submit edited values, remove the device or pick an image. Each swap is pushed on the fragment
 * back stack under the option's name, and back either pops one entry or, with an empty stack,
 * closes the activity as cancelled. The presenter must be injected and given this view before
 * loadData is called.
 */
package me.mapit.honda.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.Presenters.InformationPresenter
import me.mapit.honda.R
import me.mapit.honda.components.information.BikeInfoFragment
import me.mapit.honda.components.information.CalibrateOdometerFragmentBase
import me.mapit.honda.components.information.DeviceInfoFragment
import me.mapit.honda.components.information.MainInfoFragment
import me.mapit.honda.components.information.ProfileInfoFragment
import me.mapit.honda.components.information.SingleEditInfoFragment
import me.mapit.honda.components.information.SubscriptionInfoFragment
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.InformationContract
import me.mapit.honda.util.ActivityHelper

/**
 * Acts as both the presenter's view and the listener that the hosted fragments call back into.
 */
class InformationActivity : FragmentActivity(),
    InformationContract.View,
    InformationContract.FragmentsListener {

    /**
     * Set by the component injection in onCreate, so it can't be touched before that call.
     */
    @Inject
    lateinit var informationPresenter: InformationPresenter

    /**
     * Each fragment is created once per activity and the same instance is reused every time its
     * option is picked.
     */
    private val mainInfoFragment = MainInfoFragment()
    private val profileInfoFragment = ProfileInfoFragment()
    private val bikeInfoFragment = BikeInfoFragment()
    private val subscriptionInfoFragment = SubscriptionInfoFragment()
    private val deviceInfoFragment = DeviceInfoFragment()
    private val calibrateOdometerFragment = CalibrateOdometerFragmentBase()
    /**
     * Shared by MODEL, VIN and PLATE; its action is set before it is shown, so the last chosen
     * option decides which field it edits.
     */
    private val singleEditInfoFragment = SingleEditInfoFragment()

    /**
     * Every transaction goes through this manager, and its back-stack count decides whether back
     * closes the activity.
     */
    private val fm = supportFragmentManager;

    /**
     * Injection comes before the user check and the presenter calls, since both setView and
     * loadData need the injected presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        (application as App).component.inject(this)


        // Without a current user the activity closes before the presenter is wired or any data is
        // requested.
        if (GlobalScope.currentUser == null) {
            finish()
            return
        }

        ActivityHelper.sendFirebaseEvent(applicationContext, "OPEN_ACTIVITY_INFORMATION")

        // Hides the main layout until the presenter reports a result through setLoading(false),
        // onError or onSuccess.
        setLoading(true)
        informationPresenter.setView(this)
        informationPresenter.loadData()

        initViews();
    }

    private fun initViews() {
        // The main fragment is added without a back-stack entry, so it is the base screen and the
        // count is 0 while it is shown.
        fm.beginTransaction()
            .add(
                R.id.fragment_container, mainInfoFragment
            ).commit()
        var title = getString(R.string.title_tab_info)
        setToolbarTitle(title)
        val iv = findViewById<AppCompatImageView>(R.id.btn_back)
        iv.visibility = View.VISIBLE
        iv.setOnClickListener {
            onBackPressed()
        }
    }

    override fun setLoading(loading: Boolean) {
        // Runs on the UI thread so any caller can toggle it; loading true sets the main layout to
        // GONE, false makes it VISIBLE again.
        runOnUiThread {
            val mainLayout = findViewById<ConstraintLayout>(R.id.main_layout)
            mainLayout.visibility = if (loading) View.GONE else View.VISIBLE
            ActivityHelper.setLoading(loading, this)
        }
    }

    override fun onError() {
        setLoading(false)
        // Passing true makes the dialog's dismissal go back, closing the current fragment or the
        // activity.
        error(true)
    }

    override fun onDeviceRemoved() {
        setLoading(false)
        // Result code 7 tells the caller that the device was removed
        setResult(7, Intent())
        // Finishes at once, whatever fragments are on the back stack.
        finish()
    }

    /**
     * Reached through the presenter after loadSubscription, not straight from the SUBSCRIPTION
     * option.
     */
    override fun showSubscriptionFragment() {
        fm.beginTransaction()
            .replace(R.id.fragment_container, subscriptionInfoFragment)
            .addToBackStack(InformationOptions.SUBSCRIPTION.name)
            .commit()
    }

    override fun onSuccess() {
        setLoading(false)
        // Goes back one step after a save, for example from the single edit fragment to the screen
        // below it; with an empty stack this closes the activity.
        onBackPressed()
    }

    override fun updateImage(resultBmp: Bitmap?) {
        // A null bitmap is ignored; otherwise the event is logged and both fragments refresh their
        // image, even if one of them is not on screen.
        resultBmp?.let {
            ActivityHelper.sendFirebaseEvent(applicationContext, "CONTAINER_PROFILE_IMAGE_UPDATE_OK")
            mainInfoFragment.setImage()
            profileInfoFragment.setImage()
        }
    }

    override fun onBackPressed() {
        // Example: main then bike leaves a count of 1, so back pops to main; back again at count 0
        // sets RESULT_CANCELED and finishes.
        if (fm.backStackEntryCount == 0) {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
            super.onBackPressed()
        } else {
            fm.popBackStack();
        }
    }

    /**
     * Fragment options replace the container and push an entry named after the option;
     * SUBSCRIPTION waits for the presenter, and the payment options start other activities without
     * touching the back stack.
     */
    override fun onOptionSelected(option: InformationOptions) {
        when (option) {
            InformationOptions.BIKE -> {
                fm.beginTransaction()
                    .replace(R.id.fragment_container, bikeInfoFragment)
                    .addToBackStack(option.name)
                    .commit()
            }
            InformationOptions.DEVICE -> {
                fm.beginTransaction()
                    .replace(R.id.fragment_container, deviceInfoFragment)
                    .addToBackStack(option.name)
                    .commit()
            }
            InformationOptions.CALIBRATE -> {
                fm.beginTransaction()
                    .replace(R.id.fragment_container, calibrateOdometerFragment)
                    .addToBackStack(option.name)
                    .commit()
            }
            InformationOptions.SUBSCRIPTION -> {
                informationPresenter.loadSubscription()
            }
            InformationOptions.PROFILE -> {
                fm.beginTransaction()
                    .replace(R.id.fragment_container, profileInfoFragment)
                    .addToBackStack(option.name)
                    .commit()
            }
            InformationOptions.MODEL -> {
                // The action is set before the transaction so the fragment knows which field it
                // edits; the title fills the template with the lower-cased field label.
                singleEditInfoFragment.setAction(InformationActions.UPDATE_MODEL)
                var title = getString(R.string.single_edit_template, getString(R.string.infodev_model).toLowerCase())
                setToolbarTitle(title)
                fm.beginTransaction()
                    .replace(R.id.fragment_container, singleEditInfoFragment)
                    .addToBackStack(option.name)
                    .commit()
            }
            InformationOptions.VIN -> {
                singleEditInfoFragment.setAction(InformationActions.UPDATE_VIN)
                var title = getString(R.string.single_edit_template, getString(R.string.infodev_chassis_serial).toLowerCase())
                setToolbarTitle(title)
                fm.beginTransaction()
                    .replace(R.id.fragment_container, singleEditInfoFragment)
                    .addToBackStack(option.name)
                    .commit()
            }
            InformationOptions.PLATE -> {
                singleEditInfoFragment.setAction(InformationActions.UPDATE_PLATE)
                var title = getString(R.string.single_edit_template, getString(R.string.infodev_license_plate).toLowerCase())
                setToolbarTitle(title)
                fm.beginTransaction()
                    .replace(R.id.fragment_container, singleEditInfoFragment)
                    .addToBackStack(option.name)
                    .commit()
            }
            InformationOptions.SELECT_PAYMENT_METHOD -> {
                startActivity(
                    Intent(
                        this,
                        PaymentSelectionActivity::class.java
                    )
                )
            }
            InformationOptions.ADD_PAYMENT_METHOD -> {
                startActivity(
                    Intent(
                        this,
                        PaymentActivity::class.java
                    ).putExtra("reason", "original")
                )
            }
        }
    }

    override fun setToolbarTitle(title: String) {
        val tvTitle = findViewById<TextView>(R.id.toolbar_title);
        tvTitle.setText(title)
    }

    /**
     * CALIBRATE goes to the odometer call and all four update actions go to updateDevice with the
     * action passed on, so the presenter picks the field.
     */
    override fun update(value: String, action: InformationActions) {
        when (action) {
            InformationActions.CALIBRATE -> {
                informationPresenter.calibrateOdometer(value)
            }
            InformationActions.UPDATE_NAME,
            InformationActions.UPDATE_MODEL,
            InformationActions.UPDATE_PLATE,
            InformationActions.UPDATE_VIN -> {
                informationPresenter.updateDevice(value, action)
            }

        }
    }

    override fun removeDevice() {
        informationPresenter.removeDevice()
    }

    override fun selectImage() {
        ActivityHelper.sendFirebaseEvent(applicationContext, "SELECT_CONTAINER_PROFILE_IMAGE")
        // Opens the cropper with a fixed 1:1 aspect ratio, a rectangle crop shape from API 28 up
        // and an oval below; its result arrives in onActivityResult.
        CropImage
            .activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .setCropShape(
                if (Build.VERSION.SDK_INT >= 28) CropImageView.CropShape.RECTANGLE
                else CropImageView.CropShape.OVAL
            )
            .setBorderLineColor(Color.RED)
            .setAspectRatio(1, 1)
            .start(this)
    }

    /**
     * Logs the popup event, then shows a dialog whose dismissal goes back only when mustClose is
     * true.
     */
    override fun error(mustClose: Boolean) {
        ActivityHelper.sendFirebaseEvent(this, "show_information_error_popup", null, "pop_up")
        MaterialDialog.Builder(this)
            .title(resources.getString(R.string.dialog_reload_title))
            .content(
                resources.getString(
                    R.string.dialog_something_went_wrong
                )
            )
            .positiveText(resources.getString(R.string.dashboard_okay))
            .dismissListener {
                if (mustClose) {
                    onBackPressed()
                }
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the crop request is handled here. A successful result is passed on to the
        // presenter; an error shows the error dialog.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val result = CropImage.getActivityResult(data)
                informationPresenter.corpImageResult(result)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val result = CropImage.getActivityResult(data)
                result.error
                // A crop error keeps the screen open (mustClose false); other result codes, such
                // as a cancelled crop, are ignored.
                error(false)
            }
        }
    }

    /**
     * Option names also serve as back-stack entry names, and actions tell update which field a
     * submitted value belongs to.
     */
    companion object {
        enum class InformationOptions {
            BIKE, DEVICE, SUBSCRIPTION, CALIBRATE, PROFILE, MODEL, VIN, PLATE, SELECT_PAYMENT_METHOD, ADD_PAYMENT_METHOD
        }
        enum class InformationActions {
            UPDATE_NAME, UPDATE_PLATE, UPDATE_VIN, UPDATE_MODEL, CALIBRATE
        }
    }
}
