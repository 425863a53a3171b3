package com.ixveria.android.Activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class TamperProtectionActivity : AppCompatActivity() {

    // Dismissed at destroy, so a recreated activity leaves no window of this one behind.
    private lateinit var dialog: TamperProtectionDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // IMMERSIVE keeps the navigation bar hidden until the user swipes in from the edge.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE)


        // Both dialog outcomes just close this activity. finishActivity skips finish() if it is
        // already finishing.
        dialog = TamperProtectionDialog(this@TamperProtectionActivity, object : CustomDialogListener {
            override fun onYes() {
                finishActivity()
            }

            override fun onCancel() {
                finishActivity()
            }
        })

        // Back and outside touches do not dismiss it, so the dialog's own control is the only way
        // out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onDestroy() {
        dialog.dismiss()
        super.onDestroy()
    }

    fun finishActivity() {
        if(!isFinishing)
            finish()
    }


}
