/*
 * A two-step signup screen: step one checks email and password locally, and step two collects
 * personal, address and IBAN data and passes it to SignupPresenter. After the finish button, the
 * presenter drives a chain of callbacks: onUserCreated calls updatePassword, onPasswordUpdated
 * calls authenticate, and onAuthenticate opens DashboardActivity. Each later step reads email and
 * password again from the step-one fields. The loader shown by the finish button is hidden by
 * showErrorLabels, onUserCreatedError, onPasswordUpdatedError, onAuthenticateError and
 * onAuthenticate. When the email field loses focus, an existence check runs, and its answer
 * arrives in onCheckedExists or onCheckedError.
 */
package me.mapit.honda.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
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

import kotlinx.android.synthetic.main.activity_signup.*

import me.mapit.honda.App
import me.mapit.honda.BuildConfig
import me.mapit.honda.Presenters.SignupPresenter
import me.mapit.honda.R
import me.mapit.honda.config.Config
import me.mapit.honda.contracts.SignupContract
import me.mapit.honda.objects.Supervisor
import me.mapit.honda.objects.SupervisorDetail
import me.mapit.honda.util.ActivityHelper

import org.apache.commons.validator.routines.checkdigit.CheckDigitException
import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit

class SignupActivity : AppCompatActivity(), SignupContract.View {

    /**
     * Stays null until attemptRegister accepts step one and builds it together with
     * supervisorDetail.
     */
    private var supervisor: Supervisor? = null
    private var supervisorDetail: SupervisorDetail? = null
    /**
     * Tracks whether the password is shown as plain text. The hide/show icon flips it on each tap.
     */
    private var showPassword = false

    /**
     * Filled by the component inject call in onCreate, so it must not be touched before that call.
     */
    @Inject lateinit var signupPresenter: SignupPresenter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        (application as App).component.inject(this)
        // The inject call just above has to come first; otherwise this lateinit access would
        // throw. It registers the activity for the presenter callbacks listed in the contract.
        signupPresenter.setView(this)

        ActivityHelper.sendFirebaseEvent(this, "OPEN_ACTIVITY_SIGNUP", null, "OPEN_ACTIVITY")

        // The screen always opens on step one; attemptRegister switches to step two.
        signup_rl_step1.visibility = View.VISIBLE
        signup_rl_step2.visibility = View.GONE

        // Loader
        signup_iv_animation.setBackgroundResource(R.drawable.loader_anim)
        // Starting the animation is posted so it runs after onCreate, once the view is attached.
        // The cast relies on loader_anim being a frame-animation drawable.
        signup_iv_animation.post {
            val frameAnimation = signup_iv_animation.background as AnimationDrawable
            frameAnimation.start()
        }

        signup_tv_optin.text = getString(R.string.signup_info_optin, getString(R.string.app_name_official))

        customTextView(signup_tv_tos)

        // In the "connect" build flavor, both Honda-specific sections of the form stay hidden.
        if (BuildConfig.FLAVOR == "connect") {
            signup_ll_general_honda.visibility = View.GONE
            signup_ll_details_honda.visibility = View.GONE
        }

        // IBAN input format
        signup_et_iban.addTextChangedListener(object : TextWatcher {
            // Despite its name, the group separator is a dash.
            private val space = '-'


            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            // Keeps the IBAN in blocks of four joined by dashes. For example, "ES9121000418"
            // becomes "ES91-2100-0418": a dash goes in at index 4, then at index 9. Editing s here
            // fires the watcher again, and that pass finds nothing to change, so the recursion
            // stops.
            override fun afterTextChanged(s: Editable) {
                // Remove spacing char
                var i = 0
                while (i < s.length) {
                    // A dash survives only at a separator slot (index 4, 9, 14…) that is not the
                    // last character. Any stray dash goes, and so does a trailing one like in
                    // "ES91-", so backspacing over it works.
                    if (space == s[i] && ((i + 1) % 5 != 0 || i + 1 == s.length)) {
                        s.delete(i, i + 1)
                    } else {
                        i++
                    }
                }
                // Insert char where needed.
                i = 4
                // Index 4 and every fifth index after it are the separator slots.
                while (i < s.length) {
                    val c = s[i]
                    // Only if it's a letter or digit where there should be a space we insert a space
                    if ("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(c)) {
                        s.insert(i, "" + space)
                    }
                    i += 5
                }
            }
        })

