/*
 * Shows a four-column grid of time slots in a RecyclerView, with one slot optionally marked as
 * selected. The caller must call init after the fragment's view exists, because init looks up the
 * list inside that view. setSlotSelectionCallback must come after init, because it stores the
 * callback on the adapter that init creates.
 */
package me.mapit.honda.components

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.mapit.honda.R
import me.mapit.honda.objects.TimeSlot

class SlotSelectionFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_time_slot_selection, container, false)
    }

    /**
     * Each call builds a new layout manager and adapter, so calling init again replaces the list
     * and drops any callback set before.
     */
    fun init(availableSlots: List<TimeSlot>, selectedSlot: String? = null) {

        viewManager = GridLayoutManager(context, 4)
        viewAdapter = SlotSelectionAdapter(availableSlots, selectedSlot)

        recyclerView = view!!.findViewById<RecyclerView>(R.id.rv_time_selection).apply {

            setHasFixedSize(true)

            layoutManager = viewManager

            adapter = viewAdapter
        }
    }

    fun setSlotSelectionCallback(cb: (timeSlot: String) -> Unit) {
        (viewAdapter as SlotSelectionAdapter).selectionCallback = cb
    }

    private fun dpToPx(dp: Int, v: View): Int {
        return Math.round(dp * (v.resources.displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT))
    }
}
