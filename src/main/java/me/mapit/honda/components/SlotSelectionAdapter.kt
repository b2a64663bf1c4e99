/*
 * Lays out quarter-hour times from 08:00 up to 19:45 as text cells, kept only for hours in which
 * at least one TimeSlot starts. A cell is clickable only when its time exactly equals an available
 * slot's startTime; other cells are grayed out. A click passes the time string to
 * selectionCallback and moves the highlight by rebinding the old and new positions. selectedItem
 * is an index into slots.
 */
package me.mapit.honda.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import me.mapit.honda.R
import me.mapit.honda.objects.TimeSlot

import org.joda.time.DurationFieldType
import org.joda.time.Hours
import org.joda.time.LocalTime

/**
 * Renders selectable time slots
 */
class SlotSelectionAdapter(val availableSlots: List<TimeSlot>, initialSelected: String? = null) : RecyclerView.Adapter<SlotSelectionAdapter.MyViewHolder>() {

    /**
     * Receives the clicked "HH:mm" string before the highlight moves.
     */
    var selectionCallback: ((String) -> Unit)? = null

    class MyViewHolder(val dayView: TextView) : RecyclerView.ViewHolder(dayView)

    val slots: List<String>
    /**
     * Reads the hour from the first two characters, e.g. "09:45" gives 9. It is declared before
     * init because init's generateSlots reads it, and initializers run in declaration order.
     */
    val availableHours: List<Int> = availableSlots.map { it.startTime!!.substring(0, 2).toInt() }.distinct()
    var selectedItem: Int? = null

    init {
        slots = generateSlots(LocalTime(8, 0), LocalTime(20, 0))
        // indexOf gives -1 when the time is not among slots; no position equals -1, so nothing
        // starts highlighted.
        selectedItem = initialSelected?.let { slots.indexOf(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.calendar_day, parent, false) as TextView
        return MyViewHolder(textView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val date = slots[position]

        holder.dayView.run {

            text = date
            layoutParams.also {

                it.width = dpToPx(76, this)
                it.height = dpToPx(34, this)

                setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                background = ContextCompat.getDrawable(context, R.drawable.style_calendar_day)
            }
        }

        // Exact string match, so startTime must use the same zero-padded "HH:mm" form as the
        // generated labels.
        val timeSlot = availableSlots
                .firstOrNull { it.startTime == date }

        if (timeSlot != null) {
            holder.dayView.setOnClickListener {
                selectionCallback?.invoke(date)
                // Rebinds the previous selection so it loses its highlight, then rebinds the new
                // one so it gains it.
                selectedItem?.also { notifyItemChanged(it) }
                selectedItem = position
                notifyItemChanged(selectedItem!!)
            }
        } else {
            // a recycled view may still carry the listener of an available slot
            holder.dayView.setOnClickListener(null)
            holder.dayView.setTextColor(ContextCompat.getColor(holder.dayView.context, R.color.gray250))
        }

        // The defaults were reset above on every bind, so a recycled view shows the selected style
        // only at the selected position.
        selectedItem?.also {
            if (position == it) {
                holder.dayView.also {
                    it.background = ContextCompat.getDrawable(it.context, R.drawable.style_calendar_day_selected)
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.colorWhiteText))
                }

            }
        }
    }

    override fun getItemCount() = slots.size


    private fun generateSlots(start: LocalTime, end: LocalTime): List<String> {

        // quarter-hour slots, kept only for hours that have an available slot
        val totalHours: List<LocalTime> = mutableListOf<LocalTime>().also {
            // From 08:00 to 20:00 this gives 12 hours × 4 = 48 candidates; for example i = 5
            // yields 09:15. If only hours 9 and 14 are available, 8 slots remain.
            var slotsAmount = (Hours.hoursBetween(start, end).hours * 4)
            for (i in 0..(slotsAmount - 1)) {
                val slot = start.withFieldAdded(DurationFieldType.minutes(), 15 * i)
                if (availableHours.contains(slot.hourOfDay)) {
                    it.add(slot)
                }

            }

        }

        // Gives zero-padded 24-hour labels such as "09:15", which are the strings matched against
        // startTime.
        return totalHours.map { it.toString("HH:mm") }

    }

    private fun dpToPx(dp: Int, v: View): Int {
        val displayMetrics = v.resources.displayMetrics
        // Scales by the logical density. For example, 76 dp at density 2 (xhdpi) gives 152 px.
        return Math.round(dp.toFloat() * displayMetrics.density)
    }


}
