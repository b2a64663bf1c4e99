/*
 * Refreshes the dashboard on the UI thread, then schedules activity.updater again after 1000 ms.
 * In single-device mode it reloads the selected container from the presenter, updates the name,
 * last-seen, status and battery labels, and redraws its marker when Config.updateMarkers is set or
 * the time differences fall in narrow windows. Otherwise it shows every marker. It shares state
 * through Config flags and the activity's updatedContainers, and it clears each flag after acting
 * on it.
 */
package me.mapit.honda.activity

import android.location.Geocoder
import android.util.Log
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import me.mapit.honda.BuildConfig
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.config.ConfigUtil
import java.util.Locale

/**
 * Update the timer. When pulling to refresh, we force an update of the containers.
 * This is reflected in the activity's updatedContainers flag.
 */
class UpdateTimerRunnable(private val activity: DashboardActivity,
                          private val lbl_deviceName: TextView,
                          private val lbl_lastSeen: TextView,
                          private val lbl_alertMode: TextView,
                          private val lbl_totalBattery: TextView) : Runnable {

    override fun run() {
        // Everything runs through runOnUiThread because it touches views and the map, and the
        // repost at the end is inside it too.
        activity.runOnUiThread {
            if (activity.mDevicesListAdapter != null && !Config.isShowingInfoDevice) {
                activity.mDevicesListAdapter!!.notifyDataSetChanged()
            }
            if (Config.isShowingInfoDevice) {
                if (Config.shouldLoadService && BuildConfig.FLAVOR == "honda") {
                    // The flag is cleared before loadService, so the service loads once each time
                    // the flag is raised, and only in the honda flavor.
                    Config.shouldLoadService = false
                    activity.loadService()
                }
                Log.d("Dashboard", "Container has key " + Config.selectedContainerKey)
                val container = activity.dashboardPresenter.getContainer(Config.selectedContainerKey)
                if (container == null) {
                    // When no container matches the key, the selection is dropped so the next tick
                    // takes the all-markers branch. The label code below then throws, and the
                    // outer catch logs it.
                    Config.isShowingInfoDevice = false
                    Config.selectedContainerKey = ""
                }
                try {
                    lbl_deviceName.text = if (container != null && container.getDetail().getName() != null) container.getDetail().getName() else container!!.getDetail().getModel()
                    val diff_point = ConfigUtil.getDiffPoint(container)
                    lbl_lastSeen.text = Config.getDetailLastSeen(activity, diff_point)
                    Config.getStatus(container, lbl_alertMode, activity)
                    val diff_vibration = ConfigUtil.getDiffVibration(container)
                    // Both ranges are inclusive: a diff_point of 123 redraws the marker, and 126
                    // does not.
                    if (Config.updateMarkers || diff_point in 120..125 || diff_vibration in 60..65) {
                        activity.drawMarker(container)
                        Config.updateMarkers = false
                    }
                    if (activity.updatedContainers) {
                        // Clearing the flag first makes the camera move, geocoding and battery
                        // update run once per forced refresh rather than on every tick.
                        activity.updatedContainers = false
                        activity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(container.getMarker().getPosition(), 15f))
                        activity.drawMarker(container)
                        val lbl_infoposition = activity.findViewById(R.id.lbl_infoposition) as TextView
                        lbl_infoposition.text = Config.getStreet(activity, container)
                        try {
                            val geocoder = Geocoder(activity, Locale.getDefault())
                            // Dividing by 10,000,000 turns the stored integer into degrees, so a
                            // latitude of 523700000 becomes 52.37. Only one result is requested.
                            val list = geocoder.getFromLocation(container.info.point!!.latitude.toDouble() / 10000000.0, container.info.point!!.longitude.toDouble() / 10000000.0, 1)
                            // Non-null parts are joined as thoroughfare, feature name and
                            // locality. With only a thoroughfare, the text ends in a comma and a
                            // space. An empty result list throws into the catch, which blanks the
                            // label.
                            var address = ""
                            if (list[0].thoroughfare != null) {
                                address += list[0].thoroughfare + ", "
                            }
                            if (list[0].featureName != null) {
                                address += list[0].featureName + ", "
                            }
                            if (list[0].locality != null) {
                                address += list[0].locality
                            }
                            lbl_infoposition.text = address
                        } catch (err: Exception) {
                            lbl_infoposition.text = ""
                            Log.e("RecyclerView", "Error getting address list => " + err.message)
                        }

                        if (container.info.battery != null) {
                            // Show the first value of the first battery
                            val battery = container.info.battery!!.entries.iterator().next().value
                            // toLong drops any fraction, so a value of 87.6 shows as 87%.
                            lbl_totalBattery.text = battery.value.entries.iterator().next().value.toLong().toString() + "%"
                        } else {
                            lbl_totalBattery.text = ""
                        }
                    }
                } catch (err: Exception) {
                    Log.e("DashboardActivity", "Perhaps container getDetail is null? :( => " + err.message)
                }

            } else {
                if (activity.dashboardPresenter.getTotalContainers() > 0) {
                    activity.dashboardPresenter.showAllmarkers()
                    Config.updateMarkers = false
                }
            }
            // Scheduling activity.updater again keeps the one-second loop going, and nothing in
            // this method stops it.
            activity.timeHandler!!.postDelayed(activity.updater, 1000)
        }
    }
}
