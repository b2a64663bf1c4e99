package me.mapit.honda.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import me.mapit.honda.R

/**
 * Simple list adapter which will populate a list of items with subjects' names.
 */
internal class SubjectsSpinnerAdapter(val context: Context, var dataSource: List<CharSequence>) : BaseAdapter() {

    /**
     * The inflater is fetched once from the adapter's context and reused for both view kinds.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Returns the view to be used for the initial status.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Temporary view to access its holder.
        val view: View
        val holder: ItemHolder
        if (convertView == null) {
            // Associate with a new view, walk the view hierarchy and
            // populating the views to be used.
            view = inflater.inflate(R.layout.custom_spinner_item, parent, false)
            holder = ItemHolder(view)
            // The holder is stored in the tag so a recycled convertView skips the findViewById
            // calls.
            view.tag = holder
        } else {
            view = convertView
            // Assumes convertView came from this adapter and already carries an ItemHolder.
            holder = convertView.tag as ItemHolder
        }

        // Populate with actual data.
        holder.label.text = dataSource[position]
        return view
    }

    /**
     * Returns the view to be used in the drop down menu.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Temporary view to access its holder.
        val view: View
        val holder: ItemHolder
        if (convertView == null) {
            // Associate with a new view, walk the view hierarchy and
            // populating the views to be used.
            view = inflater.inflate(R.layout.custom_spinner_dropdown_item, parent, false)
            // ItemHolder casts item_text to TextView, so both item layouts must contain that id.
            holder = ItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ItemHolder
        }

        // Populate with actual data.
        holder.label.text = dataSource[position]
        // Manage separators.
        if (position != 0) {
            // Every item but the first shows its separator. The ?. skips layouts without
            // layout_separator.
            holder.separator?.visibility = View.VISIBLE
        } else {
            holder.separator?.visibility = View.GONE
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItemId(position: Int): Long {
        // Ids follow position, not content, so they change whenever dataSource is replaced or
        // reordered.
        return position.toLong()
    }

    /**
     * Helper class to manage views' association.
     */
    private class ItemHolder(row: View?) {
        // View to show label
        internal val label: TextView = row?.findViewById(R.id.item_text) as TextView
        // View to hold the separator or blank space view, if any.
        internal val separator: View? = row?.findViewById(R.id.layout_separator)
    }
}