        // Register stays enabled only while the terms box is checked; onResume applies the same
        // rule again.
        signup_cb_tos.setOnClickListener { signup_bt_register.isEnabled = signup_cb_tos.isChecked }

        // The click checks the terms box again, so a stale enabled state cannot start
        // registration.
        signup_bt_register.setOnClickListener { if (signup_cb_tos.isChecked) attemptRegister() }

        // Sends the step-two fields exactly as typed, including the dashed IBAN. The presenter
        // answers through showErrorLabels, onUserCreated or onUserCreatedError.
        signup_bt_finish.setOnClickListener {
            signup_loader.visibility = View.VISIBLE
            signupPresenter.register(signup_et_email.text.toString() /*email*/,
                    signup_et_name.text.toString() /*name*/,
                    signup_et_surname.text.toString() /*surname*/,
                    signup_et_telf.text.toString() /*phone*/,
                    signup_et_dni.text.toString() /*dni*/,
                    signup_et_calle.text.toString() /*street*/,
                    signup_et_numero.text.toString() /*number*/,
                    signup_et_cp.text.toString()/* Post code */,
                    signup_et_prov.text.toString()/* province */,
                    signup_et_ciudad.text.toString()/* city */,
                    signup_et_iban.text.toString() /*iban*/,
                    false,
                    signup_cb_optin.isChecked /* newsletter */)

        }

