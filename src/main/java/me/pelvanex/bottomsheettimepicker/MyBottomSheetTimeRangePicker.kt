/*
 * A bottom-sheet fragment for picking a start time and an end time on two tabs. The Done button
 * passes the four values to the listener. The companion's setters write shared static fields and
 * return the companion so calls can be chained. newInstance copies those fields into the arguments
 * bundle, and onCreateView reads them back from it. The fields are never reset, so a label or time
 * set for one picker carries over to the next newInstance unless it is set again.
 */
package me.pelvanex.bottomsheettimepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TabHost
import android.widget.TimePicker

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixveria.android.R

/**
 * A bottom sheet with a start and an end time picker on two tabs. The Companion's builder calls
 * set the labels and initial times of the next newInstance.
 */
class MyBottomSheetTimeRangePicker : BottomSheetDialogFragment() {
    private var listener: MyOnTimeRangeSelectedListener? = null

    companion object {
        private var startLabel = ""
        private var endLabel = ""
        private var doneLabel = ""
        private var startHour = 0
        private var startMinute = 0
        private var endHour = 0
        private var endMinute = 0

        fun tabLabels(start: String, end: String): Companion {
            startLabel = start
            endLabel = end
            return this
        }

        fun doneButtonLabel(label: String): Companion {
            doneLabel = label
            return this
        }

        fun startTimeInitialHour(hour: Int): Companion {
            startHour = hour
            return this
        }

        fun startTimeInitialMinute(minute: Int): Companion {
            startMinute = minute
            return this
        }

        fun endTimeInitialHour(hour: Int): Companion {
            endHour = hour
            return this
        }

        fun endTimeInitialMinute(minute: Int): Companion {
            endMinute = minute
            return this
        }

        fun newInstance(listener: MyOnTimeRangeSelectedListener, is24Hour: Boolean): MyBottomSheetTimeRangePicker {
            val picker = MyBottomSheetTimeRangePicker()
            picker.listener = listener
            // The arrays are read by position. Labels are start, end, done. Times are start hour,
            // start minute, end hour, end minute. onCreateView indexes them in the same order, so
            // both places must change together.
            picker.arguments = Bundle().apply {
                putStringArray("labels", arrayOf(startLabel, endLabel, doneLabel))
                putIntArray("times", intArrayOf(startHour, startMinute, endHour, endMinute))
                putBoolean("is24Hour", is24Hour)
            }
            return picker
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.time_range_picker, container, false)
        val args = requireArguments()
        val labels = args.getStringArray("labels")!!
        val times = args.getIntArray("times")!!

        val tabHost = view.findViewById<TabHost>(R.id.tabHost)
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup()
        tabHost.addTab(tabHost.newTabSpec("start").setIndicator(labels[0]).setContent(R.id.startTimePicker))
        tabHost.addTab(tabHost.newTabSpec("end").setIndicator(labels[1]).setContent(R.id.endTimePicker))

        val startPicker = view.findViewById<TimePicker>(R.id.startTimePicker)
        val endPicker = view.findViewById<TimePicker>(R.id.endTimePicker)
        startPicker.setIs24HourView(args.getBoolean("is24Hour"))
        endPicker.setIs24HourView(args.getBoolean("is24Hour"))
        // The hour is 0 to 23 whatever the display mode; for example, 18 shows as 6 PM when
        // is24Hour is false. These hour and minute setters need API 23.
        startPicker.hour = times[0]
        startPicker.minute = times[1]
        endPicker.hour = times[2]
        endPicker.minute = times[3]

        val done = view.findViewById<Button>(R.id.btnSetTimeRange)
        done.text = labels[2]
        done.setOnClickListener {
            // The values are read from the pickers when the button is pressed, and their order is
            // not checked, so 22:00 to 06:00 reaches the listener as it stands.
            listener?.onTimeRangeSelected(startPicker.hour, startPicker.minute, endPicker.hour, endPicker.minute)
            dismiss()
        }
        return view
    }
}
