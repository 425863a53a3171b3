/*
 * A dialog fragment that checks a typed code against the row for today's day of year, which
 * XlsFileReader reads, and reports the result to the listener its host set. The sheet is read
 * again on every OK press, so the day counts from the moment of the click. A wrong or blank entry
 * only shows a toast and leaves the dialog open. Cancel calls onNo and closes.
 */
package com.ixveria.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.ixveria.android.R

import java.util.Calendar

/**
 * Asks for today's emergency code from the bundled sheet; only that code calls onYes.
 */
class EmergencyStopDialog : DialogFragment() {
    private var dialogListener: DialogListener? = null

    fun setDialogListener(listener: DialogListener) {
        dialogListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_emergency_stop, container, false)
        val code = view.findViewById<EditText>(R.id.editText)
        view.findViewById<Button>(R.id.ok_button).setOnClickListener {
            val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            // The first cell of the row is the day number, the rest are its codes.
            val codes = XlsFileReader(requireContext()).readFile(day)[day].orEmpty().drop(1)
            val typed = code.text.toString().trim()
            // A blank entry is refused even when the row holds an empty cell. A missing row
            // becomes an empty list, so every code is refused then.
            if (typed.isNotEmpty() && codes.contains(typed)) {
                dialogListener?.onYes()
                dismiss()
            } else {
                Toast.makeText(requireContext(), "Wrong emergency code", Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dialogListener?.onNo()
            dismiss()
        }
        return view
    }
}
