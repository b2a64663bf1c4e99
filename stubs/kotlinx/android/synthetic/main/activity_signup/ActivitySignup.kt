// Stand-in for the view properties that the kotlin-android-extensions compiler plugin would
// generate for layout activity_signup (the plugin cannot run with android-all 15). Only the ids that
// SignupActivity uses; each property looks its view up by id, typed as that code uses it.
package kotlinx.android.synthetic.main.activity_signup

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import me.mapit.honda.R

/**
 * As with the other layouts, every access repeats findViewById rather than reading the
 * per-activity view cache that the plugin's accessors use inside an Activity.
 */
val Activity.signup_bt_finish: View
    get() = findViewById(R.id.signup_bt_finish)

val Activity.signup_bt_register: View
    get() = findViewById(R.id.signup_bt_register)

val Activity.signup_cb_optin: CheckBox
    get() = findViewById(R.id.signup_cb_optin)

val Activity.signup_cb_tos: CheckBox
    get() = findViewById(R.id.signup_cb_tos)

val Activity.signup_et_calle: EditText
    get() = findViewById(R.id.signup_et_calle)

val Activity.signup_et_ciudad: EditText
    get() = findViewById(R.id.signup_et_ciudad)

val Activity.signup_et_cp: EditText
    get() = findViewById(R.id.signup_et_cp)

val Activity.signup_et_dni: EditText
    get() = findViewById(R.id.signup_et_dni)

val Activity.signup_et_email: EditText
    get() = findViewById(R.id.signup_et_email)

val Activity.signup_et_iban: EditText
    get() = findViewById(R.id.signup_et_iban)

val Activity.signup_et_name: EditText
    get() = findViewById(R.id.signup_et_name)

val Activity.signup_et_numero: EditText
    get() = findViewById(R.id.signup_et_numero)

val Activity.signup_et_password: EditText
    get() = findViewById(R.id.signup_et_password)

val Activity.signup_et_prov: EditText
    get() = findViewById(R.id.signup_et_prov)

val Activity.signup_et_surname: EditText
    get() = findViewById(R.id.signup_et_surname)

val Activity.signup_et_telf: EditText
    get() = findViewById(R.id.signup_et_telf)

val Activity.signup_iv_animation: View
    get() = findViewById(R.id.signup_iv_animation)

val Activity.signup_iv_hide_show: ImageView
    get() = findViewById(R.id.signup_iv_hide_show)

val Activity.signup_ll_details_honda: View
    get() = findViewById(R.id.signup_ll_details_honda)

val Activity.signup_ll_general_honda: View
    get() = findViewById(R.id.signup_ll_general_honda)

val Activity.signup_loader: View
    get() = findViewById(R.id.signup_loader)

val Activity.signup_rl_step1: View
    get() = findViewById(R.id.signup_rl_step1)

val Activity.signup_rl_step2: View
    get() = findViewById(R.id.signup_rl_step2)

val Activity.signup_toolbar: View
    get() = findViewById(R.id.signup_toolbar)

val Activity.signup_tv_email_hint: TextView
    get() = findViewById(R.id.signup_tv_email_hint)

val Activity.signup_tv_invalid_iban: View
    get() = findViewById(R.id.signup_tv_invalid_iban)

val Activity.signup_tv_optin: TextView
    get() = findViewById(R.id.signup_tv_optin)

val Activity.signup_tv_required_fields: View
    get() = findViewById(R.id.signup_tv_required_fields)

val Activity.signup_tv_tos: TextView
    get() = findViewById(R.id.signup_tv_tos)
