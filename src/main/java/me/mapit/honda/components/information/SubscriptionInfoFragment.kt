/*
 * Shows the selected container's subscription and the current user's billing details on one
 * screen. onCreateView only inflates the layout, and loadFragment fills the views afterwards
 * through requireView, so it must run once the view exists. loadFragment first checks that the
 * inherited container has a subscription and leaves the screen if not. It then sets the toolbar
 * title, the renewal or end date, the price, the email and the payment method. Tapping the payment
 * section hands control back to the host callback with a select or add option, and analytics
 * events are sent along the way.
 */
package me.mapit.honda.components.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import me.mapit.honda.ObjectsKotlin.Supervisor
import me.mapit.honda.ObjectsKotlin.SupervisorSource
import me.mapit.honda.R
import me.mapit.honda.activity.InformationActivity
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.InformationContract
import me.mapit.honda.util.ActivityHelper

import org.joda.time.DateTime

class SubscriptionInfoFragment : BaseInfoFragment() {
    /**
     * Assigned from GlobalScope.currentUser at the start of each load; as a lateinit, reading it
     * earlier throws.
     */
    private lateinit var user: Supervisor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subscription_info, container, false)
    }

    override fun loadFragment() {
        super.loadFragment()

        // Without a subscription it reports an error through the callback, pops this fragment off
        // the back stack and returns before any view is touched.
        if (this.container!!.subscriptionInitialized() == false) {
            mCallback!!.error(false)
            fragmentManager!!.popBackStack()
            return
        }

        this.user = GlobalScope.currentUser!!
        val title = getString(R.string.title_subscription)
        mCallback!!.setToolbarTitle(title)

        // Set subscription info
        if (this.container!!.subscription.cancelAtEnd!!) {
            // When the subscription cancels at period end, the date below is labelled as an end
            // date and the whole price section is hidden.
            requireView().findViewById<TextView>(R.id.title_renewal_lbl).text = getString(R.string.end_lbl)

            val priceArea = requireView().findViewById<ConstraintLayout>(R.id.price_section)
            priceArea.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.price_tv).text = getString(
                R.string.price_template,
                this.container!!.subscription.price!!.toString())
        }
        // Parses currentPeriodEnd as an ISO-style string with Joda DateTime and formats it as
        // day-month-year with dashes.
        requireView().findViewById<TextView>(R.id.renewal_tv).text =
            DateTime.parse(this.container!!.subscription.currentPeriodEnd!!).toString("dd-MM-yyyy")

        // Set user info
        requireView().findViewById<TextView>(R.id.email_tv).text = user.login
        // This is the first source flagged as default, and it is null when sources is null or none
        // is flagged.
        var source = user.sources?.find { it.default }

        if (source != null) {
            // The template gets an empty prefix for type "card" and "IBAN " for any other type,
            // followed by last4.
            requireView().findViewById<TextView>(R.id.payment_method_tv).text =
                getString(R.string.payment_method_template,
                    if (source.type == "card") "" else "IBAN ",
                    source.last4)

            // Both branches log the same event, but this one routes to selecting an existing
            // payment method.
            requireView().findViewById<View>(R.id.payment_method_section).setOnClickListener {
                ActivityHelper.sendFirebaseEvent(context!!,
                    "PAYMENT_METHOD_INFO_SELECTED")
                mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.SELECT_PAYMENT_METHOD)
            }
        } else {
            // The label is cleared, and the tap routes to adding a payment method instead.
            requireView().findViewById<TextView>(R.id.payment_method_tv).text = ""
            requireView().findViewById<View>(R.id.payment_method_section).setOnClickListener {
                ActivityHelper.sendFirebaseEvent(context!!,
                    "PAYMENT_METHOD_INFO_SELECTED")
                mCallback!!.onOptionSelected(InformationActivity.Companion.InformationOptions.ADD_PAYMENT_METHOD)
            }
        }

        // Logged on every load, including reloads of the same fragment.
        ActivityHelper.sendFirebaseEvent(this.context!!,
            "SHOW_SUBSCRIPTION_INFO")
    }
}
