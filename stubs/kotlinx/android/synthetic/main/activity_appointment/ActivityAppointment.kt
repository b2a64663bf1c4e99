// Stand-in for the view properties that the kotlin-android-extensions compiler plugin would
// generate for layout activity_appointment (the plugin cannot run with android-all 15). Only the ids that
// AppointmentActivity uses; each property looks its view up by id, typed as that code uses it.
package kotlinx.android.synthetic.main.activity_appointment

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import me.mapit.honda.R

/**
 * Each property here calls findViewById again on every access. The plugin's generated accessors,
 * when used inside an Activity, keep the views they find in a per-activity cache. Repeated reads
 * of properties such as sv_root or the step labels therefore cost a fresh lookup each time in this
 * stub.
 */
val Activity.btn_back: View
    get() = findViewById(R.id.btn_back)

val Activity.btn_breakdown: ImageView
    get() = findViewById(R.id.btn_breakdown)

val Activity.btn_confirm: View
    get() = findViewById(R.id.btn_confirm)

val Activity.btn_courtesy: ImageView
    get() = findViewById(R.id.btn_courtesy)

val Activity.btn_date_next: View
    get() = findViewById(R.id.btn_date_next)

val Activity.btn_date_next_arrow: ImageView
    get() = findViewById(R.id.btn_date_next_arrow)

val Activity.btn_delete: View
    get() = findViewById(R.id.btn_delete)

val Activity.btn_delete_cross: View
    get() = findViewById(R.id.btn_delete_cross)

val Activity.btn_maintenance: ImageView
    get() = findViewById(R.id.btn_maintenance)

val Activity.btn_other: ImageView
    get() = findViewById(R.id.btn_other)

val Activity.btn_other_next: View
    get() = findViewById(R.id.btn_other_next)

val Activity.btn_paint: ImageView
    get() = findViewById(R.id.btn_paint)

val Activity.btn_reason_next: View
    get() = findViewById(R.id.btn_reason_next)

val Activity.btn_reason_next_arrow: ImageView
    get() = findViewById(R.id.btn_reason_next_arrow)

val Activity.btn_time_next: View
    get() = findViewById(R.id.btn_time_next)

val Activity.btn_time_next_arrow: ImageView
    get() = findViewById(R.id.btn_time_next_arrow)

val Activity.btn_tyres: ImageView
    get() = findViewById(R.id.btn_tyres)

val Activity.divider4_review: View
    get() = findViewById(R.id.divider4_review)

val Activity.ic_breakdown: ImageView
    get() = findViewById(R.id.ic_breakdown)

val Activity.ic_courtesy_bike: ImageView
    get() = findViewById(R.id.ic_courtesy_bike)

val Activity.ic_maintenance: ImageView
    get() = findViewById(R.id.ic_maintenance)

val Activity.ic_other: ImageView
    get() = findViewById(R.id.ic_other)

val Activity.ic_paint: ImageView
    get() = findViewById(R.id.ic_paint)

val Activity.ic_pickup_date: View
    get() = findViewById(R.id.ic_pickup_date)

val Activity.ic_tyres: ImageView
    get() = findViewById(R.id.ic_tyres)

val Activity.sv_root: ScrollView
    get() = findViewById(R.id.sv_root)

val Activity.tv_breakdown: TextView
    get() = findViewById(R.id.tv_breakdown)

val Activity.tv_courtesy: TextView
    get() = findViewById(R.id.tv_courtesy)

val Activity.tv_maintenance: TextView
    get() = findViewById(R.id.tv_maintenance)

val Activity.tv_original_parts: TextView
    get() = findViewById(R.id.tv_original_parts)

val Activity.tv_other: TextView
    get() = findViewById(R.id.tv_other)

val Activity.tv_paint: TextView
    get() = findViewById(R.id.tv_paint)

val Activity.tv_tyres: TextView
    get() = findViewById(R.id.tv_tyres)

val Activity.txt_comments_desc: TextView
    get() = findViewById(R.id.txt_comments_desc)

val Activity.txt_comments_title: TextView
    get() = findViewById(R.id.txt_comments_title)

val Activity.txt_courtesy_bike: TextView
    get() = findViewById(R.id.txt_courtesy_bike)

val Activity.txt_date: TextView
    get() = findViewById(R.id.txt_date)

val Activity.txt_other_comments: EditText
    get() = findViewById(R.id.txt_other_comments)

val Activity.txt_other_reason: EditText
    get() = findViewById(R.id.txt_other_reason)

val Activity.txt_pickup_date: TextView
    get() = findViewById(R.id.txt_pickup_date)

val Activity.txt_pickup_date_title: View
    get() = findViewById(R.id.txt_pickup_date_title)

val Activity.txt_reason_other: TextView
    get() = findViewById(R.id.txt_reason_other)

val Activity.txt_step_instruction: TextView
    get() = findViewById(R.id.txt_step_instruction)

val Activity.txt_step_title: TextView
    get() = findViewById(R.id.txt_step_title)
