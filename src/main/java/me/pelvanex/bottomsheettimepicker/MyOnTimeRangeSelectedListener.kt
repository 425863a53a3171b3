/*
 * Callback receiving a chosen time range as start and end hour and minute.
 */
package me.pelvanex.bottomsheettimepicker

interface MyOnTimeRangeSelectedListener {
  fun onTimeRangeSelected(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int)
}
