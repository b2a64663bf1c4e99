/*
 * Asks the user to confirm logout, then ends the session on the server and on the device. A
 * Firebase event is sent each time the popup is shown. On confirm, the loader is shown and logout
 * is called with the stored token and Config.userToken. Only a successful response clears local
 * credentials and returns to WelcomeActivity; an error or failure just hides the loader and logs,
 * so the user stays signed in.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.util.Log
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog

import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.util.ActivityHelper

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class LogoutClickListener(private val activity: DashboardActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityHelper.sendFirebaseEvent(activity, "show_logout_popup", null, "pop_up")
        MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.lbl_dialog_logout))
                .positiveText(activity.getString(R.string.dashboard_okay))
                .negativeText(activity.getString(R.string.action_cancel))
                .onPositive({ _, _ ->
                    activity.findViewById<View>(R.id.loader).visibility = View.VISIBLE
                    Config.apiService.logout(Config.getPreferences(activity, "token"), "connect", Config.userToken).enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            if (response.isSuccessful) {
                                activity.findViewById<View>(R.id.loader).visibility = View.GONE
                                // The dashboard instance held in Config is finished as well as the
                                // activity given to this listener, so no dashboard stays on the
                                // back stack behind WelcomeActivity.
                                Config.dashboardActivity.finish()
                                Log.d("AccountActivity", "Logout successful")
                                // The token and userId preferences are removed and userToken is
                                // emptied before WelcomeActivity starts, so the next screen sees
                                // no stored session.
                                Config.removePreference(activity, "token")
                                Config.removePreference(activity, "userId")
                                Config.userToken = ""
                                activity.startActivity(Intent(activity, WelcomeActivity::class.java))
                                activity.finish()
                            } else {
                                activity.findViewById<View>(R.id.loader).visibility = View.GONE
                                Log.e("AccountActivity", "Error logging out => " + response.message())
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            activity.findViewById<View>(R.id.loader).visibility = View.GONE
                            Log.e("AccountActivity", "Error calling API => " + t.message)
                        }
                    })
                }).show()
    }
}
