/*
 * Shows one garage's name, address, phone and opening times in a card and can place the garage on
 * a map. loadDetails must run after onCreateView, since it reads the view, and it stores the
 * detail that the later map callbacks read. With the map on, getMapAsync leads to onMapReady,
 * which sends "address, town" to FetchCoordinatesService along with a LocationResultReceiver. On
 * success the receiver shows the map, centers and marks it, and makes both address lines open a
 * maps app at the found point. On failure it hides the map.
 */
package me.mapit.honda.components

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import me.mapit.honda.R
import me.mapit.honda.objects.GroupDetail
import me.mapit.honda.services.FetchCoordinatesService
import me.mapit.honda.services.FetchCoordinatesServiceConstants

class GarageInfoFragment : Fragment(), OnMapReadyCallback {

    /**
     * Set by loadDetails and read later by onMapReady and the receiver, so reading it before
     * loadDetails throws UninitializedPropertyAccessException.
     */
    lateinit var groupDetail: GroupDetail

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_card_garage_info, container, false)
    }

    /**
     * With showMap false, the phone is plain text with no dial action, the map view is hidden and
     * no coordinates are looked up.
     */
    fun loadDetails(groupDetail: GroupDetail, showMap: Boolean = true) {
        this.groupDetail = groupDetail

        view!!.findViewById<TextView>(R.id.txtGarageName).text = groupDetail.shortName
        view!!.findViewById<TextView>(R.id.txtAddress1).text = groupDetail.address
        view!!.findViewById<TextView>(R.id.txtAddress2).text = groupDetail.town

        if (showMap) {
            val txtGaragePhone = view!!.findViewById<TextView>(R.id.txtGaragePhone)

            val garagePhoneContent = getString(R.string.maint_card_garage_phone, groupDetail.phoneService)
            val spannable = SpannableString(garagePhoneContent)
            val linkColor = ForegroundColorSpan(ContextCompat.getColor(view!!.context, R.color.link))
            // Colors only the number inside the formatted text: for a 9-character number found at
            // index 5, the span covers 5 to 14. The flags are 0.
            spannable.setSpan(linkColor, garagePhoneContent.indexOf(groupDetail.phoneService), garagePhoneContent.indexOf(groupDetail.phoneService) + groupDetail.phoneService!!.length, 0)

            txtGaragePhone.text = spannable

            txtGaragePhone.setOnClickListener {
                // ACTION_DIAL opens the dialer with the number filled in and places no call
                // itself, so no call permission is required.
                val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", groupDetail.phoneService, null))
                startActivity(intent)
            }
        } else {
            view!!.findViewById<TextView>(R.id.txtGaragePhone).text = getString(R.string.maint_card_garage_phone, groupDetail.phoneService)
        }

        view!!.findViewById<TextView>(R.id.txtGarageOpeningTimesWeekdayText).text =
                getString(R.string.maint_card_garage_opening_times_weekday_text, groupDetail.scheduleMorning, groupDetail.scheduleEvening)

        view!!.findViewById<TextView>(R.id.txtGarageOpeningTimesSaturdayText).text =
                if (groupDetail.isOpenOnSaturdays) {
                    getString(R.string.maint_card_garage_opening_times_saturday_text, groupDetail.scheduleSaturday)
                } else {
                    getString(R.string.maint_card_garage_opening_times_saturday_closed)
                }

        if (showMap) {
            // The map is looked up among this fragment's child fragments, so it must be declared
            // in this fragment's layout; the cast fails if it is not a SupportMapFragment.
            val mapFragment = childFragmentManager.findFragmentById(com.mapitapp.R.id.map) as SupportMapFragment

            mapFragment.getMapAsync(this)
        } else {
            view!!.findViewById<View>(com.mapitapp.R.id.map).visibility = View.GONE
        }
    }

    /**
     * Once the map is available, looks up the coordinates of the garage address.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        // Handler() binds to the current thread's looper, which is the main thread for this
        // callback, so onReceiveResult runs there and can update views.
        startIntentService("${groupDetail.address}, ${groupDetail.town}", LocationResultReceiver(Handler(), googleMap))
    }

    /**
     * Inner so it can reach the fragment's view, groupDetail and startActivity.
     */
    inner class LocationResultReceiver(handler: Handler, val googleMap: GoogleMap) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // A result code of 0 is treated as success. The latitude and longitude keys must match
            // the ones FetchCoordinatesService writes. Once the user has left the screen there is
            // no view to show either result in.
            if (resultCode == FetchCoordinatesServiceConstants.SUCCESS_RESULT && view != null) {
                view!!.findViewById<View>(com.mapitapp.R.id.map).visibility = View.VISIBLE
                val resultLat = resultData!!.getDouble("com.google.android.gms.location.sample.locationaddress.RESULT_LAT")
                val resultLng = resultData!!.getDouble("com.google.android.gms.location.sample.locationaddress.RESULT_LNG")
                val garagePos = LatLng(resultLat, resultLng)

                // Both camera moves are instant: the zoom is set first, then the camera is
                // centered on the garage at that zoom.
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(15f))

                googleMap.moveCamera(CameraUpdateFactory.newLatLng(garagePos))
                googleMap.addMarker(MarkerOptions().position(garagePos).title(groupDetail.shortName))

                val linkColor = ContextCompat.getColor(view!!.context, R.color.link)
                val txtAddress1 = view!!.findViewById<TextView>(R.id.txtAddress1)
                val txtAddress2 = view!!.findViewById<TextView>(R.id.txtAddress2)
                txtAddress1.setTextColor(linkColor)
                txtAddress2.setTextColor(linkColor)

                val openGoogleMaps = View.OnClickListener {
                    // The geo URI carries the coordinates plus the encoded "address, town" as the
                    // q query, so the maps app searches that text near that point.
                    val gmmIntentUri = Uri.parse("geo:$resultLat,$resultLng?q=" + Uri.encode("${groupDetail.address}, ${groupDetail.town}"))
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // Limits the intent to the Google Maps app package, so no app chooser is
                    // shown.
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                }

                txtAddress1.setOnClickListener(openGoogleMaps)
                txtAddress2.setOnClickListener(openGoogleMaps)

            } else if (view != null) {
                view!!.findViewById<View>(com.mapitapp.R.id.map).visibility = View.GONE
            }
        }
    }

    /**
     * ResultReceiver is Parcelable, so it can travel as an intent extra, and the service replies
     * through it to this fragment.
     */
    private fun startIntentService(addr: String, receiver: ResultReceiver) {
        val intent = Intent(context, FetchCoordinatesService::class.java).apply {
            putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", receiver)
            putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_ADDRESS_EXTRA", addr)
        }
        context!!.startService(intent)
    }
}
