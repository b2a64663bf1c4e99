/*
 * Holds the result codes and the extra keys shared by the coordinates service and its callers.
 * Each key is the package prefix plus a suffix.
 */
package me.mapit.honda.services

object FetchCoordinatesServiceConstants {
    const val SUCCESS_RESULT = 0
    const val FAILURE_RESULT = 1
    const val PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress"
    const val RECEIVER = "$PACKAGE_NAME.RECEIVER"
    const val RESULT_LAT = "$PACKAGE_NAME.RESULT_LAT"
    const val RESULT_LNG = "$PACKAGE_NAME.RESULT_LNG"
    const val LOCATION_ADDRESS_EXTRA = "$PACKAGE_NAME.LOCATION_ADDRESS_EXTRA"
}
