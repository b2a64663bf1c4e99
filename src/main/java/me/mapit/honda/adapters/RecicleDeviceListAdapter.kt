/*
 * Binds a keyed map of containers into dashboard device rows and, when a row with a usable last
 * position is tapped, switches the dashboard from the device list to a detail panel for that
 * container. onBindViewHolder picks one of three row states from the container's info, licence and
 * expiry flags, and installs a click listener to match. The full-detail listener fills the panel
 * given to the constructor, wires its four navigation buttons, writes the selection into Config
 * and GlobalScope, and centres the map on the container's marker. Row positions follow the map's
 * key order, which performClickMarker also uses to find a row by key, and the performed flag links
 * the two.
 */
package me.mapit.honda.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.text.SimpleDateFormat

import me.mapit.honda.BuildConfig
import me.mapit.honda.R
import me.mapit.honda.activity.AlertCenterActivity
import me.mapit.honda.activity.ContainerDataView
import me.mapit.honda.activity.DashboardActivity
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.activity.MaintenanceActivity
import me.mapit.honda.activity.StatisticsActivity
import me.mapit.honda.config.Config
import me.mapit.honda.config.ConfigUtil
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.fbobjects.FbBattery
import me.mapit.honda.objects.Container
import me.mapit.honda.services.ImageHelper
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.OnboardingUtils

/**
 * The click handlers cast _context to Activity and DashboardActivity, so rows only behave when the
 * adapter is built with a DashboardActivity context; activity is used only to show onboarding.
 */
class RecicleDeviceListAdapter(val _context: Context, val modelList: Map<String, Container>?, deviceInfo: LinearLayout, val activity: Activity) : RecyclerView.Adapter<RecicleDeviceListAdapter.ContainerViewHolder>() {
    private val inflater: LayoutInflater
    /**
     * Detail panel that the full-detail click handler fills in; its views are looked up by id each
     * click, and several ids match the row layout, so lookups must go through this layout and not
     * through the row.
     */
    val layout_deviceInfo: LinearLayout = deviceInfo

    /**
     * True only while performClickMarker is driving a click, so the row handler can tell a
     * programmatic click from a user tap.
     */
    var performed=false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainerViewHolder {
        val view = inflater.inflate(R.layout.fragment_item_device, parent, false)
        return ContainerViewHolder(view)
    }

    /**
     * Simulates a tap on the row for key, so selecting a map marker and tapping the list run the
     * same code path. The row index is the key's position in the map's key order, the same order
     * onBindViewHolder uses.
     */
    fun performClickMarker(key:String,recyclerView: RecyclerView){
        val keys= modelList!!.keys.toList()
        try{
            // A key not in the map gives -1, and then nothing is clicked.
            if(keys.indexOf(key)!=-1){
                performed=true
                // This returns null when that row is not currently laid out, for example scrolled
                // off screen; the !! then throws, the catch below logs it and no selection
                // happens.
                val holder= recyclerView.findViewHolderForAdapterPosition(keys.indexOf(key))
                holder!!.itemView.findViewById<LinearLayout>(R.id.layout_item_device).performClick()
            }
        }catch (ex:Exception){
            // Errors are only logged; the flag is still reset below.
            Log.e("RecicleDeviceAdapter","OnPerfomClick: ${ex.message}")
        }
        // Cleared whether or not a live row's click handler ran and used it.
        performed=false

    }

