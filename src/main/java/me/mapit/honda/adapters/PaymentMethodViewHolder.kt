package me.mapit.honda.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import me.mapit.honda.ObjectsKotlin.SupervisorSource
import me.mapit.honda.R
import me.mapit.honda.contracts.PaymentMethodListContract
import me.mapit.honda.contracts.PaymentSelectionContract
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.Dialogs

/**
 * View holder that shows a payment method.
 */
class PaymentMethodViewHolder(private val view: View, presenter: PaymentSelectionContract.Presenter) : RecyclerView.ViewHolder(view), PaymentMethodListContract.View {

    /** Entry point for marking this payment as default or deleting it. */
    internal val presenter: PaymentSelectionContract.Presenter = presenter

    /**
     * Binds every row view from pm; isLast only changes the background, and total only decides
     * which delete dialog is wired.
     */
    override fun showPaymentMethod(pm: SupervisorSource, total: Int, isLast: Boolean) {
        // The icon changes depending on the payment method type.
        val resourceId = if (pm.type == "card") {
            R.drawable.ic_tarjeta
        } else {
            R.drawable.ic_banco
        }

        view.findViewById<ImageView>(R.id.img_payment_method).setImageResource(resourceId)
        val lblLast4 = view.findViewById<TextView>(R.id.lbl_payment_method_num)
        // last4 is inserted into the lbl_masked_num format string.
        lblLast4.text = view.context.getString(R.string.lbl_masked_num, pm.last4)

        // Default status for payment method.
        handleDefaultPayment(pm)
        // Deletion is blocked when only one payment method is left.
        handlePaymentDeletion(pm, total)
        // Last visual cue for last payment item.
        if (isLast) {
            val layout = view.findViewById<LinearLayout>(R.id.layout_device_info_1)
            layout.background = ContextCompat.getDrawable(view.context, R.color.colorWhiteText)
        } else {
            view.findViewById<LinearLayout>(R.id.layout_device_info_1).background = null
        }
    }

    /**
     * Marks this payment method as default by invoking presenter.
     *
     * @param pm Payment method to work with.
     */
    private fun handleDefaultPayment(pm: SupervisorSource) {
        val defaultImage = view.findViewById<ImageView>(R.id.img_payment_method_default)
        // The filled radio marks the default method and the empty radio marks any other.
        val resId = if (pm.default) { R.drawable.ic_radio_lleno } else { R.drawable.ic_radio_vacio }
        defaultImage.setImageResource(resId)

        // Only a non-default method gets a listener here; a default one drops any listener that a
        // reused holder still carries. The confirm action hands off to the presenter.
        if (!pm.default) {
            defaultImage.setOnClickListener { v ->
                Dialogs.showYesNoDialog(
                        v.context,
                        ContextCompat.getDrawable(v.context, R.drawable.img_tarjeta_aviso),
                        v.context.getString(R.string.paym_confirm_dialog_title),
                        v.context.getString(R.string.paym_confirm_dialog_text),
                        {
                            // The holder is passed as the view so the presenter can call back into
                            // this row. The dialog is dismissed after the request is handed off.
                            presenter.markAsDefault(pm.id, this@PaymentMethodViewHolder)
                            it.dismiss()
                        }
                )
            }
        } else {
            defaultImage.setOnClickListener(null)
        }
    }

    /**
     * Deletes this payment method by invoking presenter. Also it tries to limit
     * number of cards that can be deleted.
     *
     * @param pm Payment method to work with.
     * @param total Number of payment methods.
     */
    private fun handlePaymentDeletion(pm: SupervisorSource, total: Int) {
        val deleteIcon = view.findViewById<ImageView>(R.id.icDeletePaymentMethod)

        // Removing payment methods is only allowed if there's more than one.
        if (total == 1) {
            deleteIcon.setOnClickListener { v ->
                val title = v.context.getString(R.string.paymDialogWarningTitle)
                val text = v.context.getString(R.string.paymDialogInvalidMethodChange)
                val confirmationDialog = Dialogs.showDialog(
                        title,
                        text,
                        v.context,
                        ContextCompat.getDrawable(v.context, R.drawable.img_tarjeta_duda),
                        false,
                        v.context.getString(R.string.stopRenewingInstruction))
                // Looked up in the dialog just shown. The !! below throws if that dialog's layout
                // has no dialogFooter.
                val footer = confirmationDialog.findViewById<TextView>(R.id.dialogFooter)
                val subject = v.context.getString(R.string.stopRenewingEmailSubject)
                // Turns the stopRenewingInstruction text in the footer into an email link with the
                // given subject.
                ActivityHelper.addEmailLink(R.string.stopRenewingInstruction, subject, footer!!, confirmationDialog.context)
            }
        }
        else {
            deleteIcon.setOnClickListener { v ->
                Dialogs.showYesNoDialog(
                        v.context,
                        ContextCompat.getDrawable(v.context, R.drawable.img_tarjeta_aviso),
                        v.context.getString(R.string.paym_confirm_delete_dialog_title),
                        v.context.getString(R.string.paym_confirm_delete_dialog_text),
                        {
                            // Runs only after the user confirms. The presenter gets the id and
                            // this holder.
                            presenter.delete(pm.id, this@PaymentMethodViewHolder)
                            it.dismiss()
                        }
                )
            }
        }
    }
}
