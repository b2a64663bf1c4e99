// Stand-in for the view properties that the kotlin-android-extensions compiler plugin would
// generate for layout activity_login (the plugin cannot run with android-all 15). Only the ids that
// LoginActivity uses; each property looks its view up by id, typed as that code uses it.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import me.mapit.honda.R

val Activity.login_bt_sign_in: View
    get() = findViewById(R.id.login_bt_sign_in)

val Activity.login_et_email: EditText
    get() = findViewById(R.id.login_et_email)

val Activity.login_et_password: EditText
    get() = findViewById(R.id.login_et_password)

val Activity.login_iv_animation: View
    get() = findViewById(R.id.login_iv_animation)

val Activity.login_iv_show2: ImageView
    get() = findViewById(R.id.login_iv_show2)

val Activity.login_rl_loader: View
    get() = findViewById(R.id.login_rl_loader)

val Activity.login_toolbar: View
    get() = findViewById(R.id.login_toolbar)

val Activity.login_tv_link_pass: View
    get() = findViewById(R.id.login_tv_link_pass)
