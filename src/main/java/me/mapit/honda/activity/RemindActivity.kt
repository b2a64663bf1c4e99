package me.mapit.honda.activity

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import me.mapit.honda.ObjectsKotlin.UpdateSupervisorPassword
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.objects.Supervisor
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.ApiUtil
import me.mapit.honda.util.Dialogs

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Opened from the login screen's link. Step one mails a code to the email; step two sets the new
 * password with that code and, once the dialog is closed, returns to the login screen below.
 */
class RemindActivity : AppCompatActivity() {
    private lateinit var emailField: EditText
    private lateinit var codeField: EditText
    private lateinit var passwordField: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind)

        emailField = findViewById(R.id.remind_et_email)
        codeField = findViewById(R.id.remind_et_code)
        passwordField = findViewById(R.id.remind_et_password)

        val title = Config.getTextView(this, findViewById(R.id.toolbar_title), "proxima_nova_extracomprimida_seminegreta.otf")
        title.text = getString(R.string.remind_title)
        findViewById<View>(R.id.btn_back).setOnClickListener { onBackPressed() }

        val f = "proxima_nova_extracomprimida_clara.otf"
        Config.getButton(this, findViewById(R.id.remind_bt_send) as Button, f).setOnClickListener { sendCode() }
        Config.getButton(this, findViewById(R.id.remind_bt_change) as Button, f).setOnClickListener { changePassword() }

        val animation = findViewById<ImageView>(R.id.iv_animation)
        animation.setBackgroundResource(R.drawable.loader_anim)
        animation.post { (animation.background as AnimationDrawable).start() }
    }

    private fun sendCode() {
        emailField.error = null
        val email = emailField.text.toString()
        if (TextUtils.isEmpty(email)) {
            emailField.error = getString(R.string.error_field_required)
            emailField.requestFocus()
            return
        } else if (!Config.isEmailValid(email)) {
            emailField.error = getString(R.string.error_invalid_email)
            emailField.requestFocus()
            return
        }

        ActivityHelper.setLoading(true, this)
        val supervisor = Supervisor()
        supervisor.email = email
        supervisor.login = email
        Config.apiService.recoverPassword("connect", supervisor).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                ActivityHelper.setLoading(false, this@RemindActivity)
                if (response.isSuccessful) {
                    findViewById<View>(R.id.remind_layout_password).visibility = View.VISIBLE
                    Dialogs.showDialog(getString(R.string.remind_code_sent_title), getString(R.string.remind_code_sent_text, email), this@RemindActivity)
                } else if (response.code() == 404) {
                    emailField.error = getString(R.string.remind_unknown_email)
                    emailField.requestFocus()
                } else
                    showError()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                ActivityHelper.setLoading(false, this@RemindActivity)
                showError()
            }
        })
    }

    private fun changePassword() {
        codeField.error = null
        passwordField.error = null
        val code = codeField.text.toString().trim()
        val password = passwordField.text.toString()
        if (!Config.isPasswordValid(password)) {
            passwordField.error = getString(R.string.error_invalid_password)
            passwordField.requestFocus()
            return
        }
        if (TextUtils.isEmpty(code)) {
            codeField.error = getString(R.string.error_field_required)
            codeField.requestFocus()
            return
        }

        ActivityHelper.setLoading(true, this)
        val body = UpdateSupervisorPassword(emailField.text.toString(), password, code)
        ApiUtil.subscribe(Config.apiService.updatePassword("connect", body), {
            ActivityHelper.setLoading(false, this)
            // Closing the dialog, by its button or by Back, returns to the login screen.
            Dialogs.showDialog(getString(R.string.remind_password_changed_title), getString(R.string.remind_password_changed_text), this)
                    .setOnDismissListener { finish() }
        }, { error ->
            ActivityHelper.setLoading(false, this)
            if (error is HttpException && error.code() == 403) {
                codeField.error = getString(R.string.remind_wrong_code)
                codeField.requestFocus()
            } else
                showError()
        })
    }

    private fun showError() {
        Dialogs.showDialog(getString(R.string.dialog_error_title), getString(R.string.dialog_something_went_wrong), this)
    }
}
