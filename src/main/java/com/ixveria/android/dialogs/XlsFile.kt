package com.ixveria.android.dialogs

/**
 * Reads the emergency-codes sheet: the cell texts of the row for the given day of the year.
 */
interface XlsFile {
    fun readFile(dayOfYear: Int): Map<Int, List<String>>
}
