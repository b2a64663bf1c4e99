/*
 * Hosts a ViewPager whose pages come from ContainerDataPagerAdapter, seeded with the "date" intent
 * extra, and kept in step with a hidden TabLayout. A RoutesActivity page registers itself through
 * onLoaded, and afterwards onCallBack selects the first tab and passes a date to it. onCallBack
 * therefore depends on onLoaded having run first. The toolbar shows only a back button and the
 * routes title.
 */
package me.mapit.honda.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_container_data.*

import me.mapit.honda.R
import me.mapit.honda.adapters.ContainerDataPagerAdapter
import me.mapit.honda.config.Config
import me.mapit.honda.contracts.ContainerDataContract

class ContainerDataView : AppCompatActivity(), ContainerDataCallback, ContainerDataContract.RoutesCallback {

    var containerDataPagerAdapter: ContainerDataPagerAdapter? = null
    var routesChild: RoutesActivity? = null

    override fun onLoaded(routesActivity: RoutesActivity) {
        this.routesChild = routesActivity
    }

    override fun onCallBack(date: String) {
        // Both tab 0 and the registered routes page are force-unwrapped, so this throws if either
        // is missing.
        container_data_tablayout.getTabAt(0)!!.select()
        routesChild!!.onResumeFragment(date)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container_data)


        // The extra is passed as read, so it is null when the launching intent did not include
        // "date".
        containerDataPagerAdapter = ContainerDataPagerAdapter(supportFragmentManager, intent.getStringExtra("date"), applicationContext)
        // Set up the ViewPager with the sections adapter.
        container_data_viewpager.adapter = containerDataPagerAdapter
        // These two listeners link pager and tabs both ways; with the tabs hidden, pages change by
        // swiping or by the tab selection in onCallBack.
        container_data_viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(container_data_tablayout))
        container_data_tablayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container_data_viewpager))
        container_data_tablayout.visibility = View.GONE

        Config.getTextView(this, btn_save, "proxima_nova_comprimida.otf")
        Config.getTextView(this, btn_exit, "proxima_nova_comprimida.otf")
        Config.getTextView(this, lbl_back, "proxima_nova_comprimida.otf")
        Config.getTextView(this, toolbar_title, "proxima_nova_extracomprimida_seminegreta.otf")


        btn_settings.visibility = View.GONE
        lbl_back.visibility = View.GONE
        btn_save.visibility = View.GONE
        btn_back.visibility = View.VISIBLE
        btn_exit.visibility = View.GONE
        toolbar_title.visibility = View.VISIBLE
        toolbar_title.text = resources.getString(R.string.activity_routes)

        btn_back.setOnClickListener{
            onBackPressed()
        }
    }

    /**
     * Both the toolbar back button and the hardware key end here.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }
}
