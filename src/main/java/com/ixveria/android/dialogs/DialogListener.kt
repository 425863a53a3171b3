/*
 * Callback with one method each for a dialog's yes and no answers.
 */
package com.ixveria.android.dialogs

interface DialogListener {
    fun onYes()
    fun onNo()
}
