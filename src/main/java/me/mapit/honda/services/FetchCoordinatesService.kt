package me.mapit.honda.services

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import java.util.Locale

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and an
 * address through an intent. Tries to fetch the coordinates for the address using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
class FetchCoordinatesService : IntentService("fetchCoordinatesService") {

    private var receiver: ResultReceiver? = null

    /**
     * Runs on the IntentService worker thread. A null intent does nothing, so the receiver gets no
     * result.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            receiver = it.getParcelableExtra(FetchCoordinatesServiceConstants.RECEIVER)
            val addressname = it.getStringExtra(FetchCoordinatesServiceConstants.LOCATION_ADDRESS_EXTRA)
            val geocoder = Geocoder(this, Locale.getDefault())

            // Starts empty so that a geocoder exception ends in the failure branch below.
            var addresses = listOf<Address>()

            try {
                // Only the best match is requested.
                addresses = geocoder.getFromLocationName(addressname, 1)
            } catch (e: Exception) {
                Log.e("FetchCoordinatesService", "Error getting location using address")
            }

            // Failure still sends a bundle, with 0.0 for both coordinates. Check the result code,
            // not the values.
            if (addresses.isEmpty()) {
                // Couldn't find coordinates for the address.
                deliverResultToReceiver(FetchCoordinatesServiceConstants.FAILURE_RESULT, 0.0, 0.0)
            } else {
                val address = addresses[0]
                deliverResultToReceiver(FetchCoordinatesServiceConstants.SUCCESS_RESULT, address.latitude, address.longitude)
            }
        }
    }

    /**
     * Sends a resultCode and the coordinates to the receiver, if there is one.
     */
    private fun deliverResultToReceiver(resultCode: Int, lat: Double, lng: Double) {
        val bundle = Bundle()
        bundle.putDouble(FetchCoordinatesServiceConstants.RESULT_LAT, lat)
        bundle.putDouble(FetchCoordinatesServiceConstants.RESULT_LNG, lng)
        receiver?.send(resultCode, bundle)
    }
}