        // The && binds tighter than ||, so either an Enter key event or the Done action closes the
        // keyboard and consumes the event. Any other action returns false and keeps the default
        // handling.
        signup_et_password.setOnEditorActionListener({ _, id, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || id == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(signup_et_password)
                return@setOnEditorActionListener true
            }
            false
        })

        signup_iv_hide_show.setOnClickListener {
            if (!showPassword) {
                signup_et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                showPassword = true
                signup_iv_hide_show.setImageResource(R.drawable.ic_visibility)
            } else {
                signup_et_password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                showPassword = false
                signup_iv_hide_show.setImageResource(R.drawable.ic_visibility_disabled)
            }
            // Swapping the input type can move the cursor, so it is put back at the end of the
            // text.
            signup_et_password.setSelection(signup_et_password.length() )
        }

        signup_et_email.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                hideKeyboard(view)
                // The remote lookup runs only for a value longer than five characters that
                // Config.isEmailValid accepts. The answer comes back in onCheckedExists or
                // onCheckedError.
                if (signup_et_email.length() > 5 && Config.isEmailValid(signup_et_email.text.toString())) {
                    signupPresenter.isExisting(signup_et_email.text.toString())
                }
            }
        }

        signup_et_password.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus)
                hideKeyboard(view)
        }

        setupToolbar()
    }

    override fun onCheckedError() {
        Log.e("Signup", "Error checking")
    }

    /**
     * An existing account puts an error on the email field and focuses it. Otherwise, a non-null
     * suggestion shows a tappable hint. With neither, nothing changes.
     */
    override fun onCheckedExists(exists: Boolean, suggestion: String?) {
        if (exists) {
            signup_et_email.error = resources.getString(R.string.signup_already_exists)
            signup_et_email.requestFocus()
        } else if (suggestion != null) {
            // Show Did you mean? Hint
            signup_tv_email_hint.text = Html.fromHtml(resources.getString(R.string.signup_didyoumean) + " <font color=blue>$suggestion</font>?")
            signup_tv_email_hint.visibility = View.VISIBLE
            // Tapping the hint replaces the typed email with the suggestion and hides the hint.
            signup_tv_email_hint.setOnClickListener {
                signup_et_email.setText(suggestion)
                signup_tv_email_hint.visibility = View.GONE
            }
        }
    }

    /**
     * The second link of the chain: the code returned for the new user is sent with the step-one
     * email and password to set the password.
     */
    override fun onUserCreated(code: String) {
        signupPresenter.updatePassword(signup_et_email.text.toString(), signup_et_password.text.toString(), code)
    }

    /**
     * The dialog's only button has an empty handler, so tapping it just dismisses the dialog.
     */
    override fun onUserCreatedError() {
        signup_loader.visibility = View.GONE
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.signup_existing_user))
                .setNegativeButton("Aceptar") { _, _ -> }
                .create().show()
    }

    /**
     * Both labels are set on every call, so a passing field clears an earlier message. If both
     * fail, the IBAN label asks for focus last and keeps it.
     */
    override fun showErrorLabels(required: Boolean, ibanCorrect: Boolean) {
        signup_loader.visibility = View.GONE
        signup_tv_required_fields.visibility = if (required) View.VISIBLE else View.GONE
        if (required)
            signup_tv_required_fields.requestFocus()
        signup_tv_invalid_iban.visibility = if (ibanCorrect) View.GONE else View.VISIBLE
        if (!ibanCorrect)
            signup_tv_invalid_iban.requestFocus()

    }



    /**
     * The third link logs the new user in with the Firebase instance token, and success lands in
     * onAuthenticate.
     */
    override fun onPasswordUpdated() {
        signupPresenter.authenticate(signup_et_email.text.toString(), signup_et_password.text.toString(), FirebaseInstanceId.getInstance().token)
    }

    override fun onPasswordUpdatedError() {
        signup_loader.visibility = View.GONE
    }

    /**
     * The last link opens the dashboard and closes signup, so Back cannot return to the form.
     */
    override fun onAuthenticate() {
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
        signup_loader.visibility = View.GONE
        Log.d("SignupActivity", "Login response successful.")
    }

    override fun onAuthenticateError() {
        signup_loader.visibility = View.GONE
    }

    /**
     * Runs on each return to the screen. It re-disables register if the terms box is unchecked and
     * hides any email suggestion left from before.
     */
    override fun onResume() {
        super.onResume()
        if (!signup_cb_tos.isChecked)
            signup_bt_register.isEnabled = false
        signup_tv_email_hint.visibility = View.GONE
    }

    /**
     * Attempt to register.  If there are form errors (invalid email, invalid password, etc.), the
     * errors are presented and no actual register attempt is made.
     */
    private fun attemptRegister() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)


        // Reset errors.
        signup_et_email.error = null
        signup_et_password.error = null

        // Store values at the time of the register attempt.
        val email = signup_et_email.text.toString()
        val password = signup_et_password.text.toString()

        var cancel = false
        // Password is checked before email, so if both fail, the email field ends up with focus.
        var focusView: View? = null

        // Check for a valid password.
        if (password == "" || !Config.isPasswordValid(password)) {
            signup_et_password.error = getString(R.string.error_invalid_password)
            focusView = signup_et_password
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            signup_et_email.error = getString(R.string.error_field_required)
            focusView = signup_et_email
            cancel = true
        } else if (!Config.isEmailValid(email)) {
            signup_et_email.error = getString(R.string.error_invalid_email)
            focusView = signup_et_email
            cancel = true
        }


        // Every branch that sets cancel also sets focusView, so the !! below cannot fail.
        if (cancel) {
            // If any errors, focus the respectively field
            focusView!!.requestFocus()
        } else {
            // If everything is ok, load second part of register
            signup_rl_step2.visibility = View.VISIBLE
            signup_rl_step1.visibility = View.GONE

            supervisor = Supervisor()
            supervisorDetail = SupervisorDetail()

            // The account login is the email as typed in step one. The fixed values fast=1 and
            // App="Android" are always the same.
            supervisor!!.login = signup_et_email.text.toString()
            supervisor!!.fast = 1
            supervisorDetail!!.App = "Android"

        }
    }

    /**
     * Sets up the toolbar.
     */
    @SuppressLint("setTextI18n")
    private fun setupToolbar() {

        // The toolbar views are looked up by ids from com.mapitapp.R rather than this app's R.
        // Only the back button stays visible, and it leads to WelcomeActivity.
        val btnSettings = signup_toolbar.findViewById<ImageView>(com.mapitapp.R.id.btn_settings)
        val btnBack = signup_toolbar.findViewById<ImageView>(com.mapitapp.R.id.btn_back)
        val btnShare = signup_toolbar.findViewById<ImageView>(com.mapitapp.R.id.btn_share)
        val btnSave = Config.getTextView(this, signup_toolbar.findViewById(com.mapitapp.R.id.btn_save), "proxima_nova_comprimida.otf")
        val btnExit = Config.getTextView(this, signup_toolbar.findViewById(com.mapitapp.R.id.btn_exit), "proxima_nova_comprimida.otf")
        val btnTitle = Config.getTextView(this, signup_toolbar.findViewById(com.mapitapp.R.id.toolbar_title), "proxima_nova_extracomprimida_seminegreta.otf")

        btnSave.visibility = View.GONE
        btnShare.visibility = View.GONE
        btnExit.visibility = View.GONE
        btnSettings.visibility = View.GONE

        btnTitle.visibility = View.GONE
        btnBack.visibility = View.VISIBLE

        // Not used from signup, change title
        btnTitle.text = ""

        btnBack.setOnClickListener {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }
    }

    /**
     * Back closes this screen and opens WelcomeActivity, the same as the toolbar back button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, WelcomeActivity::class.java))
        finish()
    }

    /**
     * Builds "part1 part2 part3 part4", where part2 opens tos_url, part3 is black and part4 opens
     * privacy_url. Each span is measured back from the current end. For example, with a 10-char
     * part1 and an 8-char part2, the link covers indices 11–19. Appending a 5-char " part3 "
     * padding brings the length to 26, and the color span covers 20–25, leaving out the trailing
     * space.
     */
    private fun customTextView(view: TextView) {
        val spanTxt = SpannableStringBuilder(resources
                .getString(R.string.tos_part1) + " ")
        spanTxt.append(resources.getString(R.string.tos_part2))
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(resources.getString(R.string.tos_url))
                startActivity(intent)
            }
        }, spanTxt.length - resources.getString(R.string.tos_part2).length, spanTxt.length, 0)
        spanTxt.append(" " + resources.getString(R.string.tos_part3) + " ")
        spanTxt.setSpan(ForegroundColorSpan(Color.BLACK), spanTxt.length - resources.getString(R.string.tos_part3).length - 1, spanTxt.length - 1, 0)
        spanTxt.append(resources.getString(R.string.tos_part4))
        spanTxt.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(resources.getString(R.string.privacy_url))
                startActivity(intent)
            }
        }, spanTxt.length - resources.getString(R.string.tos_part4).length, spanTxt.length, 0)
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spanTxt, TextView.BufferType.SPANNABLE)
    }

    @SuppressLint("ServiceCast")
    fun hideKeyboard(view: View?) {
        // A null view throws at the !! below, so callers must pass a real view.
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Validates the iban and returns the result. Checks both length and CODE checksum.
     *
     * @param ibanCode IBAN code to check
     * @return true if valid, false if not.
     */
    private fun ibanIsValid(ibanCode: String): Boolean {
        // calculate throws CheckDigitException on input it cannot process, such as a wrong length
        // or invalid characters, and that becomes false here. Otherwise isValid decides using the
        // IBAN mod-97 checksum.
        val iban = IBANCheckDigit()
        try {
            iban.calculate(ibanCode)  // check length
            return iban.isValid(ibanCode) // check checksum
        } catch (e: CheckDigitException) {
            Log.e("Signup", "IBAN error " + e.message)
            return false
        }

    }
}
