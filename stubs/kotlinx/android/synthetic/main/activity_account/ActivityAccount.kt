// Stand-in for the view properties that the kotlin-android-extensions compiler plugin would
// generate for layout activity_account (the plugin cannot run with android-all 15). Only the ids that
// AccountActivity uses; each property looks its view up by id, typed as that code uses it.
package kotlinx.android.synthetic.main.activity_account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import me.mapit.honda.R

val Activity.account_connect_fields: View
    get() = findViewById(R.id.account_connect_fields)

val Activity.btn_back: View
    get() = findViewById(R.id.btn_back)

val Activity.btn_edit_profile: View
    get() = findViewById(R.id.btn_edit_profile)

val Activity.btn_exit: TextView
    get() = findViewById(R.id.btn_exit)

val Activity.btn_save: TextView
    get() = findViewById(R.id.btn_save)

val Activity.btn_settings: View
    get() = findViewById(R.id.btn_settings)

val Activity.iv_animation: View
    get() = findViewById(R.id.iv_animation)

val Activity.layout_edit_profile: View
    get() = findViewById(R.id.layout_edit_profile)

val Activity.layout_profile: View
    get() = findViewById(R.id.layout_profile)

val Activity.lbl_back: TextView
    get() = findViewById(R.id.lbl_back)

val Activity.loader: View
    get() = findViewById(R.id.loader)

val Activity.profile_et_phone: EditText
    get() = findViewById(R.id.profile_et_phone)

val Activity.profile_et_username: EditText
    get() = findViewById(R.id.profile_et_username)

val Activity.profile_et_usersurname: EditText
    get() = findViewById(R.id.profile_et_usersurname)

val Activity.profile_lbl_email: TextView
    get() = findViewById(R.id.profile_lbl_email)

val Activity.profile_lbl_phone: TextView
    get() = findViewById(R.id.profile_lbl_phone)

val Activity.profile_lbl_username: TextView
    get() = findViewById(R.id.profile_lbl_username)

val Activity.toolbar_title: TextView
    get() = findViewById(R.id.toolbar_title)
