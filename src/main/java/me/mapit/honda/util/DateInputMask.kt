/*
 * Reformats an EditText's content as the user types, grouping digits as two, two and four
 * separated by slashes. Positions not yet typed are filled from the edit_date_mask string.
 * listen() must be called to attach the watcher. The edited flag keeps the watcher's own setText
 * from being reformatted a second time.
 */
package me.mapit.honda.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import me.mapit.honda.R

class DateInputMask (val input : EditText, context: Context){
    fun listen() {
        input.addTextChangedListener(mDateEntryWatcher)

    }

    private val mDateEntryWatcher = object : TextWatcher {
        var edited = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Ignore the change caused by our own setText call
            if (edited) {
                edited = false
                return
            }

            // Strips everything but digits and keeps at most eight.
            val working = s.replace("\\D".toRegex(), "")
                    .take(8)
            // With working "0512", the first four slash-free mask characters are dropped and the
            // rest are appended. The regex then inserts slashes after the second and fourth
            // characters.
            val masked = (working + context.getString(R.string.edit_date_mask).replace("/", "").drop(working.length))
                    .replace(
                    "(..)(..)(....)".toRegex(),
                    "$1/$2/$3"
            )

            edited = true
            input.setText(masked)

            // Place the cursor after the typed digits, skipping the inserted separators
            input.setSelection(
                    when {
                        // With three digits typed, the cursor goes to 4, just after "05/1".
                        working.length <= 2 -> working.length
                        working.length <= 4 -> working.length + 1
                        else -> working.length + 2
                    }
            )
        }

        override fun afterTextChanged(s: Editable) {}
    }

}
