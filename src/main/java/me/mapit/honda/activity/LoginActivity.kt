/*
 * Shows a login form that checks the email and password on the device, then passes them with the
 * Firebase instance token to an injected LoginPresenter. The presenter answers through
 * onAuthenticate or onAuthenticateError. onCreate injects dependencies before it binds the view to
 * the presenter. If a token is already saved, it opens the dashboard straight away. A loader
 * overlay appears when a request starts and either callback hides it. Both the toolbar back button
 * and the system back key go to WelcomeActivity.
 */
package me.mapit.honda.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.iid.FirebaseInstanceId

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

import me.mapit.honda.App
import me.mapit.honda.Presenters.LoginPresenter
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.contracts.LoginContract
import me.mapit.honda.util.ActivityHelper

class LoginActivity : AppCompatActivity(), LoginContract.View {
    /**
     * True while the password field shows plain text. The eye icon's click handler flips it, and
     * the icon shown always matches it.
     */
    private var showPassword = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginActivityInstance = this
        (application as App).component.inject(this)
        // loginPresenter is a lateinit field that inject fills, so setView must come after the
        // inject call.
        loginPresenter.setView(this)

        ActivityHelper.sendFirebaseEvent(this@LoginActivity, "OPEN_ACTIVITY_LOGIN", null, "OPEN_ACTIVITY")

        login_iv_animation.setBackgroundResource(R.drawable.loader_anim)
        // Posting defers start() until the view has been laid out, after the animated background
        // has been set.
        login_iv_animation.post{
            val frameAnimation: AnimationDrawable = login_iv_animation.background as AnimationDrawable
            frameAnimation.start()
        }

        // Any non-empty saved token counts as an existing session. Even so, the rest of onCreate
        // still runs after finish().
        if(Config.getPreferences(this@LoginActivity, "token") != ""){
            val intent = Intent(this@LoginActivity, DashboardActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Enter or the IME Done action submits the form, and returning true consumes the event.
        // The event can be null for IME actions, hence the safe call.
        login_et_password.setOnEditorActionListener { _, id, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER || id == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                true
            } else false
        }

        login_iv_show2.setOnClickListener {
            if(!showPassword){
                login_et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                showPassword = true
                login_iv_show2.setImageResource(R.drawable.ic_visibility)
            }
            else{
                login_et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                showPassword = false
                login_iv_show2.setImageResource(R.drawable.ic_visibility_disabled)
            }
            // Moves the caret back to the end of the text after the input type changes.
            login_et_password.setSelection(login_et_password.length())
        }

        login_bt_sign_in.setOnClickListener { attemptLogin() }

        login_tv_link_pass.setOnClickListener{
            val intent = Intent(applicationContext, RemindActivity::class.java)
            //Avvio la nuova activity
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        loginActivityInstance = this
        setupToolbar()
    }

    private fun setupToolbar(){
        val settingsButton = login_toolbar.findViewById<View>(com.mapitapp.R.id.btn_settings) as ImageView
        val backButton = login_toolbar.findViewById<View>(com.mapitapp.R.id.btn_back) as ImageView
        val shareButton = login_toolbar.findViewById<View>(com.mapitapp.R.id.btn_share) as ImageView
        val saveButton = Config.getTextView(this@LoginActivity, login_toolbar.findViewById<View>(com.mapitapp.R.id.btn_save) as TextView, "proxima_nova_comprimida.otf")
        val exitButton = Config.getTextView(this@LoginActivity, login_toolbar.findViewById<View>(com.mapitapp.R.id.btn_exit) as TextView, "proxima_nova_comprimida.otf")
        val title = Config.getTextView(this@LoginActivity, login_toolbar.findViewById<View>(com.mapitapp.R.id.toolbar_title) as TextView, "proxima_nova_extracomprimida_seminegreta.otf")

        // Everything in the shared toolbar is hidden except the back button, which always leads to
        // WelcomeActivity.
        saveButton.visibility = View.GONE
        shareButton.visibility = View.GONE
        exitButton.visibility = View.GONE
        settingsButton.visibility = View.GONE
        title.visibility = View.GONE
        backButton.visibility = View.VISIBLE
        title.text=""

        backButton.setOnClickListener {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }
    }

    override fun onBackPressed() {
        // super finishes this activity. WelcomeActivity is then started so back does not simply
        // return to whatever came before.
        super.onBackPressed()
        startActivity(Intent(this, WelcomeActivity::class.java))
        finish()
    }

    override fun onAuthenticate() {
        Log.d("LoginActivity", "Login response successful.")

        val intent = Intent(this@LoginActivity, DashboardActivity::class.java)
        startActivity(intent)
        finish()
        // The loader is hidden after finish(). The views still exist until the activity is
        // destroyed.
        login_rl_loader.visibility = View.GONE

    }
    
    override fun onAuthenticateError(){
        Log.e("LoginActivity", "Login response unsuccessful. ")
        login_et_password.error = getString(R.string.error_invalid_user_login)
        login_et_password.requestFocus()
        login_rl_loader.visibility = View.GONE
    }

    private fun attemptLogin() {
        // Focusing the email field gives currentFocus a value before the !! on the next line reads
        // its window token.
        login_et_email!!.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
        // Reset errors.
        login_et_email.error = null
        login_et_password.error = null
        // Store values at the time of the login attempt.
        val email = login_et_email.text.toString()
        val password = login_et_password.text.toString()
        var cancel = false
        var focusView: View? = null

        // Check for a valid password, if the user entered one.
        if (password == "" || !Config.isPasswordValid(password)) {
            // The password is checked before the email. If both are invalid, both get errors but
            // focusView ends on the email field. For example, empty email plus a short password
            // leaves focus on the email field.
            login_et_password.error = getString(R.string.error_invalid_password)
            focusView = login_et_password
            cancel = true
        }
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            login_et_email.error = getString(R.string.error_field_required)
            focusView = login_et_email
            cancel = true
        } else if (!Config.isEmailValid(email)) {
            login_et_email.error = getString(R.string.error_invalid_email)
            focusView = login_et_email
            cancel = true
        }

        // Only a fully valid form reaches the presenter. Otherwise focus moves to the last field
        // that failed.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            login_rl_loader.visibility = View.VISIBLE
            // The token may be null if none has been issued yet, and it is passed on unchanged.
            val refreshedToken = FirebaseInstanceId.getInstance().token
            loginPresenter.authenticate(email, password, refreshedToken)
        }
    }

    companion object {
        /**
         * Points at the most recent instance, since it is reassigned in onCreate and onResume.
         * Reading it before any LoginActivity has been created throws.
         */
        lateinit var loginActivityInstance: Activity

    }

    /**
     * Injected in onCreate. Any use before the inject call throws an uninitialized-property
     * exception.
     */
    @Inject
    lateinit var loginPresenter: LoginPresenter;
}
