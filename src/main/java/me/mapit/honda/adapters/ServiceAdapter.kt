/*
 * Binds a list of ServiceV1 records into rows that show the next-service mark, a revision date and
 * a status label, and it greys every row after the first. onCreateViewHolder stores the parent's
 * context and first locale in the holder, so onBindViewHolder can format numbers and fetch strings
 * without looking them up again. Status "0" and "1" both show the pending label, and an unknown
 * status shows "-".
 */
package me.mapit.honda.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.NumberFormat
import java.util.Locale

import me.mapit.honda.R
import me.mapit.honda.objects.ServiceV1

import org.joda.time.DateTime

class ServiceAdapter(private val services: List<ServiceV1>): RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)
        val context = parent.context
        val resources = parent.resources

        // This is the first entry of the configuration's locale list, and it sets the kilometre
        // grouping, so 15000 may show as 15,000 or 15.000.
        val locale = ConfigurationCompat.getLocales(resources.configuration)[0]
        return ServiceViewHolder(view, context, locale)
    }

    override fun getItemCount(): Int = services.size

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        val v = services[position]

        val txtKm = holder.view.findViewById<TextView>(R.id.txt_km)
        val txtDate = holder.view.findViewById<TextView>(R.id.txt_date)
        val txtStatus = holder.view.findViewById<TextView>(R.id.txt_status)

        // "ANUAL" is shown as it is, and any other value must parse as an Int: a null fails at !!
        // and a non-numeric text fails at toInt, both while binding.
        if(v.nextService == "ANUAL") {
            txtKm.text = "ANUAL"
        } else {
            val nf = NumberFormat.getIntegerInstance(holder.locale)
            val km = nf.format(v.nextService!!.toInt())
            txtKm.text = km
        }
        // Joda parses revisionDate as an ISO date-time string, and a malformed value throws during
        // binding.
        txtDate.text = DateTime.parse(v.revisionDate).toString("dd/MM/yyyy")
        
        // 0 - Mantenimiento pendiente
        // 2 - Mantenimiento pasado
        // 3 - Mantenimiento ignorado

        when (v.status) {
            "0" -> txtStatus.text = holder.context.getString(R.string.maint_plan_status_pending)
            "1" -> txtStatus.text = holder.context.getString(R.string.maint_plan_status_pending)
            "2" -> txtStatus.text = holder.context.getString(R.string.maint_plan_status_passed)
            "3" -> txtStatus.text = holder.context.getString(R.string.maint_plan_status_ignored)
            else -> txtStatus.text = "-"
        }

        //si no estoy en la primera celda, hago gris los textos para resaltar la primera.
        if (position > 0) {
            // The divider colour is resolved on each bind and applied to all three texts of the
            // row.
            val headerColor = ContextCompat.getColor(holder.context, R.color.divider)
            txtKm.setTextColor(headerColor)
            txtDate.setTextColor(headerColor)
            txtStatus.setTextColor(headerColor)
        } else {
            // A reused holder may come from a grey row, so the first row gets its own colours back.
            txtKm.setTextColor(holder.textColors)
            txtDate.setTextColor(holder.textColors)
            txtStatus.setTextColor(holder.textColors)
        }
    }

    /**
     * Only txt_km's inflated colours are captured, and the first row applies them to all three
     * texts.
     */
    class ServiceViewHolder(val view: View, val context: Context, val locale: Locale): RecyclerView.ViewHolder(view) {
        /** The row texts' colours as inflated, before any bind greys them. */
        val textColors: ColorStateList = view.findViewById<TextView>(R.id.txt_km).textColors
    }
}
