package com.ixveria.android.Activities

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.ixveria.android.R

class TamperProtectionDialog constructor(context: Context, customDialogListener: CustomDialogListener) : Dialog(context) {
    private lateinit var planName: TextView
    private lateinit var close_dialog: TextView

    init {
        // The title feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_toast)

        // Starts from the current window attributes and changes only width, height and gravity,
        // giving a full-width, centered dialog.
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(window!!.attributes)
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.gravity = Gravity.CENTER
        window!!.attributes = wmlp

        close_dialog = findViewById(R.id.close_dialog)

        // Dismisses before notifying, so the listener sees the dialog already closed.
        close_dialog.setOnClickListener {
            dismiss()
            customDialogListener.onYes()
        }
    }
}
