/*
 * Turns a successful device-availability response into a new vehicle container with the device
 * attached. It chains three requests: this availability result, then createContainer from the
 * dashboard form fields, then attachDevice using the new container's id and the code passed in.
 * The loader becomes visible before createContainer and is hidden again at every point where the
 * chain ends. If the code is rejected, the error is shown on the code field and nothing is
 * created.
 */
package me.mapit.honda.activity

import android.util.Log
import android.view.View
import android.widget.EditText

import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.objects.AttachDevice
import me.mapit.honda.objects.Container
import me.mapit.honda.objects.CreateContainer

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AttachDeviceCallback(private val activity: DashboardActivity, private val parsedMapitCode: String) : Callback<ResponseBody> {

    /**
     * Only a successful availability response starts the chain; a non-2xx response leads to the
     * code-field error path at the bottom.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            //creates a new container
            val container = CreateContainer()
            container.active = true
            val dashboard_et_kminiciales = activity.findViewById<View>(R.id.dashboard_et_kminiciales) as EditText
            // An empty field gives 0, so "" becomes odometer 0 and "1500" becomes 1500; any
            // non-numeric text makes Integer.parseInt throw before any request is sent.
            container.odometer = if (dashboard_et_kminiciales.text.toString() != "") Integer.parseInt(dashboard_et_kminiciales.text.toString()) else 0
            container.ownerId = Config.getPreferences(activity, "userId")
            // JSONObject.quote escapes and wraps each value, so model Civic and plate 1234AB give
            // {"Model": "Civic", "Plate": "1234AB"} even when the text contains quotes.
            container.detail = "{\"Model\": " + JSONObject.quote((activity.findViewById<View>(R.id.dashboard_et_modelo) as EditText).text.toString()) + ", \"Plate\": " + JSONObject.quote((activity.findViewById<View>(R.id.dashboard_et_matricula) as EditText).text.toString()) + "}"
            activity.findViewById<View>(R.id.loader).visibility = View.VISIBLE
            Config.apiService.createContainer(Config.getPreferences(activity, "token"), "connect", container).enqueue(object : Callback<Container> {
                override fun onResponse(call: Call<Container>, response: Response<Container>) {
                    if (response.isSuccessful) {
                        val device = AttachDevice()
                        device.number = parsedMapitCode
                        // The new container's id from the createContainer body becomes the path id
                        // for attachDevice; the !! throws if a successful response has no body.
                        Config.apiService.attachDevice(Config.getPreferences(activity, "token"), "connect", Integer.valueOf(response.body()!!.id), device).enqueue(object : Callback<ResponseBody> {
                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                if (response.isSuccessful)
                                //device correctly attached
                                {
                                    activity.findViewById<View>(R.id.dashboard_layout_main).visibility = View.VISIBLE
                                    activity.findViewById<View>(R.id.dashboard_layout_add_device).visibility = View.GONE
                                    activity.findViewById<View>(R.id.dashboard_layout_welcome).visibility = View.GONE
                                    activity.findViewById<View>(R.id.dashboard_layout_verified).visibility = View.GONE
                                } else
                                    Log.e("Dashboard", "Error when attaching the device to the container => " + response.message())
                                // These run after any HTTP response to attachDevice, success or
                                // not, so the adding flag is cleared and the container list
                                // refreshed either way.
                                activity.isAddingDevice = false
                                activity.getContainers()
                                activity.findViewById<View>(R.id.loader).visibility = View.GONE
                            }

                            // A transport failure here only hides the loader; isAddingDevice is
                            // left as it was and getContainers is not called.
                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                Log.e("Dashboard", "Error when attaching the device to the container(API Failure) => " + t.message)
                                activity.findViewById<View>(R.id.loader).visibility = View.GONE
                            }
                        })
                    } else {
                        Log.e("Dashboard", "Error when creating the container => " + response.message())
                        activity.findViewById<View>(R.id.loader).visibility = View.GONE
                    }
                }

                override fun onFailure(call: Call<Container>, t: Throwable) {
                    Log.e("Dashboard", "Error when caling API " + t.message)
                    activity.findViewById<View>(R.id.loader).visibility = View.GONE
                }
            })
        } else {
            (activity.findViewById<View>(R.id.dashboard_et_code) as EditText).error = activity.applicationContext.resources.getString(R.string.device_notavailable)
            activity.findViewById<View>(R.id.dashboard_et_code).requestFocus()
            Log.e("Dashboard", "Device is not available => " + response.message())
        }
    }

    /**
     * No UI change here, so the loader, which is not shown before this response, needs no reset.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e("Dashboard", "Device is not available (API ERROR) => " + t.message)
    }
}
