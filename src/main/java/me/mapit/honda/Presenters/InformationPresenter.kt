/*
 * Drives the container information screen. It takes the selected container from GlobalScope, then
 * sends subscription lookups, odometer calibration, detail edits and device detachment to the
 * APIs. It also stores a cropped image, and it reports each outcome to the view. setView must run
 * before any other call. loadData must succeed before loadSubscription or updateDevice, because
 * both read the lateinit container field. Each request passes the stored "token" preference, or an
 * empty string if it is absent, through ApiUtil.subscribe with success and error callbacks.
 */
package me.mapit.honda.Presenters

import android.app.Application
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import com.theartofdev.edmodo.cropper.CropImage

import me.mapit.honda.ObjectsKotlin.UpdateKm
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.InformationContract
import me.mapit.honda.objects.Container
import me.mapit.honda.objects.ContainerUpdate
import me.mapit.honda.services.Api
import me.mapit.honda.services.ContainerApi
import me.mapit.honda.services.ImageHelper
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.ApiUtil

class InformationPresenter(private val api: Api, private val containerApi: ContainerApi, private val prefs: SharedPreferences, private val mApplication: Application) : InformationContract.Presenter {

    /**
     * Set only by loadData from GlobalScope.selectedContainer; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var container: Container
    private lateinit var informationView: InformationContract.View

    /**
     * Created from the application context on the first corpImageResult call.
     */
    private lateinit var imageHelper: ImageHelper

    override fun setView(informationView: InformationContract.View) {
        this.informationView = informationView
    }

    /**
     * If a container is selected, it is cached and loading is cleared; otherwise the view gets
     * onError and the field stays unset.
     */
    override fun loadData() {
        val selectedContainer = GlobalScope.selectedContainer
        if (selectedContainer != null) {
            this.container = selectedContainer
            informationView.setLoading(false)
            return
        }
        informationView.onError()
    }

    override fun loadSubscription() {
        informationView.setLoading(true)

        // The subscription id is the container id with a "c-" prefix, so id 42 becomes "c-42". The
        // result is stored on the container before the fragment is shown.
        ApiUtil.subscribe(containerApi.getSubscription(prefs.getString("token", ""), "c-${container.id}"),
                onNext = {
                    this.container.subscription = it
                    informationView.showSubscriptionFragment()
                    informationView.setLoading(false)
                },
                onError = {
                    Log.e("CONTAINER_API_ERROR", it.message)
                    informationView.setLoading(false)
                    informationView.onError()
                })
    }

    override fun calibrateOdometer(value: String) {
        informationView.setLoading(true)
        // The payload is a two-item list holding the unit and the integer reading, so "1200"
        // becomes ["km", 1200].
        var odometerValue = ArrayList<Any>()
        odometerValue.add("km")
        odometerValue.add(value.toInt())
        val km = UpdateKm(GlobalScope.selectedContainer!!.id, odometerValue)
        // On success, the selected container's odometer takes the string exactly as typed, and
        // then an analytics event is sent.
        ApiUtil.subscribe(api.updateKmRx(prefs.getString("token", ""), "connect", km),
                onNext = {
                    GlobalScope.selectedContainer!!.odometer = value
                    ActivityHelper.sendFirebaseEvent(mApplication, "CALIBRATE_ODOMETER_OK")
                    informationView.onSuccess()
                },
                onError = {
                    informationView.onError()
                })
    }

    /**
     * Decodes the image at the crop result's URI and passes it through getCroppedBitmap. It then
     * saves the image as base64 under the container id and sets the "PATH_<id>" preference to
     * null. Any exception in these steps becomes onError.
     */
    override fun corpImageResult(result: CropImage.ActivityResult) {
        if (!::imageHelper.isInitialized) {
            imageHelper = ImageHelper.getInstance(mApplication)
        }
        try {
            imageHelper = ImageHelper.getInstance(mApplication)
            val pictureUri: Uri = result.uri
            val bitmap: Bitmap = imageHelper.decodeUriToBitmap(mApplication, pictureUri)!!
            val output = imageHelper.getCroppedBitmap(bitmap)
            imageHelper.saveImgPrefsBase64(GlobalScope.selectedContainer!!.id, output)
            prefs.edit().putString("PATH_" + GlobalScope.selectedContainer!!.id, null).apply()
            informationView.updateImage(output)
        } catch (ex: Exception) {
            informationView.onError()
        }

    }

    override fun updateDevice(value: String, action: InformationActivity.Companion.InformationActions) {
        // Empty input is rejected before any JSON is built or the container is changed.
        if (value.isEmpty()) {
            informationView.onError()
            return
        }
        var updateContainerJson = ""
        // Escape the value so it cannot break out of the JSON string
        val escapedValue = value.replace("\\", "\\\\").replace("\"", "\\\"")

        // Each action builds a one-field JSON object from the escaped value, so the name a"b gives
        // {"Name": "a\"b"}. The local detail keeps the raw value, and a matching analytics event
        // is sent.
        when (action) {
            InformationActivity.Companion.InformationActions.UPDATE_NAME -> {
                updateContainerJson = "{\"Name\": \"${escapedValue}\"}"
                container.getDetail().name = value
                ActivityHelper.sendFirebaseEvent(mApplication, "EDIT_CONTAINER_PROFILE_NAME")
            }
            InformationActivity.Companion.InformationActions.UPDATE_PLATE -> {
                updateContainerJson = "{\"Plate\": \"${escapedValue}\"}"
                container.getDetail().plate = value
                ActivityHelper.sendFirebaseEvent(mApplication, "EDIT_CONTAINER_PLATE")
            }
            InformationActivity.Companion.InformationActions.UPDATE_VIN -> {
                updateContainerJson = "{\"Vin\": \"${escapedValue}\"}"
                container.getDetail().vin = value
                ActivityHelper.sendFirebaseEvent(mApplication, "EDIT_CONTAINER_VIN")
            }
            InformationActivity.Companion.InformationActions.UPDATE_MODEL -> {
                updateContainerJson = "{\"Model\": \"${escapedValue}\"}"
                container.getDetail().model = value
                ActivityHelper.sendFirebaseEvent(mApplication, "EDIT_CONTAINER_MODEL")
            }
            else -> {}
        }

        // The JSON string is sent with the current user's id and a true flag.
        val update = ContainerUpdate(updateContainerJson, GlobalScope.currentUser!!.id, true)

        // The selected container's id is converted to Int for the request.
        ApiUtil.subscribe(api.updateContainer(prefs.getString("token", ""), "connect", GlobalScope.selectedContainer!!.id.toInt(), update),
                onNext = {
                    informationView.onSuccess()
                },
                onError = {
                    informationView.onError()
                })
    }

    /**
     * Detaches the device recorded in the selected container's info. On success, the view is told
     * through onDeviceRemoved rather than onSuccess.
     */
    override fun removeDevice() {
        informationView.setLoading(true)
        ApiUtil.subscribe(api.detachDeviceRx(prefs.getString("token", ""), "connect", GlobalScope.selectedContainer!!.id.toInt(), GlobalScope.selectedContainer!!.info.device),
                onNext = {
                    ActivityHelper.sendFirebaseEvent(mApplication, "REMOVE_DEVICE_OK")
                    informationView.onDeviceRemoved()
                },
                onError = {
                    informationView.onError()
                }
        )
    }
}
