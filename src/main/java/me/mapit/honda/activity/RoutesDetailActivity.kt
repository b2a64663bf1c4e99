/*
 * Shows one recorded session's route on a Google map, with a summary panel of start time, end
 * time, duration and distance. onCreate reads the session id and the serialized Session from the
 * intent extras, sets up the toolbar, fills the summary panel from that Session, and then asks the
 * map fragment for its map. When onMapReady fires, it keeps the map, fetches the route points for
 * the session id from the API, and hands them to drawRoute, which draws the polyline and markers
 * and then calls cameraShowRoute to frame them. The summary panel and the show-detail button swap
 * visibility: tapping the map hides the panel, and tapping the button brings it back.
 */
package me.mapit.honda.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import java.util.ArrayList
import java.util.Date

import javax.inject.Inject

import me.mapit.honda.App
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.objects.Session
import me.mapit.honda.services.Api
import me.mapit.honda.util.ActivityHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RoutesDetailActivity : FragmentActivity(), OnMapReadyCallback {

    /**
     * Holds the markers that drawRoute adds. It is created in onMapReady, so drawRoute depends on
     * onMapReady having run first.
     */
    private var markers : MutableList<Marker>? = null
    /**
     * Root of the summary panel. It is found in onCreate before setupInfoRouteTotals, setupMap and
     * the map click listener dereference it with !!.
     */
    private var fragment_info_route : LinearLayout? = null
    /**
     * Stays null when the intent has no extras, and setupToolbar then throws at session!!.
     */
    private var session : Session? = null
    private var toolbar  : Toolbar? = null
    private var isOnGoing : Boolean = false
    /**
     * Stays 0 when extras are absent. It serves both as the extras key for the serialized Session
     * and as the route id sent to the API.
     */
    private var sessionId : Int  = 0
    /**
     * Filled by the app component in onCreate, which runs before the map can become ready and call
     * getRoute.
     */
    @Inject
    lateinit var api: Api
    /**
     * Assigned only in onMapReady. drawRoute and cameraShowRoute are reached only from the API
     * callback started there, so the map is set before they use it.
     */
    lateinit var mMap : GoogleMap




    override fun onMapReady(googleMap: GoogleMap) {
        // The my-location layer, its button and the zoom controls are turned on only when both
        // fine and coarse location permissions are already granted; no permission is requested
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.isMyLocationEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = true
            googleMap.uiSettings.isZoomControlsEnabled = true
        }
        mMap = googleMap
        if (markers == null)
            markers = ArrayList()
        // Tapping anywhere on the map hides the summary panel and shows the button, which is the
        // reverse of the click listener set in setupMap.
        googleMap.setOnMapClickListener {
            val btnShowDetail = Config.getTextView(applicationContext,findViewById<TextView>(R.id.btn_show_detail),"proxima_nova_extracomprimida_clara.otf")
            fragment_info_route!!.visibility  = View.GONE
            btnShowDetail.visibility = View.VISIBLE
        }
        // Requests the route using the stored token, the literal "connect" and sessionId. On
        // Android, Retrofit delivers the callback on the main thread, so the callback can draw on
        // the map directly.
        api.getRoute(Config.getPreferences(this,"token"), "connect",sessionId).enqueue(object : Callback<Session> {
            override fun onFailure(call: Call<Session>, t: Throwable) {
                Log.e("RoutesDetailActivity", "Error getting response from API => " + t.message)
            }

            override fun onResponse(call: Call<Session>, response: Response<Session>) {
                if (response.isSuccessful){
                    // Any exception while walking the body is caught and logged, including a null
                    // body hitting !! on the next line, so the map is then left undrawn.
                    try {
                        val points = ArrayList<LatLng>()
                        var lastLocation : Location? = null
                        response.body()!!.let {
                            for (i in it.list){
                                val latitude = i.latitude
                                val longitude = i.longitude
                                val point = LatLng(latitude, longitude)
                                points.add(point)
                                // The first point seeds lastLocation. Each later point builds a
                                // new Location and becomes lastLocation, so the loop always pairs
                                // consecutive points.
                                if (lastLocation == null) {
                                    lastLocation = Location("").apply {
                                        this.latitude = i.latitude
                                        this.longitude = i.longitude
                                    }
                                } else {
                                    var newLocation = Location("").apply {
                                        this.latitude = i.latitude
                                        this.longitude = i.longitude
                                    }
                                    lastLocation!!.distanceTo(newLocation)
                                    lastLocation = newLocation

                                }
                            }

                            // drawRoute indexes the first and last points, so it is called only
                            // when at least one point arrived. An empty list leaves the map as it
                            // was.
                            if (points.size > 0){
                                drawRoute(points)
                            }
                        }

                    }catch (ex : Exception){
                        Log.e("RoutesDetailActivity", "Error converting detail to JSON => " + ex.message)
                    }
                } else {
                    Log.e("RoutesDetailActivity", "Response error => " + response.message())
                }
            }
        })
    }

    /**
     * Splits the gap in milliseconds into days, hours, minutes and seconds by repeated division
     * and remainder, and joins only the nonzero day, hour and minute parts. For example, 3,723,000
     * ms gives 1 h, 2 min and 3 s, and returns "1h 2min ". A gap under one minute returns an empty
     * string. If endDate is before startDate, the parts come out negative because Kotlin division
     * truncates toward zero: -3,723,000 ms returns "-1h -2min ".
     */
    fun printDifference(startDate: Date, endDate: Date): String {
        //milliseconds
        var different = endDate.time - startDate.time

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24

        val elapsedDays = different / daysInMilli
        different = different % daysInMilli

        val elapsedHours = different / hoursInMilli
        different = different % hoursInMilli

        val elapsedMinutes = different / minutesInMilli
        different = different % minutesInMilli

        val elapsedSeconds = different / secondsInMilli

        val days = if(elapsedDays == 0L) "" else "$elapsedDays"+"days "
        val hours = if(elapsedHours == 0L) "" else "$elapsedHours"+"h "
        val minutes = if(elapsedMinutes == 0L) "" else "$elapsedMinutes"+"min "
        val seconds = if(elapsedSeconds == 0L) "" else "$elapsedSeconds"+"s"

        return "$days$hours$minutes"

    }

    /**
     * Clears the map and the marker list, then draws a 20-pixel polyline in colorSecondary through
     * all points. It then adds four markers: a 200×200 green dot centred on the first point and
     * another on the last point, plus 80×80 start and end icons anchored at their bottom-left
     * corner (0,1), so each icon sits up and to the right of its point. With a single point, all
     * four markers sit on the same spot. An empty list throws at points[0].
     */
    fun drawRoute(points : List<LatLng>){
        // Clearing the map also removes the polyline and markers from any earlier draw. The
        // markers list is cleared next so that it matches the map.
        mMap.clear()
        markers!!.clear()
        val polylineOptions : PolylineOptions = PolylineOptions().color(resources.getColor(R.color.colorSecondary)).width(20f).addAll(points)
        mMap.addPolyline(polylineOptions)

        markers!!.add(mMap.addMarker(MarkerOptions()
                .position(points[0])
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_green_point",200,200)))
                .anchor(0.5f,0.5f)))

        markers!!.add(mMap.addMarker(MarkerOptions()
                .position(points[points.size - 1])
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_green_point",200,200)))
                .anchor(0.5f,0.5f)))

        markers!!.add(mMap.addMarker(MarkerOptions()
                .position(points[0])
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_start_route",80,80)))
                .anchor(0.0f,1f)))

        markers!!.add(mMap.addMarker(MarkerOptions()
                .position(points[points.size - 1])
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_end_route",80,80)))
                .anchor(0.0f,1f)))


        cameraShowRoute(points)
    }

    /**
     * Resolves the drawable by name at runtime through getIdentifier, decodes it and scales it to
     * the exact size without filtering. The name must match an existing drawable in this package.
     */
    fun resizeMapIcons(iconName : String, width : Int, height : Int) : Bitmap{
        val imageBitmap = BitmapFactory.decodeResource(resources,resources.getIdentifier(iconName, "drawable", packageName))
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false)
    }

    /**
     * Fits the camera to every route point, with padding equal to a quarter of the screen width.
     * For example, a screen 1080 px wide gives 270 px of padding. Passing the screen width and
     * height lets newLatLngBounds work before the map view has been measured.
     */
    private fun cameraShowRoute(points: List<LatLng>){
        val builder = LatLngBounds.Builder()
        try {
            for  (i in points)
                builder.include(i)
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            val padding = (width * 0.25).toInt()

            try {
                // builder.build() throws IllegalStateException when no point was included, and
                // that error is caught just below along with any failure of the camera update.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),width,height,padding))
            }catch (ex  : Exception){
                // camera update failures are ignored
            }
        }catch (ex : Exception){
            // bounds could not be computed; camera stays where it is
        }

    }



    /**
     * The steps run in this order: inflate the layout, inject dependencies, log the open event,
     * read the extras, look up the views, then configure the toolbar, the summary panel and the
     * map. Each setup call depends on the fields filled before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routes_detail)
        (application as App).component.inject(this)
        // Logs the screen opening together with the currently selected container id.
        ActivityHelper.sendFirebaseEvent(this, "OPEN_ACTIVITY_ROUTES_DETAIL", Config.selectedContainerId, "OPEN_ACTIVITY")
        val extras = intent.extras
        if (extras != null){

            sessionId = extras.getInt("sessionId")
            isOnGoing = extras.getBoolean("isOnGoing")
            // The Session is stored under its own session id as the key, so the caller must put
            // both extras. setupToolbar and setupInfoRouteTotals dereference session, so it has to
            // be set before they run.
            session = extras.getSerializable(sessionId.toString()) as Session
        }
        // The toolbar and summary panel views must be found here, because the setup calls below
        // dereference them with !!.
        toolbar = findViewById(com.mapitapp.R.id.toolbar)
        fragment_info_route = findViewById(R.id.fragment_info_route)
        setupToolbar()
        setupInfoRouteTotals()
        setupMap()
    }
    /**
     * Requests the map asynchronously, with this activity as the callback, so onMapReady runs
     * later. The button's click listener hides the button and shows the summary panel.
     */
    private fun setupMap() {
        val map = supportFragmentManager.findFragmentById(R.id.map_route) as SupportMapFragment
        map.getMapAsync(this)

        val layoutMap = findViewById<RelativeLayout>(R.id.layout_map_route)
        val btnShowDetail = Config.getTextView(applicationContext,findViewById<TextView>(R.id.btn_show_detail),"proxima_nova_extracomprimida_clara.otf")
        btnShowDetail.setOnClickListener {
            btnShowDetail.visibility = View.GONE
            fragment_info_route!!.visibility  = View.VISIBLE
        }
    }

    /**
     * Hides every toolbar control except the back icon and the title, then sets the title to the
     * session's date and time. Tapping the back icon goes through onBackPressed.
     */
    private fun setupToolbar() {
        val settingsButton = toolbar!!.findViewById<ImageView>(com.mapitapp.R.id.btn_settings)
        val backButton = toolbar!!.findViewById<ImageView>(com.mapitapp.R.id.btn_back)
        val btnSave = Config.getTextView(this,toolbar!!.findViewById<TextView>(com.mapitapp.R.id.btn_save),"proxima_nova_comprimida.otf")
        val btnExit = Config.getTextView(this,toolbar!!.findViewById<TextView>(com.mapitapp.R.id.btn_exit),"proxima_nova_comprimida.otf")
        val btnBack = Config.getTextView(this,toolbar!!.findViewById<TextView>(com.mapitapp.R.id.lbl_back),"proxima_nova_comprimida.otf")
        val  toolbarTitle = Config.getTextView(this,toolbar!!.findViewById<TextView>(com.mapitapp.R.id.toolbar_title),"proxima_nova_extracomprimida_seminegreta.otf")

        settingsButton.visibility = View.GONE
        btnBack.visibility = View.GONE
        btnSave.visibility = View.GONE
        backButton.visibility = View.VISIBLE
        btnExit.visibility = View.GONE
        toolbarTitle.visibility = View.VISIBLE

        toolbarTitle.text = session!!.fullDateTime
        backButton.setOnClickListener {
            onBackPressed()
        }
    }
    /**
     * Finishes the activity before the default back handling runs.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }



    /**
     * Applies fonts to the panel's labels and values, and shows the start, end, duration and
     * distance rows while hiding the average-speed row. It then fills the values and the day,
     * month and year labels from session.
     */
    private fun setupInfoRouteTotals(){
        val startPathLayout = fragment_info_route!!.findViewById<LinearLayout>(R.id.layout_start_path)
        val endPathLayout = fragment_info_route!!.findViewById<LinearLayout>(R.id.layout_end_path)
        val durationLayout = fragment_info_route!!.findViewById<LinearLayout>(R.id.layout_duration_route)
        val distanceLayout = fragment_info_route!!.findViewById<LinearLayout>(R.id.layout_distance_route)
        val averageSpeedLayout = fragment_info_route!!.findViewById<LinearLayout>(R.id.layout_average_speed)

        Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_start_path_title),"proxima_nova_extracomprimida_clara.otf")
        Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_end_path_title),"proxima_nova_extracomprimida_clara.otf")
        Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_duration_route_title),"proxima_nova_extracomprimida_clara.otf")
        Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_distance_route_title),"proxima_nova_extracomprimida_clara.otf")
        Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_average_speed_title),"proxima_nova_extracomprimida_clara.otf")

        val starInfoPath = Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_start_path_value),"proxima_nova_extracomprimida_seminegreta.otf")
        val endInfoPath = Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_end_path_value),"proxima_nova_extracomprimida_seminegreta.otf")
        val durationInfo = Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_duration_route_value),"proxima_nova_extracomprimida_seminegreta.otf")
        val distanceInfo = Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_distance_route_value),"proxima_nova_extracomprimida_seminegreta.otf")
        // The average-speed value is styled but never given text, because its row is hidden above.
        Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_average_speed_value),"proxima_nova_extracomprimida_seminegreta.otf")

        val lblDay = Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_day_info_route),"proxima_nova_extracomprimida.otf")
        val lblMonth = Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_month_info_route),"proxima_nova_extracomprimida_clara.otf")
        val lblYear = Config.getTextView(this,fragment_info_route!!.findViewById<TextView>(R.id.lbl_year_info_route),"proxima_nova_extracomprimida_clara.otf")



        startPathLayout.visibility = View.VISIBLE
        endPathLayout.visibility = View.VISIBLE
        durationLayout.visibility = View.VISIBLE
        distanceLayout.visibility = View.VISIBLE
        averageSpeedLayout.visibility = View.GONE

        // Distances of 1000 or more are shown in km with one decimal place; smaller ones show the
        // raw value with " m", so 999 shows "999 m". String.format uses the default locale, so the
        // decimal separator can be a comma.
        if (session!!.distance >= 1000) {
            distanceInfo.text = String.format("%.1f", (session!!.distance / 1000).toFloat()) + " km"
        } else {
            distanceInfo.text = session!!.distance.toString() + " m"
        }

        starInfoPath.text = session!!.beginTime
        endInfoPath.text = session!!.endTime
        val startDate = session!!.beginDate
        val endDate = session!!.endDate
        // The duration text comes from printDifference, so a session shorter than one minute shows
        // an empty duration.
        durationInfo.text =  printDifference(startDate,endDate)
        lblDay.text = session!!.day
        lblMonth.text = session!!.month
        lblYear.text = session!!.year



    }


}
