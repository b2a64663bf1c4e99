/*
 * Sends a verification mail for the supervisor login that the dashboard presenter holds, using the
 * stored token. While the request runs, the loader is visible, and it is hidden in every outcome.
 * On success only the resend layout stays visible and the welcome, main and verified layouts are
 * hidden. A non-2xx response or a transport failure is only logged, and the current layout is
 * kept.
 */
package me.mapit.honda.activity

import android.util.Log
import android.view.View

import me.mapit.honda.ObjectsKotlin.SupervisorVerifyBody
import me.mapit.honda.R
import me.mapit.honda.config.Config

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class VerifyMailClickListener(private val activity: DashboardActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<View>(R.id.loader).visibility = View.VISIBLE
        // The request body contains only the supervisor login, read at click time, so any change
        // to it in the presenter before the click is what gets sent.
        Config.apiService.verifyMail(Config.getPreferences(activity, "token"), "connect", SupervisorVerifyBody(activity.dashboardPresenter.getSupervisorLogin())).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    activity.findViewById<View>(R.id.loader).visibility = View.GONE
                    // Turning on the resend layout while hiding the other three leaves exactly one
                    // of these dashboard sections on screen.
                    activity.findViewById<View>(R.id.dashboard_layout_resend).visibility = View.VISIBLE
                    activity.findViewById<View>(R.id.dashboard_layout_welcome).visibility = View.GONE
                    activity.findViewById<View>(R.id.dashboard_layout_main).visibility = View.GONE
                    activity.findViewById<View>(R.id.dashboard_layout_verified).visibility = View.GONE
                } else {
                    activity.findViewById<View>(R.id.loader).visibility = View.GONE
                    Log.e("Dashboard", "Couldn't send the validation " + response.message())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("Dashboard", "Error calling the API =>  " + t.message)
                activity.findViewById<View>(R.id.loader).visibility = View.GONE
            }
        })
    }
}
