/*
 * Turns a container's reported info into an elapsed age and a device status. getDiffPoint and
 * getDiffVibration take a timestamp in seconds, convert it to milliseconds and pass it to getDiff,
 * which returns the seconds elapsed until now. Both return -1 when the source data is missing.
 * getStatus maps the status name to a DeviceStatus and falls back to NOCOMM.
 */
package me.mapit.honda.config

import kotlin.jvm.JvmStatic

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import me.mapit.honda.objects.Container

object ConfigUtil {
    @JvmStatic
    fun getDiffPoint(container: Container): Long {
        var diff: Long
        if (container.info?.point?.timestamp != null) {
            // The timestamp is in seconds, so 1700 becomes 1,700,000 ms before the difference is
            // taken.
            val c = container.info.point!!.timestamp * 1000
            diff = getDiff(c)
        } else {
            // -1 means no point timestamp. A real result is zero or positive only for timestamps
            // that are not in the future.
            diff = -1
        }
        return diff
    }

    @JvmStatic
    fun getDiffVibration(container: Container): Long {
        var diff: Long
        if (container.info?.vibration != null) {
            val c = container.info.vibration!!.time * 1000
            diff = getDiff(c)
        } else {
            diff = -1
        }
        return diff
    }

    private fun getDiff(ts: Long): Long {
        // Both values are epoch milliseconds, so the Madrid time zone does not change the result:
        // with ts at 10,000 ms and now at 70,000 ms it returns 60.
        val timeZone = Calendar.getInstance(TimeZone.getTimeZone("Europe/Madrid"))
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Madrid"))
        val now = Date(cal.timeInMillis)
        timeZone.timeInMillis = ts
        val date = Date(timeZone.timeInMillis)
        val diff = (now.time - date.time) / 1000
        return diff
    }

    @JvmStatic
    fun getStatus(container: Container): DeviceStatus {
        // A null info, null status or any name not listed below falls through to NOCOMM.
        when(container.info?.status?.name) {
            "NO_COMMS" -> return DeviceStatus.NOCOMM
            "BUZZ" -> return DeviceStatus.VIBRACION
            "MOVING" -> return DeviceStatus.TRAYECTO
            "AT_REST" -> {
                if (container.info?.battery != null) {
                    // It reads the first entry of the battery map, then the map in that entry's
                    // value, then that map's first value as a Number. A level of 20 or below
                    // counts as low battery.
                    if ((container.info?.battery!!.entries.iterator().next().value.value.entries.iterator().next().value as Number).toLong() <= 20) {
                        return DeviceStatus.BATERIABAJA
                    }
                }
                return DeviceStatus.REPOSO
            }
        }
        // When it reaches here unknown status
        return DeviceStatus.NOCOMM
    }
}
