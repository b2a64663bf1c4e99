// Stand-in for the view properties that the kotlin-android-extensions compiler plugin would
// generate for layout activity_container_data (the plugin cannot run with android-all 15). Only the ids that
// ContainerDataView uses; each property looks its view up by id, typed as that code uses it.
package kotlinx.android.synthetic.main.activity_container_data

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

import me.mapit.honda.R

val Activity.btn_back: View
    get() = findViewById(R.id.btn_back)

val Activity.btn_exit: TextView
    get() = findViewById(R.id.btn_exit)

val Activity.btn_save: TextView
    get() = findViewById(R.id.btn_save)

val Activity.btn_settings: View
    get() = findViewById(R.id.btn_settings)

val Activity.container_data_tablayout: TabLayout
    get() = findViewById(R.id.container_data_tablayout)

val Activity.container_data_viewpager: ViewPager
    get() = findViewById(R.id.container_data_viewpager)

val Activity.lbl_back: TextView
    get() = findViewById(R.id.lbl_back)

val Activity.toolbar_title: TextView
    get() = findViewById(R.id.toolbar_title)
