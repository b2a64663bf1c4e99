/*
 * Builds and shows full-screen AlertDialogs for the app from inflated layouts, for generic
 * messages, links, GIFs, errors, yes/no choices and call-to-action prompts. Each builder inflates
 * a layout, fills the title, text, image and footer views it knows by id, and stretches the scroll
 * root to the screen height. It then creates the dialog with the full-screen style, shows it,
 * wires the buttons and returns the dialog so callers can dismiss it later. The
 * dashboard-returning close paths clear Config.isShowingInfoDevice and Config.selectedContainerId
 * before leaving.
 */
package me.mapit.honda.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import me.mapit.honda.R
import me.mapit.honda.activity.DashboardActivity
import me.mapit.honda.config.Config
import pl.droidsonroids.gif.GifImageView

object Dialogs {
    /**
     * Shows a generic message dialog. When onClose is given it fully replaces the default close
     * handling, so that callback must dismiss the dialog itself. Otherwise the close button
     * dismisses and, if goToDashboardOnClose is set, opens DashboardActivity.
     */
    fun showDialog(
        title: String,
        msg: CharSequence,
        context: Context,
        image: Drawable? = null,
        goToDashboardOnClose: Boolean = false,
        footer: CharSequence? = null,
        onClose: ((AlertDialog) -> Unit)? = null
    ): AlertDialog {
        val vi = View.inflate(context, R.layout.dialog_generic, null)
        vi.findViewById<TextView>(R.id.dialogTitle).text = title
        vi.findViewById<TextView>(R.id.dialogText).text = msg
        // A null image leaves whatever drawable the layout declares; the footer below works the
        // same way for its text.
        if (image != null)
            vi.findViewById<ImageView>(R.id.dialogImage).setImageDrawable(image)

        if (footer != null)
            vi.findViewById<TextView>(R.id.dialogFooter).text = footer

        // The scroll root's minimum height is the display height in pixels, so short content still
        // fills the full-screen dialog.
        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels
        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).create()
        // The window exists once create() has run, so it is sized to match the parent here, after
        // create and before show.
        alert.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alert.show()

        // Listeners are attached after show(); the inflated views already exist, so the order does
        // not lose clicks.
        vi.findViewById<ImageView>(R.id.btnCloseDialog).setOnClickListener {
            if (onClose != null) {
                onClose(alert)
            } else {
                alert.dismiss()
                // The shared selection state is reset before the dashboard starts, so it does not
                // reopen on a stale device or container.
                if (goToDashboardOnClose) {
                    Config.isShowingInfoDevice = false
                    Config.selectedContainerId = null
                    context.startActivity(Intent(context, DashboardActivity::class.java))
                }
            }

        }