    override fun onBindViewHolder(viewHolder: ContainerViewHolder, position: Int) {
        // With no map the inflated row is left untouched.
        if (modelList == null) return

        // Position maps to a key by map iteration order; with keys [a, b, c], position 1 binds
        // container b.
        val keys = modelList.keys.toTypedArray()
        val container = modelList!![keys[position]];

        // The divider is hidden when the list has a single row.
        if (modelList!!.size == 1) {
            viewHolder.layout_separator!!.visibility = View.GONE
        } else {
            viewHolder.layout_separator!!.visibility = View.VISIBLE
        }


        viewHolder.lbl_container_name.setText(container!!.safeGetName())

        // A stored picture for the container's id wins; otherwise the default icon is shown.
        if(ImageHelper.getInstance(_context).existImg(container!!.id)){
            viewHolder.img_device!!.setImageBitmap(ImageHelper.getInstance(_context)!!.getImgPrefsBase64Cropped(container!!.id))
        }else{
            viewHolder.img_device!!.setImageDrawable(ContextCompat.getDrawable(_context,R.drawable.mimoto_icon))
        }



        // Takes the first entry of the battery map, or null when there is no info or no battery
        // data.
        var totalBattery: FbBattery? = container!!.getInfo()?.let {
            if(it.battery != null)
            it!!.battery!!.entries.iterator().next().value
            else null
        }

        // Shows the first value inside that entry as a whole number with a percent sign, so a
        // stored 87 reads "87%"; with no battery the label is empty.
        viewHolder.lbl_container_totalBattery.setText( if (totalBattery == null) "" else totalBattery!!.value!!.entries.iterator().next().value.toLong().toString() + "%");
        viewHolder.layout_battery.visibility = View.VISIBLE

        // With no battery data the icon is chosen as for a level of 0.
        viewHolder.img_container_battery.setImageDrawable(ContextCompat.getDrawable(_context, Config.getIdImgBattery(if (totalBattery == null) 0L else totalBattery!!.value!!.entries.iterator().next().value as Long)))

        // Status text and battery icon are shown only when the container has info.
        if(container!!.getInfo() != null) {


            Config.getStatus(container, viewHolder.lbl_container_alertMode, _context)
            viewHolder.lbl_container_alertMode.visibility = View.VISIBLE
            viewHolder.img_container_battery.visibility = View.VISIBLE

        }else{
            viewHolder.lbl_container_alertMode.visibility = View.GONE
            viewHolder.img_container_battery.visibility = View.GONE
        }


        // First state: no info while the licence is neither cancelled nor expired; the row reads
        // "no signal" in red.
        if (container!!.getInfo() == null && !container!!.isLicenseCancelled && !container!!.isExpired) {



            viewHolder.lbl_container_lastSeen.setText(_context.resources.getString(R.string.dashboard_nosignal))
            viewHolder.lbl_container_lastSeen.setTextColor(_context.resources.getColor(R.color.colorRed))


            // Tapping a row with no signal only opens the dashboard tutorial.
            viewHolder.layout_item_device!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    DashboardActivity.showTutorial(_context as Activity)

                }
            })


        } else if ( (container!!.isExpired || container!!.isLicenseCancelled) && !container!!.isPendingPayment || container!!.getInfo()==null || container!!.getInfo().point==null || container!!.getInfo().point.timestamp==null){
            // Second state, reached when the container is expired or cancelled without pending
            // payment, or when info, its point or the point's timestamp is missing. Since && binds
            // tighter than ||, a cancelled container with pending payment still lands here if its
            // position data is missing.
            viewHolder.layout_battery.visibility = View.GONE
            viewHolder.lbl_container_alertMode.visibility = View.GONE

            // Cancelled is checked before expired, and pending payment falls through to the "no
            // data" text.
            if(container!!.isLicenseCancelled && !container!!.isPendingPayment){
                viewHolder.lbl_container_lastSeen.setText(_context.resources.getString(R.string.dashboard_canceled))
            }else if(container!!.isExpired && !container!!.isPendingPayment){
                viewHolder.lbl_container_lastSeen.setText(_context.resources.getString(R.string.dashboard_expired))

            }else {
               viewHolder.lbl_container_lastSeen.setText(_context.resources.getString(R.string.dashboard_nodata))
            }

            viewHolder.lbl_container_lastSeen.setTextColor(_context.resources.getColor(R.color.colorRed))

            viewHolder.layout_item_device!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Follows the label's order: cancelled or expired opens the dashboard's dialog
                    // for the key, with true for cancelled and false for expired; otherwise the
                    // tutorial, and with pending payment a tap does nothing.
                    if (container!!.isLicenseCancelled && !container!!.isPendingPayment) {
                        (_context as DashboardActivity).onDialogRequest(container!!.key!!, true)

                    } else if (container!!.isExpired && !container!!.isPendingPayment) {
                        (_context as DashboardActivity).onDialogRequest(container!!.key!!, false)
                    } else if (!container!!.isPendingPayment) {

                        DashboardActivity.showTutorial(_context as Activity)
                    }
                }
            })


        } else {


            viewHolder.layout_battery.visibility = View.VISIBLE
            viewHolder.lbl_container_alertMode.visibility = View.VISIBLE
            // Third state. The point timestamp is in seconds and is multiplied by 1000 for
            // SimpleDateFormat; the text is upper-cased and dots are removed, which drops the
            // period that some locales put after an abbreviated month.
            viewHolder.lbl_container_lastSeen.setText(_context.resources.getString(R.string.container_lastseen) + ": " + SimpleDateFormat("HH:mm dd MMM, yyyy").format(container!!.getInfo().point!!.timestamp * 1000).toString().toUpperCase().replace(".", ""))
            viewHolder.lbl_container_lastSeen.setTextColor(_context.resources.getColor(R.color.gray500))
            viewHolder.layout_item_device!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A click triggered from performClickMarker is not reported as a user selection
                    if (!performed) {
                        // Only user taps are logged as a container selection.
                        ActivityHelper.sendFirebaseEvent(_context, "SELECT_CONTAINER_DASHBOARD_LIST", container.id, "SELECT_CONTAINER")
                    } else {
                        // Clears the flag at once so the next tap is treated as a user tap.
                        performed = false
                    }

                    ((_context as Activity).window.decorView.findViewById(com.mapitapp.R.id.btnGoGoogleMaps) as ImageView)?.visibility = View.VISIBLE


                    (_context as Activity).window.decorView.findViewById<View>(com.mapitapp.R.id.devices_layout).visibility = View.GONE
                    (_context as Activity).window.decorView.findViewById<View>(com.mapitapp.R.id.device_info_layout).visibility = View.VISIBLE

                    (_context as DashboardActivity).setToolbarDeviceInfo(container!!.safeGetName())


                    (_context as DashboardActivity).container_selected = container

                    // The panel's icon uses the same stored-picture-or-default rule as the row.
                    if(ImageHelper.getInstance(_context).existImg(container!!.id)){
                        (layout_deviceInfo.findViewById(com.mapitapp.R.id.img_icon_device_info) as ImageView).setImageBitmap(ImageHelper.getInstance(_context)!!.getImgPrefsBase64Cropped(container!!.id))
                    }else{
                        (layout_deviceInfo.findViewById(com.mapitapp.R.id.img_icon_device_info) as ImageView).setImageDrawable(ContextCompat.getDrawable(_context,R.drawable.mimoto_icon))
                    }

                    var lyt_goto_routes: LinearLayout? = (layout_deviceInfo.findViewById(R.id.layout_goto_routes) as LinearLayout);
                    var lyt_goto_information: LinearLayout? = (layout_deviceInfo.findViewById(com.mapitapp.R.id.layout_goto_information) as LinearLayout);
                    var lyt_goto_alerts: LinearLayout? = (layout_deviceInfo.findViewById(R.id.layout_goto_alerts) as LinearLayout)
                    var lyt_goto_statistics: LinearLayout? = (layout_deviceInfo.findViewById(R.id.layout_goto_statistics) as LinearLayout);
                    // Config.getTextView applies the named font file to each panel label.
                    var lbl_device_info_name: TextView = Config.getTextView(_context, (layout_deviceInfo.findViewById(com.mapitapp.R.id.lbl_device_info_name) as TextView), "proxima_nova_extracomprimida_seminegreta.otf");
                    var lbl_position: TextView? = (layout_deviceInfo.findViewById(com.mapitapp.R.id.lbl_infoposition) as TextView);
                    var lbl_info_last_seen: TextView = Config.getTextView(_context, (layout_deviceInfo.findViewById(com.mapitapp.R.id.lbl_info_last_seen) as TextView), "proxima_nova_extracomprimida.otf");
                    var lbl_info_status: TextView = Config.getTextView(_context, (layout_deviceInfo.findViewById(com.mapitapp.R.id.lbl_info_status) as TextView), "proxima_nova_extracomprimida.otf");
                    var lbl_info_totalbattery: TextView = Config.getTextView(_context, (layout_deviceInfo.findViewById(com.mapitapp.R.id.lbl_info_totalbattery) as TextView), "proxima_nova_extracomprimida_seminegreta.otf");


                    var img_1 = (layout_deviceInfo.findViewById(R.id.img_1) as ImageView);
                    var img_2 = (layout_deviceInfo.findViewById(R.id.img_2) as ImageView);
                    var img_3 = (layout_deviceInfo.findViewById(R.id.img_3) as ImageView);
                    var img_4 = (layout_deviceInfo.findViewById(R.id.img_4) as ImageView);
                    var lbl_tab_settings = (layout_deviceInfo.findViewById(R.id.lbl_tab_settings) as TextView);

                    // The connect flavor shows a statistics icon and label on the third tab,
                    // matching the statistics button below, which opens StatisticsActivity in that
                    // flavor.
                    if(BuildConfig.FLAVOR.equals("connect")){
                        img_3.setImageDrawable(_context.resources.getDrawable(R.drawable.estadisticas));
                        lbl_tab_settings.setText(_context.resources.getString(R.string.title_tab_estadisticas));
                    }

                    // All four tab icons are tinted with the primary colour each time a row is
                    // selected.
                    img_1.setImageDrawable(Config.setTint(img_1.getDrawable(),_context.resources.getColor(R.color.colorPrimary)));
                    img_2.setImageDrawable(Config.setTint(img_2.getDrawable(),_context.resources.getColor(R.color.colorPrimary)));
                    img_3.setImageDrawable(Config.setTint(img_3.getDrawable(),_context.resources.getColor(R.color.colorPrimary)));
                    img_4.setImageDrawable(Config.setTint(img_4.getDrawable(),_context.resources.getColor(R.color.colorPrimary)));

                    var img_battery = (layout_deviceInfo.findViewById(R.id.img_battery_info) as ImageView);


                    // Battery icon, name and battery text are copied from the row's bound views,
                    // so the panel shows what the row showed.
                    img_battery!!.setImageDrawable(viewHolder.img_container_battery.getDrawable())
                    lbl_device_info_name!!.setText(viewHolder.lbl_container_name.getText())
                    lbl_position!!.setText(Config.getStreet(_context, container))
                    lbl_info_last_seen.setText(Config.getDetailLastSeen(_context, ConfigUtil.getDiffPoint(container)))

                    Config.getStatus(container, lbl_info_status!!, _context)

                    lbl_info_status!!.visibility = View.VISIBLE
                    lbl_info_totalbattery!!.setText(viewHolder.lbl_container_totalBattery!!.getText())


                    // The alert-centre onboarding is shown only on builds whose version name has
                    // the prefix tested here.
                    if (BuildConfig.VERSION_NAME.startsWith("4.6.0")) {
                        OnboardingUtils.showOnboarding(activity, "onboard_alert_center", R.id.img_4,
                            R.string.onboarding_primary_new_section,
                            R.string.onboarding_secondary_alert_center)
                    }

                    // These listeners only run after this click has finished, and by then the try
                    // block below has set GlobalScope.selectedContainer, so each guard only fails
                    // if that global is cleared in between. Every button also clears
                    // Config.isDashboardFirstLoad.
                    lyt_goto_routes!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Log.d("RecyclerView", "Go to routes");
                            Config.isDashboardFirstLoad = false;
                            var intentNotification = Intent(_context, ContainerDataView::class.java);
                            if (GlobalScope.selectedContainer != null) {
                                _context.startActivity(intentNotification);
                            }
                        }
                    });

                    // Started for a result with request code 0, so the result comes back to the
                    // dashboard activity.
                    lyt_goto_information!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            Log.d("RecyclerView", "Go to information");
                            Config.isDashboardFirstLoad = false;
                            var intentNotification = Intent(_context, InformationActivity::class.java);
                            if (GlobalScope.selectedContainer != null) {
                                (_context as Activity).startActivityForResult(intentNotification, 0);
                            }
                        }
                    })



                    lyt_goto_statistics!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Config.isDashboardFirstLoad = false;
                            Log.d("RecyclerView", "Go to statistics");

                            val extras = Bundle()
                            var intentNotification = Intent(_context, MaintenanceActivity::class.java);
                            // MaintenanceActivity by default, StatisticsActivity in the connect
                            // flavor.
                            if (BuildConfig.FLAVOR.equals("connect")) {
                                intentNotification = Intent(_context, StatisticsActivity::class.java);
                            }

                            intentNotification.putExtras(extras);

                            if (GlobalScope.selectedContainer != null) {
                                _context.startActivity(intentNotification);
                            }
                        }
                    })

                    lyt_goto_alerts!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Config.isDashboardFirstLoad = false;
                            Log.d("RecyclerView", "Go to alerts");
                            val bundle = Bundle()

                            // Sets the selection itself before the guard, then starts the alert
                            // centre for a result with request code 10.
                            GlobalScope.selectedContainer = container;

                            var intent: Intent? = null
                            intent = Intent(_context, AlertCenterActivity::class.java);

                            intent.putExtras(bundle)
                            if (GlobalScope.selectedContainer != null) {
                                (_context as Activity).startActivityForResult(intent, 10);
                            }
                        }
                    })

                    // Records the selection for the rest of the app, then hides every other
                    // container's marker and circle and zooms the map to level 15 on this marker.
                    try {
                        GlobalScope.selectedContainer = container;
                        Config.isShowingInfoDevice = true;
                        Config.selectedContainerKey = container.key;
                        Config.selectedContainerId = container.id;

                        Config.shouldLoadService = true;
                        val items: Collection<Container?> = modelList!!.values
                        for (item in items) {
                            // Containers without a marker are skipped.
                            if (item!!.key != container.key && item!!.marker != null) {
                                item!!.marker!!.isVisible = false
                                item!!.setCircleVisible(false)
                            }
                        }
                        (_context as DashboardActivity).mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(container?.marker!!.position, 15f),
                        );
                    } catch (e: Exception) {
                        // A missing marker makes the camera call throw; it is logged to
                        // Crashlytics, while the globals and hidden markers set before it stay in
                        // place.
                        FirebaseCrashlytics.getInstance().log("ERROR ON ANIMATE CAMERA (RecicleDeviceListAdapter): " + e.message)
                        Log.e("ERRORANIM","ERRORANIM",e)
                    }

                    // Marks the container as in detail view before its marker icon is refreshed.
                    container.isDetail = true;

                    // Icon and info window change only when a marker exists; the dashboard's
                    // notification check runs in either case.
                    if (container.marker != null) {
                        container!!.changeIcon(Config.getStatus(container, true));
                        container.marker!!.showInfoWindow()
                    }

                    (_context as DashboardActivity).checkNotifications(0);
                }
            })


        }

    }





    /**
     * One row per map entry.
     */
    override fun getItemCount(): Int {
        return modelList!!.size;
    }

    init {
        // The inflater is built from the adapter's context once and used for every row.
        inflater = LayoutInflater.from(_context);
    }

    /**
     * Holds one row's views, found once when the row is created; the four labels get their fonts
     * through Config.getTextView.
     */
    class ContainerViewHolder : RecyclerView.ViewHolder {
        var img_device: ImageView = itemView.findViewById(com.mapitapp.R.id.img_icon_device_info);
        var layout_item_device: LinearLayout = itemView.findViewById(R.id.layout_item_device);
        var img_container_battery: ImageView = itemView.findViewById(R.id.img_battery_info);
        var lbl_container_name: TextView = Config.getTextView(itemView.getContext(), (itemView.findViewById(com.mapitapp.R.id.lbl_device_info_name) as TextView), "proxima_nova_extracomprimida_seminegreta.otf");
        var lbl_container_lastSeen: TextView = Config.getTextView(itemView.getContext(), (itemView.findViewById(com.mapitapp.R.id.lbl_info_last_seen) as TextView), "proxima_nova_extracomprimida.otf");
        var lbl_container_totalBattery: TextView = Config.getTextView(itemView.getContext(), (itemView.findViewById(com.mapitapp.R.id.lbl_info_totalbattery) as TextView), "proxima_nova_extracomprimida_seminegreta.otf");
        var lbl_container_alertMode: TextView = Config.getTextView(itemView.getContext(), (itemView.findViewById(com.mapitapp.R.id.lbl_info_status) as TextView), "proxima_nova_extracomprimida.otf");
        var layout_battery: LinearLayout = itemView.findViewById(R.id.layout_battery);
        var layout_separator: LinearLayout = itemView.findViewById(R.id.layout_separator);

        /**
         * The view passed in must not be null.
         */
        constructor(v: View?) : super(v!!)

    }





}
