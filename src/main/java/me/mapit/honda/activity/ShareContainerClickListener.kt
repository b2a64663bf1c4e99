/*
 * Handles the share button for the selected container by logging a start event, asking for
 * confirmation, then requesting a share link from the API and opening the system share sheet with
 * it. Each outcome ends in one analytics event tagged with Config.selectedContainerId: FINISH_OK
 * on success, FINISH_NO on an HTTP error or a cancel, and FINISH_ERROR on a transport failure. The
 * request is sent only after the positive button, so cancelling makes no network call.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.util.Log
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.objects.ShareLink
import me.mapit.honda.util.ActivityHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareContainerClickListener(private val activity: DashboardActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        ActivityHelper.sendFirebaseEvent(activity, "SHARE_CONTAINER_BUTTON", Config.selectedContainerId, "SHARE_CONTAINER")
        // Integer.parseInt in the positive handler throws NumberFormatException if
        // selectedContainerId is not numeric, and then no request is made.
        MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.lbl_dialog_share_location))
                .content(activity.getString(R.string.lbl_dialog_share_location_body))
                .positiveText(activity.getString(R.string.dashboard_okay))
                .negativeText(activity.getString(R.string.action_cancel))
                .onPositive { dialog, action ->
                    Config.apiService.getSharedLink(Config.getPreferences(activity, "token"), "connect",
                            Integer.parseInt(Config.selectedContainerId)).enqueue(object : Callback<ShareLink> {
                        // Retrofit delivers these callbacks on the Android main thread, so
                        // startActivity can be called directly here.
                        override fun onResponse(call: Call<ShareLink>, response: Response<ShareLink>) {
                            if (response.isSuccessful) {
                                // A plain-text ACTION_SEND inside a chooser lets the user pick any
                                // app that accepts text, and the link is its only content.
                                val intent = Intent()
                                intent.action = Intent.ACTION_SEND
                                intent.putExtra(Intent.EXTRA_TEXT, response.body()!!.link)
                                intent.type = "text/plain"
                                activity.startActivity(Intent.createChooser(intent, activity.resources.getString(R.string.lbl_send_to)))
                                Log.d("DashboardActivity", "ShareLink response successful.")
                                ActivityHelper.sendFirebaseEvent(activity, "SHARE_CONTAINER_FINISH_OK", Config.selectedContainerId, "SHARE_CONTAINER")
                            } else {
                                Log.e("DashboardActivity", "ShareLink response unsuccessful. => " + response.code())
                                // This uses the same event name as the cancel button, so analytics
                                // cannot tell an HTTP error from a user cancel.
                                ActivityHelper.sendFirebaseEvent(activity, "SHARE_CONTAINER_FINISH_NO", Config.selectedContainerId, "SHARE_CONTAINER")
                            }
                        }

                        override fun onFailure(call: Call<ShareLink>, t: Throwable) {
                            Log.e("DashboardActivity", "Something went wrong while getting shared link. => $t")
                            ActivityHelper.sendFirebaseEvent(activity, "SHARE_CONTAINER_FINISH_ERROR", Config.selectedContainerId, "SHARE_CONTAINER")
                        }
                    })
                }
                .onNegative { dialog, action ->
                    Log.i("DashboardActivity", "ShareLink cancel")
                    ActivityHelper.sendFirebaseEvent(activity, "SHARE_CONTAINER_FINISH_NO", Config.selectedContainerId, "SHARE_CONTAINER")
                }
                .show()
    }
}
