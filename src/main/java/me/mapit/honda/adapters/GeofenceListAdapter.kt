/*
 * Shows the geofences held in AlertCenterActivity.geofences as rows, each either a slot for
 * creating a geofence or an existing geofence with its name and an on/off switch. Switch clicks go
 * to the hosting AlertCenterActivity's alertsPresenter. Edit or create clicks store the chosen
 * geofence in GlobalScope and Config before opening GeofenceActivity for a result. The context is
 * cast to AlertCenterActivity and to Activity, so the adapter must be created with that activity.
 */
package me.mapit.honda.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Switch
import android.widget.TextView

import me.mapit.honda.R
import me.mapit.honda.activity.AlertCenterActivity
import me.mapit.honda.activity.GeofenceActivity
import me.mapit.honda.config.Config
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.objects.Geofence
import me.mapit.honda.util.ActivityHelper

class GeofenceListAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Every row gets its own view type (see getItemViewType), so a recycled view only comes back
     * to the position it was built for, which keeps the separator hidden on row 0 alone.
     */
    override fun getViewTypeCount(): Int {
        return count
    }

    override fun getCount(): Int {
        return AlertCenterActivity.geofences.size
    }

    override fun getItem(position: Int): Any {
        return AlertCenterActivity.geofences[position]
    }

    /**
     * Ids are all 0, so they cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getView(position: Int, viewIn: View?, parent: ViewGroup): View {
        val geofence = getItem(position) as Geofence
        val holder: ViewHolder
        val view: View

        if (viewIn == null) {
            holder = ViewHolder()
            val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.fragment_item_geofence, null as ViewGroup?, true)

            // Gets UI components controllers
            holder.tvEdit = view.findViewById(R.id.lbl_geofence_link)
            holder.tvTag = view.findViewById(R.id.lbl_geofence_tag)
            holder.tvSeparator = view.findViewById(R.id.lbl_geofence_name_separator)
            holder.swStatus = view.findViewById(R.id.switch_geofence_status)

            // Only the first row drops its top separator; doing this once at inflation holds
            // because views are not shared across positions.
            if (position == 0) {
                val separator: View = view.findViewById(R.id.layout_separator)
                separator.visibility = View.GONE
            }
            view.tag = holder
        } else {
            view = viewIn
            holder = viewIn.tag as ViewHolder
        }

        // The label is looked up by the position of the geofence's tag in TAGS; a tag missing from
        // TAGS gives index -1 and throws. Initialized geofences overwrite this label with their
        // name below.
        holder.tvTag!!.text = this.context.resources.getString(AlertCenterActivity.TAGS_NAMES[AlertCenterActivity.TAGS.indexOf(geofence.properties!!.tag!!)])
        // If client has choosen to edit geofence name
        holder.tvEdit!!.setOnClickListener { Log.d("GEOFENCE_LIST_ADAPTER", "Click on edit text") }
        ActivityHelper.setHint(holder.swStatus!!, this.context)
        holder.swStatus!!.setOnClickListener {
            (this.context as AlertCenterActivity).alertsPresenter.setGeofenceEnabled(holder.swStatus!!.isChecked, getItem(position) as Geofence, holder.swStatus!!)
        }
        // An uninitialized geofence is shown as a new-geofence slot with gray text and no switch,
        // and its link opens GeofenceActivity with the new request code.
        if (!geofence.isInitialized) {

            holder.swStatus!!.visibility = View.GONE
            holder.tvTag!!.setTextAppearance(context, R.style.item_name_semibold_gray)
            holder.tvSeparator!!.setTextAppearance(context, R.style.item_name_semibold_gray)
            holder.tvEdit!!.text = this.context.resources.getString(R.string.geofence_item_new)
            holder.tvEdit!!.setOnClickListener { startGeofenceActivity(geofence, AlertCenterActivity.NEW_GEOFENCE_REQUEST_CODE) }

        } else {

            holder.tvTag!!.text = geofence.properties!!.name
            holder.tvTag!!.setTextAppearance(context, R.style.item_name_semibold)
            holder.tvSeparator!!.setTextAppearance(context, R.style.item_name_semibold)
            holder.tvEdit!!.text = this.context.resources.getString(R.string.geofence_item_edit)
            holder.tvEdit!!.setOnClickListener { startGeofenceActivity(geofence, AlertCenterActivity.EDIT_GEOFENCE_REQUEST_CODE) }
            holder.swStatus!!.visibility = View.VISIBLE
            // The switch mirrors the stored active flag, which must be non-null; the click
            // listener then sends the toggled state, the geofence and the switch itself to the
            // presenter.
            holder.swStatus!!.isChecked = geofence.properties!!.active!!
            holder.swStatus!!.setOnClickListener {
                (this.context as AlertCenterActivity).alertsPresenter.setGeofenceEnabled(holder.swStatus!!.isChecked, this.getItem(position) as Geofence, holder.swStatus!!)
            }
            ActivityHelper.setHint(holder.swStatus!!, this.context)
        }
        return view
    }

    /**
     * The selection is written to the shared GlobalScope and Config before the launch so
     * GeofenceActivity can find it; the result comes back to the hosting activity under the given
     * request code.
     */
    private fun startGeofenceActivity(geofence: Geofence, request: Int) {
        // Set selected geofence
        GlobalScope.selectedGeofence = geofence
        Config.selectedGeofenceTag = geofence.properties!!.tag

        // Open Geofence Activity
        val addGeofences = Intent(this.context, GeofenceActivity::class.java)
        (this.context as Activity).startActivityForResult(addGeofences, request)
    }

    /**
     * Holds the views of a geofence row
     */
    private inner class ViewHolder {
        var tvTag: TextView? = null
        var tvEdit: TextView? = null
        var tvSeparator: TextView? = null
        var swStatus: Switch? = null
    }
}
