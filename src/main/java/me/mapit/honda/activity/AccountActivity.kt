/*
 * Shows a supervisor's profile and lets the user switch to an edit form, save changes and go back.
 * The activity is injected with AccountPresenter, registers itself as its view, and asks it for
 * supervisor data on every resume; the presenter answers through the four callbacks below, each of
 * which first hides the loader. The editing flag lives in the presenter, so initViews must be
 * called after every setEditingMode change to keep the layouts in step. Back, from the hardware
 * key or the toolbar, leaves edit mode first and closes the screen only when not editing.
 */
package me.mapit.honda.activity

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_account.*

import me.mapit.honda.App
import me.mapit.honda.BuildConfig
import me.mapit.honda.Presenters.AccountPresenter
import me.mapit.honda.R
import me.mapit.honda.contracts.AccountContract
import me.mapit.honda.util.ActivityHelper

class AccountActivity : AppCompatActivity(), AccountContract.View {

    @Inject
    lateinit var accountPresenter: AccountPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        (application as App).component.inject(this)
        accountPresenter.setView(this)

        initViews(false)

        btn_edit_profile.setOnClickListener {
            // Flips the presenter's flag, then redraws from the new value, so view and presenter
            // cannot disagree.
            accountPresenter.setEditingMode(!accountPresenter.isEditing())
            initViews(accountPresenter.isEditing())
        }

        iv_animation.setBackgroundResource(R.drawable.loader_anim)
        // Posting defers start() until the view is attached; starting an AnimationDrawable
        // directly in onCreate may leave it on its first frame.
        iv_animation.post { (iv_animation.background as AnimationDrawable).start() }
    }

    override fun onResume() {
        super.onResume()
        loader.visibility = View.VISIBLE
        // Refetching on every resume keeps the profile current after returning from another
        // screen; the loader is hidden by whichever callback answers.
        accountPresenter.getSupervisor()
    }

    override fun onBackPressed() {
        loader.visibility = View.GONE
        if(accountPresenter.isEditing())
        {
            accountPresenter.setEditingMode(false)
            initViews(accountPresenter.isEditing())
        }
        else
            super.onBackPressed()
    }

    private fun initViews(editing: Boolean) {
        if (editing) {
            layout_edit_profile.visibility = View.VISIBLE
            layout_profile.visibility = View.GONE
            lbl_back.visibility = View.VISIBLE
            btn_save.visibility = View.VISIBLE
            toolbar_title.visibility = View.GONE
            // The connect fields are hidden for the honda build flavor and shown for every other
            // flavor.
            account_connect_fields.visibility = if(BuildConfig.FLAVOR.equals("honda")) View.GONE else View.VISIBLE

        } else {
            layout_edit_profile.visibility = View.GONE
            layout_profile.visibility = View.VISIBLE
            lbl_back.visibility = View.GONE
            btn_save.visibility = View.GONE
            toolbar_title.visibility = View.VISIBLE
        }

        btn_settings.visibility = View.GONE
        btn_exit.visibility = View.GONE
        btn_back.visibility = View.VISIBLE
        toolbar_title.text = getString(R.string.activity_account)

        // Listeners are reassigned on each initViews call, replacing the previous ones rather than
        // stacking duplicates.
        btn_back.setOnClickListener {
            if(accountPresenter.isEditing())
            {
                accountPresenter.setEditingMode(false)
                initViews(accountPresenter.isEditing())
            }
            else
                onBackPressed()
        }

        btn_save.setOnClickListener {
            loader.visibility = View.VISIBLE
            // The three fields are sent as typed, with no checks here; onUpdatedSupervisor or
            // onUpdatedError hides the loader again.
            accountPresenter.setSupervisor(profile_et_username.text.toString(), profile_et_usersurname.text.toString(), profile_et_phone.text.toString())
        }
    }

    override fun onSupervisorError(code: Int?, message: String) {
        loader.visibility = View.GONE
        // Any exception while building or showing the dialog is logged and swallowed, leaving the
        // loader hidden with no retry offered.
        try{
            ActivityHelper.sendFirebaseEvent(this, "show_supervisor_error_popup", null, "pop_up")
            MaterialDialog.Builder(this)
                    .title(getString(R.string.dialog_reload_title))
                    .content(getString(R.string.dialog_reload_desc))
                    .positiveText(getString(R.string.dashboard_okay))
                    .negativeText(getString(R.string.action_cancel))
                    .onPositive { _, _ ->
                        loader.visibility = View.VISIBLE
                        // Retrying repeats the onResume request, with the loader shown until the
                        // next callback.
                        accountPresenter.getSupervisor()
                    }
                    .show()
        }catch(e: Exception){
            Log.e("Account", "Error when showing dialog")
        }
    }

    override fun onObtainedSupervisor(email: String, name: String, surname: String, phone: String) {
        loader.visibility = View.GONE
        profile_lbl_email.text = email
        // For example, name "first" and surname "last" give "first last"; the edit fields get the
        // parts separately.
        profile_lbl_username.text = "$name $surname"
        profile_et_username.setText(name)
        profile_et_usersurname.setText(surname)
        profile_lbl_phone.text = phone
        profile_et_phone.setText(phone)
    }

    override fun onUpdatedError() {
        loader.visibility = View.GONE
        ActivityHelper.sendFirebaseEvent(this, "show_updated_error_popup", null, "pop_up")
        MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_reload_title))
                .content(getString(R.string.dialog_reload_desc))
                .positiveText(getString(R.string.dashboard_okay))
                .onPositive { _, _ -> onBackPressed() }
                .show()
    }

    override fun onUpdatedSupervisor(name: String?, surname: String?, phone: String?) {
        loader.visibility = View.GONE
        // Only the read-only labels are updated; the name is shown only when both parts are
        // non-null, and the edit fields keep what was typed.
        if (name != null && surname != null)
            profile_lbl_username.text = "$name $surname"
        if (phone != null)
            profile_lbl_phone.text = phone
        // If the presenter is still editing this returns to the profile view; otherwise it
        // finishes the activity.
        onBackPressed()
        Log.d("AccountActivity", "Supervisor updated")
    }
}
