/*
 * Screen for creating or editing one geofence: a name, a centre point, a radius and entry/exit
 * alert switches, shown on a map. On create, the injected presenter gets this view and loads the
 * geofence, then hands it back through setGeofence, which fills the views and only then asks for
 * the map. Map taps, the place picker and the radius seek bar all change the shared geofence
 * object and then call drawGeofence, which redraws the marker and circle and recentres the camera.
 * Saving checks the name, the centre and the alert switches before passing the values to the
 * presenter, which answers with saveDone, apiError or showInvalidParameter.
 */
package me.mapit.honda.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlin.concurrent.thread
import kotlin.math.exp
import kotlin.math.ln
import me.mapit.honda.App
import me.mapit.honda.Presenters.GeofencePresenter
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.GeofenceContract
import me.mapit.honda.objects.Geofence
import me.mapit.honda.services.NotificationChannelHelper
import me.mapit.honda.util.ActivityHelper

class GeofenceActivity : AppCompatActivity(), GeofenceContract.View, OnMapReadyCallback {

    /**
     * Presenter callback; it shows the same popup as showInvalidParameterPopup.
     */
    override fun showInvalidParameter() {
        showInvalidParameterPopup()
    }

    /**
     * Filled by the App component in onCreate, so it must not be used before the inject call
     * there.
     */
    @Inject
    lateinit var geofencePresenter: GeofencePresenter
    /**
     * Set only in setGeofence; every method that reads it before the presenter has answered would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var geofence: Geofence

    /**
     * Stays null until onMapReady, so drawGeofence and initMap skip all map work before then.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Checked only in onRequestPermissionsResult.
     */
    private val PERMISSIONS_REQUEST_CODE = 2
    /**
     * Request code for the place picker, matched again in onActivityResult.
     */
    private val REQUEST_PLACE_PICKER = 3
    private var selectedRadiusText: TextView? = null
    private var selectedRadius: CardView?  = null
    /**
     * The circle last added to the map by drawGeofence; getZoomLevel reads its radius.
     */
    private var circle: Circle? = null
    /**
     * Only these two place fields are requested, and they are the only ones onActivityResult
     * reads.
     */
    private val fields: List<Place.Field> =
        listOf(Place.Field.LAT_LNG, Place.Field.NAME)
    private lateinit var geocoder: Geocoder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geofence)
        (application as App).component.inject(this)

        // Without a user the screen closes right away and the presenter is never told to load
        // anything.
        if (GlobalScope.currentUser == null) {
            onBackPressed()
            return
        }
        sendFirebaseEvent("OPEN_GEOFENCE_ACTIVITY")
        setLoading(true)
        // The view is given to the presenter before loading, so the setGeofence, setLoading and
        // error callbacks have a target.
        geofencePresenter.setView(this)
        geofencePresenter.loadGeofence()
        geocoder = Geocoder(this, Locale.getDefault())
   }

    /**
     * Entry point for the loaded data; initViews reads the geofence, so the assignment must come
     * first.
     */
    override fun setGeofence(geofence: Geofence) {
        this.geofence = geofence
        initViews()
    }

    private fun initViews() {
        // The toolbar title is built from one format string with either the edit or the new label,
        // depending on isInitialized.
        if (geofence.isInitialized()) {
            findViewById<TextView>(R.id.toolbar_title).text = getString(
                R.string.geofence_toolbar_title,
                getString(R.string.geofence_item_edit)
            )
        } else {
            findViewById<TextView>(R.id.toolbar_title).text = getString(
                R.string.geofence_toolbar_title,
                getString(R.string.geofence_toolbar_new)
            )
        }

        findViewById<Toolbar>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.btn_back).visibility =
            View.VISIBLE
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.btn_save).visibility =
            View.VISIBLE
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.btn_save).setOnClickListener {
            // The button is disabled so a second tap cannot send a second save. It is enabled
            // again here only when validation fails (confirming the no-alerts dialog disables it
            // again); after a failed request apiError enables it.
            findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.btn_save).isClickable =
                false
            if (!saveAllowed()) {
                findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.btn_save).isClickable =
                    true
            }

        }

        findViewById<Toolbar>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<EditText>(R.id.et_name).setText(geofence.properties!!.name)
        findViewById<TextView>(R.id.tv_address).text = geofence.properties!!.address

        // The radius is set before the seek bar listener is attached. The rounded progress set
        // here therefore does not run onProgressChanged, which would replace the stored radius:
        // 1234 m gives progress 54, which the listener would turn back into about 1202 m.
        setRadius(geofence.properties!!.radius)
        findViewById<AppCompatSeekBar>(R.id.sb_radius).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                // Seek bar position maps exponentially to a radius starting at 100 m
                val radius = 100 * exp(0.0460517 * progress)
                geofence.properties!!.radius = radius

                // At 1000 m and above the label switches to kilometres with one decimal, e.g. 1234
                // → round(12.34) = 12 → 1.2 Km.
                if (radius < 1000) {
                    findViewById<TextView>(R.id.lbl_radius_measure).text = " m"
                    findViewById<TextView>(R.id.lbl_radius_value).text = radius.toInt().toString()

                } else {
                    findViewById<TextView>(R.id.lbl_radius_measure).text = " Km"
                    findViewById<TextView>(R.id.lbl_radius_value).text = ((Math.round(radius / 100).toDouble()) / 10).toString()
                }

                geofence.updateCircle()
                drawGeofence()
            }

            // Nothing to do when a drag starts; onProgressChanged already redraws on every step.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Redraws once more when the drag ends, so the map matches the final radius.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                geofence.updateCircle()
                drawGeofence()
            }
        })

        // These listeners are attached before the switches are set from the geofence, so a stored
        // value that differs from the layout state also runs setHint.
        findViewById<Switch>(R.id.sw_entry_alerts).setOnCheckedChangeListener { switch: CompoundButton, _: Boolean ->
            ActivityHelper.setHint(switch as Switch, this)
        }
        findViewById<Switch>(R.id.sw_exit_alerts).setOnCheckedChangeListener { switch: CompoundButton, _: Boolean ->
            ActivityHelper.setHint(switch as Switch, this)
        }

        findViewById<Switch>(R.id.sw_entry_alerts).isChecked =  geofence.properties!!.entry!!
        findViewById<Switch>(R.id.sw_exit_alerts).isChecked =  geofence.properties!!.exit!!

        // Each label opens the notification-channel settings built for the selected container and
        // its own event type, entry or exit.
        findViewById<TextView>(R.id.lbl_entries).setOnClickListener {
            val notificationChannelHelper = NotificationChannelHelper(this)
            startActivity(notificationChannelHelper.notificationChannelIntent(GlobalScope.selectedContainer!!.id, "GEOFENCE_ENTRY_TRIGGERED"))
        }

        findViewById<TextView>(R.id.lbl_exits).setOnClickListener {
            val notificationChannelHelper = NotificationChannelHelper(this)
            startActivity(notificationChannelHelper.notificationChannelIntent(GlobalScope.selectedContainer!!.id, "GEOFENCE_EXIT_TRIGGERED"))
        }

        // setInitialCenter runs before getMapAsync, so initMap finds the centre already in place
        // when the map arrives.
        geofence.setInitialCenter()

        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The address field opens the fullscreen place autocomplete. It is made unclickable so a
        // second tap cannot start a second picker, and onActivityResult makes it clickable again.
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            it.isClickable = false

            // Places is set up lazily on the first tap, using the API key read from the app's
            // manifest meta-data.
            if (!Places.isInitialized()) {
                Places.initialize(applicationContext, applicationContext.packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY", ""))
            }

            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(applicationContext)
            startActivityForResult(intent, REQUEST_PLACE_PICKER)
        }

    }

    /**
     * Checks run in a fixed order (name, then centre, then at least one alert switch), and only
     * the first failing one shows its dialog. It returns true only when the presenter was called
     * right away.
     */
    private fun saveAllowed(): Boolean {

        if (findViewById<EditText>(R.id.et_name).text.isNullOrBlank()) {
            ActivityHelper.sendFirebaseEvent(this, "show_name_error_popup",
                null, "pop_up")
            MaterialDialog.Builder(this)
                .title(resources.getString(R.string.dialog_geofence_error_title_name))
                .content(resources.getString(R.string.name_error))
                .positiveText(resources.getString(R.string.dialog_ok))
                .show()
            return false
        } else if (geofence.center == null) {
            ActivityHelper.sendFirebaseEvent(this, "show_address_error_popup",
                null, "pop_up")
            MaterialDialog.Builder(this)
                .title(resources.getString(R.string.dialog_geofence_error_title_address))
                .content(resources.getString(R.string.address_error))
                .positiveText(resources.getString(R.string.dialog_ok))
                .show()
            return false
        } else if (!findViewById<Switch>(R.id.sw_exit_alerts).isChecked && !findViewById<Switch>(R.id.sw_entry_alerts).isChecked) {
            ActivityHelper.sendFirebaseEvent(this, "show_no_notifications_error_popup",
                null, "pop_up")

            MaterialDialog.Builder(this)
                .title(resources.getString(R.string.dialog_geofence_error_title_notifications))
                .content(resources.getString(R.string.entry_exit_warning))
                .positiveText(resources.getString(R.string.dialog_ok))
                .negativeText(resources.getString(R.string.entry_exit_warning_no))
                .onPositive { _, _ ->
                    findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.btn_save).isClickable = false
                    geofencePresenter.saveClicked(geofence.properties!!.geofenceId, findViewById<EditText>(
                        R.id.et_name).text.toString(), findViewById<TextView>(R.id.tv_address).text.toString(), geofence.properties!!.radius.toString(), geofence.center!!,
                        findViewById<Switch>(R.id.sw_entry_alerts).isChecked,
                        findViewById<Switch>(R.id.sw_exit_alerts).isChecked, geofence.properties!!.tag!!)
                }
                .show()

            return false
        }

        geofencePresenter.saveClicked(geofence.properties!!.geofenceId, findViewById<EditText>(R.id.et_name).text.toString(),
            findViewById<TextView>(R.id.tv_address).text.toString(), geofence.properties!!.radius.toString(), geofence.center!!,
            findViewById<Switch>(R.id.sw_entry_alerts).isChecked, findViewById<Switch>(R.id.sw_exit_alerts).isChecked, geofence.properties!!.tag!!)
        return true
    }

    /**
     * Runs through runOnUiThread, so callers on any thread can toggle the loading state.
     */
    override fun setLoading(isLoading: Boolean) {
        runOnUiThread {
            ActivityHelper.setLoading(isLoading, this)
        }
    }

    /**
     * The event name tells an edit from a create. RESULT_OK is set before the success layout
     * replaces the form, and the activity finishes 1000 ms later.
     */
    override fun saveDone(edit: Boolean) {
        sendFirebaseEvent(if (edit) "geofence_edit" else "geofence_create")
        setResult(Activity.RESULT_OK, Intent())
        setContentView(R.layout.success)
        Handler().postDelayed({
            finish()
        }, 1000)
    }

    /**
     * Makes save clickable again so the user can retry after a failed request.
     */
    override fun apiError() {
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.btn_save).isClickable = true
        ActivityHelper.sendFirebaseEvent(this, "show_geofence_error_popup", null, "pop_up")
        MaterialDialog.Builder(this)
            .title(resources.getString(R.string.dialog_geofence_error_title))
            .content(resources.getString(R.string.generic_error))
            .positiveText(resources.getString(R.string.SHOP_DIALOG_OK))
            .show()
    }

    fun showInvalidParameterPopup() {
        ActivityHelper.sendFirebaseEvent(this, "show_invalid_parameter_popup",
            null, "pop_up")
        MaterialDialog.Builder(this)
            .title(resources.getString(R.string.dialog_error_title))
            .content(resources.getString(R.string.geofenve_invalid_parameters))
            .positiveText(resources.getString(R.string.SHOP_DIALOG_OK))
            .show()
    }

    /**
     * The map only becomes usable here; initMap then applies the settings and first draw.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        initMap()
    }

    private fun initMap() {

        googleMap?.run {
            uiSettings.isMapToolbarEnabled = true
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.setAllGesturesEnabled(true)
            uiSettings.isZoomControlsEnabled = true

            // With a centre already known, drawGeofence both draws and ends loading. Otherwise the
            // camera goes to the selected container's marker, if it has one, and loading ends
            // here.
            if (geofence.center != null) {
                drawGeofence()

            } else {
                if (GlobalScope.selectedContainer!!.marker != null) {
                    val position = GlobalScope.selectedContainer!!.marker!!.position
                    // No circle exists yet on this path, so getZoomLevel returns its default of
                    // 15.
                    moveCamera(CameraUpdateFactory.newLatLngZoom(position, getZoomLevel()))
                }
                setLoading(false)
            }

            setOnMapClickListener {
               // getFromLocation blocks, so it runs off the main thread. The marker moves at once,
               // and the address text follows later through runOnUiThread, empty when no address
               // is found or the lookup fails.
               thread { getAddressFromPoint(it) }
                // The centre is updated on the main thread at once, while the address lookup
                // started above is still running.
                geofence.updateCenter(it)
                drawGeofence()
            }
        }
    }

    /**
     * Called from a worker thread; it asks the geocoder for at most one result. Only IOException
     * is turned into null, and a null or empty result sets the address text to null.
     */
    internal fun getAddressFromPoint(point: LatLng) {
        val addresses: MutableList<Address>? = try { geocoder.getFromLocation(point.latitude, point.longitude, 1) } catch (e: IOException) { null }
        runOnUiThread {
            findViewById<TextView>(R.id.tv_address).text = addresses?.firstOrNull()?.getAddressLine(0)
        }
    }

    /**
     * Refreshes the geofence's marker and circle data first, then redraws them if the map is
     * ready.
     */
    internal fun drawGeofence () {

        if (geofence.marker != null) {
            geofence.updateMarker()
        }

        if (geofence.circle != null) {
            geofence.updateCircle()
        }


        googleMap?.run {

            if (geofence.marker != null) {
                // clear() removes everything on the map, so only one marker and one circle are
                // shown at a time. Nothing is drawn until both exist.
                if (geofence.circle != null) {
                    clear()
                    addMarker(geofence.marker)
                    // The new Circle is stored before moveCamera, so getZoomLevel already uses the
                    // new radius.
                    circle = addCircle(geofence.circle)
                    moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            geofence.center,
                            getZoomLevel()
                        )
                    )
                }
            }
            // Loading ends whenever the map exists, even if nothing was drawn.
            setLoading(false)
        }
    }

    /**
     * Maps a radius back to seek bar progress with the inverse curve of onProgressChanged: 100 m →
     * 0 and 1000 m → 21.7147·ln 10 ≈ 50. Null shows "100 m" at progress 0 but leaves the stored
     * radius null.
     */
    private fun setRadius(value: Double?) {
        geofence.properties!!.radius = value
        if (value != null) {
            val progress = 21.7147 * ln(0.01 * value)
            findViewById<AppCompatSeekBar>(R.id.sb_radius).progress = progress.toInt()
            if (value < 1000) {
                findViewById<TextView>(R.id.lbl_radius_measure).text = " m"
                findViewById<TextView>(R.id.lbl_radius_value).text = value.toInt().toString()

            } else {
                findViewById<TextView>(R.id.lbl_radius_measure).text = " Km"
                findViewById<TextView>(R.id.lbl_radius_value).text = ((Math.round(value / 100).toDouble()) / 10).toString()
            }
        } else {
            findViewById<TextView>(R.id.lbl_radius_measure).text = " m"
            findViewById<TextView>(R.id.lbl_radius_value).text = "100"
            findViewById<AppCompatSeekBar>(R.id.sb_radius).progress = 0
        }

        // Before onMapReady this call only refreshes the geofence's marker and circle data,
        // because googleMap is still null.
        geofence.updateCircle()
        drawGeofence()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-enabled for every result, including a cancelled picker, which otherwise changes
        // nothing.
        findViewById<TextView>(R.id.tv_address).isClickable = true

        if (requestCode == REQUEST_PLACE_PICKER) {

            when (resultCode) {

                Activity.RESULT_OK -> {
                    val place = Autocomplete.getPlaceFromIntent(data!!)
                    if (place != null) {
                        // The place name, not a street address, is shown in the address field and
                        // later sent as the address when saving.
                        findViewById<TextView>(R.id.tv_address).text = place.name
                        val location = place.latLng

                        if (location != null) {
                            // A place without coordinates leaves the centre and the map unchanged.
                            geofence.updateCenter(location)
                            drawGeofence()
                        }
                    }
                }

                AutocompleteActivity.RESULT_ERROR -> {
                    ActivityHelper.sendFirebaseEvent(this, "show_api_places_error_popup", null, "pop_up")
                    MaterialDialog.Builder(this)
                        .title(resources.getString(R.string.dialog_error_title))
                        .content(resources.getString(R.string.api_places_error))
                        .positiveText(resources.getString(R.string.SHOP_DIALOG_OK))
                        .show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Both the first and second grant results must be granted; any other answer is only
        // logged.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.i("GEOFENCE_ACTIVITY", "Permission has been granted by user")
                initMap()
            } else {
                Log.i("GEOFENCE_ACTIVITY", "Permission has been denied by user")
            }
        }
    }

    /**
     * Zoom falls by one level each time the radius doubles past 500 m: 500 m → 14.5, 1000 m →
     * 13.5, 250 m → 15.5. Without a drawn circle it is 15.
     */
    fun getZoomLevel(): Float {
        var zoomLevel = 15f
        if (circle != null) {
            val radius = circle!!.radius
            val scale = radius / 500
            zoomLevel = (14.5 - ln(scale) / ln(2.0)).toFloat()
        }
        return zoomLevel
    }

    /**
     * Tags each event with the selected container id, the geofence tag and this screen. The
     * geofence id is read from GlobalScope.selectedGeofence, not from the loaded geofence, and is
     * added only when present.
     */
    private fun sendFirebaseEvent(event: String) {
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.ITEM_ID,
            Config.selectedContainerId
        )
        bundle.putString("GEOFENCE_TAG", Config.selectedGeofenceTag)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "GEOFENCE_ACTIVITY")

        GlobalScope.selectedGeofence!!.properties!!.geofenceId?.let { bundle.putString("GEOFENCE_ID", it) }

        Config.getFBAnalytic(this)
            .logEvent(event, bundle)
    }

}
