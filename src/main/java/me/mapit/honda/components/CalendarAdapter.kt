/*
 * Lays out one month as a Monday-to-Sunday grid for a RecyclerView and lets the user pick a day.
 * The constructor widens the month to whole weeks and builds the list of dates once. Binding then
 * greys cells outside the month or missing from acceptedDays, and adds click handling only to the
 * rest. A click reports the date through selectionCallback, then moves selectedItem and refreshes
 * the old and new cells so only one stays highlighted. selectionCallback can be assigned after
 * construction because it is read only when a click happens.
 */
package me.mapit.honda.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import me.mapit.honda.R
import me.mapit.honda.objects.AppointmentDay
import org.joda.time.DateTimeConstants
import org.joda.time.Days
import org.joda.time.DurationFieldType
import org.joda.time.LocalDate

class CalendarAdapter(
    val day: LocalDate,
    val acceptedDays: Array<AppointmentDay>,
    initialSelected: LocalDate? = null
) :
    RecyclerView.Adapter<CalendarAdapter.MyViewHolder>() {

    class MyViewHolder(val dayView: TextView) : RecyclerView.ViewHolder(dayView)

    var selectionCallback: ((LocalDate) -> Unit)? = null
    /**
     * Joda weeks start on Monday, so withDayOfWeek moves the 1st back within its own week: if the
     * 1st is a Wednesday, startDay is two days earlier. endDay likewise moves the month's last day
     * forward to its Sunday.
     */
    val startDay = day.withDayOfMonth(1).withDayOfWeek(DateTimeConstants.MONDAY)
    val endDay =
        day.plusMonths(1).withDayOfMonth(1).minusDays(1).withDayOfWeek(DateTimeConstants.SUNDAY)
    val days: List<LocalDate> = daysBetween(startDay, endDay)

    /**
     * If initialSelected lies outside the grid, indexOf gives -1, which matches no position, so no
     * cell starts highlighted.
     */
    var selectedItem: Int? =
        if (initialSelected != null) days.indexOf(initialSelected) else null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val textView = LayoutInflater.from(parent.context)
            .inflate(R.layout.calendar_day, parent, false) as TextView
        return MyViewHolder(textView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val cellDate = days[position]
        // Color, background and click listener are reset on every bind because holders are reused
        // across cells.
        holder.dayView.setOnClickListener(null)
        holder.dayView.setTextColor(ContextCompat.getColor(holder.dayView.context, R.color.colorBlack))
        holder.dayView.setText(cellDate.toString("d"))
        holder.dayView.setBackground(ContextCompat.getDrawable(holder.dayView.context, R.drawable.style_calendar_day))

        // Leading and trailing cells from neighbouring months stay grey and get no click listener.
        if (cellDate.isBefore(day.withDayOfMonth(1)) || cellDate.isAfter(day.plusMonths(1).withDayOfMonth(1).minusDays(1))) {
            holder.dayView.setTextColor(ContextCompat.getColor(holder.dayView.context, R.color.gray250))
        } else {
            var found: AppointmentDay? = null
            for (d in acceptedDays) {
                // A match needs the stored Date to equal this date's midnight in the default time
                // zone; a null date throws.
                if (d.date!! == cellDate.toDate()) {
                    found = d
                    break
                }
            }

            if (found == null) {
                holder.dayView.setTextColor(ContextCompat.getColor(holder.dayView.context, R.color.gray250))
            } else {
                holder.dayView.setOnClickListener {
                    selectionCallback?.invoke(cellDate)
                    // Rebinding the old position clears its highlight, because only the cell at
                    // selectedItem gets the selected style.
                    if (selectedItem != null) {
                        notifyItemChanged(selectedItem!!)
                    }
                    selectedItem = position
                    notifyItemChanged(selectedItem!!)
                }
            }
        }

        // The selected style is applied last so it overrides the grey or black text set above.
        if (selectedItem != null && position == selectedItem) {
            holder.dayView.setBackground(ContextCompat.getDrawable(holder.dayView.context, R.drawable.style_calendar_day_selected))
            holder.dayView.setTextColor(ContextCompat.getColor(holder.dayView.context, R.color.colorWhiteText))
        }
    }

    override fun getItemCount() = days.size

    private fun daysBetween(startDay: LocalDate, endDay: LocalDate): List<LocalDate> {
        val days = ArrayList<LocalDate>()
        val numDays = Days.daysBetween(startDay, endDay).getDays()

        // The range is inclusive, so both ends are kept: five weeks from Monday to Sunday is 34
        // days apart and gives 35 cells.
        for (i in 0..numDays) {
            days.add(
                startDay.withFieldAdded(DurationFieldType.days(), i)
            )
        }
        return days
    }
}
