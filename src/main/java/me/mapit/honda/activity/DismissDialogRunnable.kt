/*
 * Runnable wrapper that dismisses the held dialog when it runs.
 */
package me.mapit.honda.activity

import android.app.Dialog

internal class DismissDialogRunnable(private val dialog: Dialog) : Runnable {
    override fun run() {
        dialog.dismiss()
    }
}