        return alert
    }

    /**
     * Same as showDialog, but link is a string resource id shown in a clickable link view. In this
     * variant the dashboard path finishes the hosting activity instead of starting
     * DashboardActivity, so context must be an Activity when goToDashboardOnClose is true, or the
     * cast throws.
     */
    fun showDialogTextLink(
        title: String,
        msg: CharSequence,
        link: Int,
        context: Context,
        image: Drawable? = null,
        goToDashboardOnClose: Boolean = false,
        footer: CharSequence? = null,
        onClose: ((AlertDialog) -> Unit)? = null
    ): AlertDialog {
        val vi = View.inflate(context, R.layout.dialog_generic_link, null)
        vi.findViewById<TextView>(R.id.dialogTitle).text = title
        vi.findViewById<TextView>(R.id.dialogText).text = msg
        vi.findViewById<TextView>(R.id.dialogLink).setText(link)
        // LinkMovementMethod makes links in the link text respond to taps instead of rendering as
        // plain text.
        vi.findViewById<TextView>(R.id.dialogLink).movementMethod = LinkMovementMethod.getInstance();

        if (image != null)
            vi.findViewById<ImageView>(R.id.dialogImage).setImageDrawable(image)

        if (footer != null)
            vi.findViewById<TextView>(R.id.dialogFooter).text = footer

        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels
        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).create()
        alert.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alert.show()

        vi.findViewById<ImageView>(R.id.btnCloseDialog).setOnClickListener {
            if (onClose != null) {
                onClose(alert)
            } else {
                // This branch finishes the activity without calling dismiss on the dialog.
                if (goToDashboardOnClose) {
                    Config.isShowingInfoDevice = false
                    Config.selectedContainerId = null
                    (context as Activity).finish()
                } else {
                    alert.dismiss()
                }
            }

        }

        // Only this variant handles cancel (back press or outside tap), and it mirrors the close
        // button's non-callback path, so cancelling also leaves the activity when
        // goToDashboardOnClose is set. A given onClose is not consulted here.
        alert.setOnCancelListener {
            if (goToDashboardOnClose) {
                Config.isShowingInfoDevice = false
                Config.selectedContainerId = null
                (context as Activity).finish()
            } else {
                alert.dismiss()
            }

        }

        return alert
    }

    /**
     * Same flow and close handling as showDialog, but gif is a drawable resource id loaded into a
     * GifImageView so animated images can play.
     */
    fun showGifDialog(
        title: String,
        msg: CharSequence,
        context: Context,
        gif: Int? = null,
        goToDashboardOnClose: Boolean = false,
        footer: CharSequence? = null,
        onClose: ((AlertDialog) -> Unit)? = null
    ): AlertDialog {

        val vi = View.inflate(context, R.layout.dialog_gif_generic, null)
        vi.findViewById<TextView>(R.id.dialogTitle).text = title
        vi.findViewById<TextView>(R.id.dialogText).text = msg
        if (gif != null)
            vi.findViewById<GifImageView>(R.id.dialogImage).setImageResource(gif)

        if (footer != null)
            vi.findViewById<TextView>(R.id.dialogFooter).text = footer

        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels
        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).create()
        alert.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alert.show()

        vi.findViewById<ImageView>(R.id.btnCloseDialog).setOnClickListener {
            if (onClose != null) {
                onClose(alert)
            } else {
                alert.dismiss()
                if (goToDashboardOnClose) {
                    Config.isShowingInfoDevice = false
                    Config.selectedContainerId = null
                    context.startActivity(Intent(context, DashboardActivity::class.java))
                }
            }
        }

        return alert
    }


    /**
     * Error variant of showDialog with the error title string. It falls back to the logo_error
     * drawable when no image is passed, and by default returns to the dashboard on close.
     */
    fun showErrorDialog(
        msg: String,
        context: Context,
        image: Drawable? = null,
        goToDashboard: Boolean = true
    ): AlertDialog {
        return showDialog(
            context.getString(R.string.dialog_error_title), msg, context,
            image ?: ContextCompat.getDrawable(context, R.drawable.logo_error),
            goToDashboard, footer = null, onClose = null
        )
    }

    /**
     * Shows the generic error text with the default error image and dashboard return. The created
     * dialog is not returned.
     */
    fun showGenericErrorDialog(context: Context) {
        showErrorDialog(context.getString(R.string.generic_error), context, null, true)
    }

    /**
     * Shows any layout as a full-screen dialog. That layout must contain views with ids sv_root
     * and btnCloseDialog, because both are looked up and used without a null check. Closing only
     * dismisses. Unlike the generic builders, the window is not resized to match the parent here.
     */
    fun showCustomDialog(
        @LayoutRes layoutRes: Int,
        context: Context
    ): AlertDialog {
        val vi = View.inflate(context, layoutRes, null)
        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels
        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).create()
        alert.show()

        vi.findViewById<ImageView>(R.id.btnCloseDialog).setOnClickListener {
            alert.dismiss()
        }
        return alert
    }

    /**
     * The no callback defaults to plain dismissal. The yes callback gets the dialog but is not
     * dismissed for it, so it must call dismiss when it should close.
     */
    fun showYesNoDialog(
        context: Context,
        image: Drawable?,
        title: String,
        text: String,
        yes: (alert: AlertDialog) -> Unit,
        no: (alert: AlertDialog) -> Unit = { it.dismiss() }
    ): AlertDialog {
        val vi = View.inflate(context, R.layout.dialog_yes_no, null)
        // The image is set even when null, which clears the layout's image instead of keeping it.
        vi.findViewById<ImageView>(R.id.dialogImage).setImageDrawable(image)
        vi.findViewById<TextView>(R.id.dialogTitle).text = title
        vi.findViewById<TextView>(R.id.dialogText).text = text

        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels
        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).create()
        alert.show()

        vi.findViewById<Button>(R.id.btnYes).setOnClickListener {
            yes(alert)
        }

        vi.findViewById<Button>(R.id.btnNo).setOnClickListener {
            no(alert)
        }
        return alert
    }

    /**
     * Shows a prompt with one action button whose label is actionText. Clicking the button runs
     * action with the dialog and does not dismiss it. When showClose is false, the close icon is
     * hidden and the dialog is made non-cancelable, so back presses and outside taps cannot close
     * it either.
     */
    fun showCallToActionDialog(
        context: Context,
        image: Drawable?,
        title: String,
        text: String,
        actionText: String,
        action: (alert: AlertDialog) -> Unit,
        footer: String? = null,
        showClose: Boolean = true,
    ) :AlertDialog {
        val vi = View.inflate(context, R.layout.dialog_call_to_action, null)
        vi.findViewById<ImageView>(R.id.dialogImage).setImageDrawable(image)
        vi.findViewById<TextView>(R.id.dialogTitle).text = title
        vi.findViewById<TextView>(R.id.dialogText).text = text
        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels

        if (footer == null) {
            // With no footer, the guideline is pinned 135dp from the end and the footer is hidden.
            // A non-null footer is shown in the layout's footer view.
            vi.findViewById<Guideline>(R.id.guideline2).setGuidelineEnd(ActivityHelper.dpToPx(135, vi))
            vi.findViewById<TextView>(R.id.dialogFooter).visibility = View.GONE
        } else {
            vi.findViewById<TextView>(R.id.dialogFooter).text = footer
        }

        if (!showClose) {
            vi.findViewById<ImageView>(R.id.btnCloseDialog).visibility = View.GONE
        }

        // setCancelable follows showClose: a visible close icon also allows back or outside-tap
        // cancel.
        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).setCancelable(showClose).create()
        alert.show()
        val button = vi.findViewById<Button>(R.id.btnCallToAction)
        button.text = actionText
        button.setOnClickListener {
            action(alert)
        }

        // The listener is attached even when the icon is GONE; it simply cannot be tapped then.
        vi.findViewById<ImageView>(R.id.btnCloseDialog).setOnClickListener {
            alert.dismiss()
        }

        return alert;
    }

    /**
     * Variant with a verification checkbox whose label is the string resource verificationText,
     * with clickable links. Checking the box enables the action button and unchecking disables it.
     * The starting enabled state is whatever the layout declares until the box first changes.
     */
    fun showCallToActionWithVerificationDialog(
        context: Context,
        image: Drawable?,
        title: String,
        text: String,
        actionText: String,
        verificationText: Int,
        action: (alert: AlertDialog) -> Unit,
        action2: (alert: AlertDialog) -> Unit,
        footer: String? = null,
    ): AlertDialog {
        val vi = View.inflate(context, R.layout.dialog_call_to_action_with_verification, null)
        vi.findViewById<ImageView>(R.id.dialogImage).setImageDrawable(image)
        vi.findViewById<TextView>(R.id.dialogTitle).text = title
        vi.findViewById<TextView>(R.id.dialogText).text = text
        vi.findViewById<TextView>(R.id.checkboxText).setText(verificationText)
        vi.findViewById<TextView>(R.id.checkboxText).movementMethod = LinkMovementMethod.getInstance()
        // The button is looked up again on each change, and its enabled flag tracks the box's
        // checked state exactly.
        vi.findViewById<CheckBox>(R.id.dialogVerificationCheckBox).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            vi.findViewById<Button>(R.id.btnCallToAction).setEnabled(isChecked)
        }
        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels

        if (footer == null) {
            vi.findViewById<TextView>(R.id.dialogFooter).visibility = View.GONE
        } else {
            vi.findViewById<TextView>(R.id.dialogFooter).text = footer
        }

        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).create()
        alert.show()
        val button = vi.findViewById<Button>(R.id.btnCallToAction)
        button.text = actionText
        button.setOnClickListener {
            action(alert)
        }

        // The close icon runs action2 rather than dismissing, so action2 decides whether and how
        // the dialog closes.
        vi.findViewById<ImageView>(R.id.btnCloseDialog).setOnClickListener {
            action2(alert)
        }

        return alert;
    }
    /**
     * Non-cancelable prompt with a single action button. No close listener is attached and back or
     * outside taps are ignored, so the dialog stays up until action or the caller dismisses it
     * through the returned reference.
     */
    fun showUpdateDialog(
        context: Context,
        image: Drawable?,
        title: String,
        text: String,
        actionText: String,
        action: (alert: AlertDialog) -> Unit,
        footer: String? = null
    ) :AlertDialog {

        val vi = View.inflate(context, R.layout.dialog_update, null)
        vi.findViewById<ImageView>(R.id.dialogImage).setImageDrawable(image)
        vi.findViewById<TextView>(R.id.dialogTitle).text = title
        vi.findViewById<TextView>(R.id.dialogText).text = text
        vi.findViewById<View>(R.id.sv_root).minimumHeight = context.resources.displayMetrics.heightPixels

        // As in the call-to-action dialog, a missing footer moves the guideline 135dp from the end
        // and hides the footer view.
        if (footer == null) {
            vi.findViewById<Guideline>(R.id.guideline2).setGuidelineEnd(ActivityHelper.dpToPx(135, vi))
            vi.findViewById<TextView>(R.id.dialogFooter).visibility = View.GONE
        } else {
            vi.findViewById<TextView>(R.id.dialogFooter).text = footer
        }

        // setCancelable(false) blocks back-press and outside-touch dismissal.
        val alert = AlertDialog.Builder(context, R.style.MapitDialog_NoTitleBar_FullScreen).setView(vi).setCancelable(false).create()
        alert.show()
        val button = vi.findViewById<Button>(R.id.btnCallToAction)
        button.text = actionText
        button.setOnClickListener {
            action(alert)
        }

        return alert;

    }
}
