package me.mapit.honda.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.mapit.honda.R
import me.mapit.honda.objects.AppointmentDay
import org.joda.time.LocalDate

class CalendarFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>

    private lateinit var selectionCallback: (LocalDate) -> Unit
    private lateinit var acceptedDays: Array<AppointmentDay>
    private lateinit var day: LocalDate

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    /**
     * Needs the view from onCreateView, so call it only after that. The calendar opens on the
     * current month.
     */
    fun init(acceptedDays: Array<AppointmentDay>, selectedDay: LocalDate? = null) {
        val view = view!!
        this.acceptedDays = acceptedDays
        this.day = LocalDate()

        // Labels 1 to 7 are Monday to Sunday, matching the adapter's Monday-first columns.
        view.findViewById<TextView>(R.id.lbl_weekday_1).text = this.weekdayName(1)
        view.findViewById<TextView>(R.id.lbl_weekday_2).text = this.weekdayName(2)
        view.findViewById<TextView>(R.id.lbl_weekday_3).text = this.weekdayName(3)
        view.findViewById<TextView>(R.id.lbl_weekday_4).text = this.weekdayName(4)
        view.findViewById<TextView>(R.id.lbl_weekday_5).text = this.weekdayName(5)
        view.findViewById<TextView>(R.id.lbl_weekday_6).text = this.weekdayName(6)
        view.findViewById<TextView>(R.id.lbl_weekday_7).text = this.weekdayName(7)

        view.findViewById<Button>(R.id.btn_month_previous).setOnClickListener {
            // Each month change makes a new adapter, so the callback is set again.
            // setSelectionCallback must run before these buttons are pressed, and the selection is
            // dropped.
            day = day.minusMonths(1)
            showCalendar()
            setSelectionCallback(selectionCallback)
        }

        view.findViewById<Button>(R.id.btn_month_next).setOnClickListener {
            day = day.plusMonths(1)
            showCalendar()
            setSelectionCallback(selectionCallback)
        }

        showCalendar(selectedDay)
    }

    /**
     * Needs viewAdapter, so call it after init.
     */
    fun setSelectionCallback(cb: (LocalDate) -> Unit) {
        selectionCallback = cb
        (viewAdapter as CalendarAdapter).selectionCallback = cb
    }

    private fun showCalendar(selectedDay: LocalDate? = null) {
        val view = view!!
        val previousMonthButton = view.findViewById<Button>(R.id.btn_month_previous)

        // Treats acceptedDays as sorted earliest first. If the first accepted date is 1 or 15 March,
        // March's 1st is not after it and "previous" is hidden. An empty array hides both buttons.
        val isFirstMonth = if (acceptedDays.size != 0) {
            !day.withDayOfMonth(1).isAfter(
                LocalDate.fromDateFields(acceptedDays.first().date!!)
            )
        } else true

        previousMonthButton.visibility = if (isFirstMonth) View.GONE else View.VISIBLE

        val nextMonthButton = view.findViewById<Button>(R.id.btn_month_next)

        // If the last accepted date is 20 April, 1 May comes after it, so "next" is hidden while
        // April shows.
        val isLastMonth = if (acceptedDays.size != 0) {
            day.plusMonths(1).withDayOfMonth(1).isAfter(
                LocalDate.fromDateFields(acceptedDays.last().date!!)
            )
        } else true

        nextMonthButton.visibility = if (isLastMonth) View.GONE else View.VISIBLE

        view.findViewById<TextView>(R.id.lbl_month_year).text = day.toString("MMMM yyyy")

        // A new layout manager and adapter are made for every month shown.
        viewManager = GridLayoutManager(context, 7)
        viewAdapter = CalendarAdapter(day, acceptedDays, selectedDay)
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_calendar).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a grid layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter
        }
    }

    /**
     * Get weekday name in chosen language based on day of week number.
     * @param dayOfWeek number of day of week to retrieve name for ([DateTimeConstants.MONDAY] to [DateTimeConstants.SUNDAY]
     */
    private fun weekdayName(dayOfWeek: Int): String {
        // Picks the date with that weekday in the current week, only to format its short name in
        // the default locale.
        val dateTime = LocalDate.now().withDayOfWeek(dayOfWeek)
        return dateTime.toString("EEE").capitalize().take(3)
    }
}
