/*
 * Feeds a pager with a day page and, outside the "connect" build flavor, a week page; position 0
 * builds a RoutesActivity fragment carrying the date, and the page titles come from string
 * resources.
 */
package me.mapit.honda.adapters

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import me.mapit.honda.BuildConfig
import me.mapit.honda.R
import me.mapit.honda.activity.RoutesActivity
import me.mapit.honda.activity.StatsGraphic

// View Pager adapter to show Day and Week
class ContainerDataPagerAdapter(fm: FragmentManager, val date: String?, val context: Context) : FragmentPagerAdapter(fm) {


    /**
     * Any position other than 0 yields a new StatsGraphic, so the date, which may be null, reaches
     * only the first page under the "date" key.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            val routesIndicatorFragment: Fragment
            val bundle = Bundle()
            bundle.putString("date", date)
            routesIndicatorFragment = RoutesActivity()
            routesIndicatorFragment.arguments = bundle
            routesIndicatorFragment
        } else {
            StatsGraphic()
        }
    }

    override fun getCount(): Int {
        // The "connect" version only shows the day page
        val tot = if (BuildConfig.FLAVOR == "connect")
            1
        else
            2

        return tot
    }

    /**
     * Position 0 is titled day and every other position week, matching the pages that getItem
     * builds.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0)
            context.getString(R.string.day)
        else
            context.getString(R.string.week)

    }
}
