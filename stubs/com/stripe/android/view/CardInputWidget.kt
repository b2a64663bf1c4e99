// Stand-in for the Stripe Android SDK's CardInputWidget (billing; see com/stripe/android/Stripe.kt),
// for the PaymentActivity screen: a row of three fields, card number (child 0), expiry as MM/YY
// (child 1) and CVC (child 2). paymentMethodCard gives the typed card, or null while any field is
// incomplete or invalid (number failing the Luhn check, month out of range, expiry in the past,
// CVC not 3-4 digits).
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

import com.stripe.android.model.PaymentMethodCreateParams

import java.util.Calendar

class CardInputWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val numberField = EditText(context).apply {
        hint = "Card number"
        inputType = InputType.TYPE_CLASS_NUMBER
    }
    private val expiryField = EditText(context).apply {
        hint = "MM/YY"
        inputType = InputType.TYPE_CLASS_DATETIME
    }
    private val cvcField = EditText(context).apply {
        hint = "CVC"
        inputType = InputType.TYPE_CLASS_NUMBER
    }

    init {
        orientation = HORIZONTAL
        addView(numberField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f))
        addView(expiryField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(cvcField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    val paymentMethodCard: PaymentMethodCreateParams.Card?
        get() {
            val number = numberField.text.toString().filter { it != ' ' && it != '-' }
            if (number.length !in 12..19 || !number.all { it.isDigit() } || !passesLuhn(number)) {
                return null
            }
            val expiry = Regex("""^\s*(\d{1,2})\s*/\s*(\d{2}|\d{4})\s*$""").find(expiryField.text.toString()) ?: return null
            val month = expiry.groupValues[1].toInt()
            val year = expiry.groupValues[2].toInt().let { if (it < 100) 2000 + it else it }
            val now = Calendar.getInstance()
            if (month !in 1..12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                return null
            }
            val cvc = cvcField.text.toString().trim()
            if (!Regex("""^\d{3,4}$""").matches(cvc)) {
                return null
            }
            return PaymentMethodCreateParams.Card.Builder()
                    .setNumber(number)
                    .setExpiryMonth(month)
                    .setExpiryYear(year)
                    .setCvc(cvc)
                    .build()
        }

    private fun passesLuhn(number: String): Boolean {
        var sum = 0
        number.reversed().forEachIndexed { i, c ->
            val d = c - '0'
            sum += if (i % 2 == 1) (if (d * 2 > 9) d * 2 - 9 else d * 2) else d
        }
        return sum % 10 == 0
    }
}
