/*
 * Finds one day's row of codes in the bundled spreadsheet asset EmergencyCodes-Android.xlsx.
 * readFile has createFileFromInputStream copy the asset into the cache directory, then opens that
 * copy as a workbook. It reads the first sheet's rows after the header, turning each row's cells
 * into strings. The row whose first value equals dayOfYear is returned keyed by that day, and
 * workbook and sheet are reassigned on every call.
 */
package com.ixveria.android.dialogs

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.roundToInt
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class XlsFileReader(private val context: Context) : XlsFile {
    private lateinit var workbook: XSSFWorkbook
    private lateinit var sheet: XSSFSheet

    /**
     * The map holds at most one entry; when several rows match, the last one read replaces earlier
     * ones. Any exception stops the scan and returns the map as it stands.
     */
    override fun readFile(dayOfYear: Int): Map<Int, List<String>> {
        val dayCodesMap: MutableMap<Int, List<String>> = mutableMapOf()
        var inputStream: FileInputStream? = null
        try {
            val assetsInputStream: InputStream = context.assets.open("EmergencyCodes-Android.xlsx")
            // If the copy fails, the null makes !! throw and the catch below returns an empty map.
            val path: File = createFileFromInputStream(
                context,
                assetsInputStream
            )!!
            inputStream = FileInputStream(path)
            workbook = XSSFWorkbook(inputStream)
            sheet = workbook.getSheetAt(0)

            // skip first row
            for (row: Row in sheet) {
                if (row.rowNum > 0) {
                    val array = ArrayList<String>()
                    for (cell: Cell in row) {
                        // Only numeric and string cells are kept; other cells are dropped,
                        // shifting later values left.
                        when (cell.cellType) {
                            // string cell
                            Cell.CELL_TYPE_STRING -> {
                                array.add(cell.stringCellValue.toString())
                            }
                            // numeric cell
                            Cell.CELL_TYPE_NUMERIC -> {
                                // Rounds to the nearest whole number, so 12.6 is stored as "13".
                                array.add(cell.numericCellValue.roundToInt().toString())
                            }
                        }
                    }
                    // An empty row makes first() throw and a non-number first value makes toInt()
                    // throw, either one ending the scan.
                    val thisDay = array.first().toInt()
                    if (thisDay == dayOfYear) {
                        dayCodesMap[dayOfYear] = array.toList()
                    }
                    array.clear()
                }
            }
            return dayCodesMap

        } catch (ioe: Exception) {
            return dayCodesMap

        } finally {
            try {
                inputStream?.close()
            } catch (x: Exception) {
                x.printStackTrace()
            }
        }
    }

    /**
     * Writes the same cache file on each call, 1024 bytes at a time, until read returns -1 at end
     * of stream; returns null on IOException.
     */
    private fun createFileFromInputStream(context: Context, inputStream: InputStream): File? {
        try {
            val f = File(context.cacheDir, "EmergencyCodes.xlsx")
            val outputStream: OutputStream = FileOutputStream(f)
            val buffer = ByteArray(1024)
            var length = 0
            while (inputStream.read(buffer).also { length = it } > 0) {
                outputStream.write(buffer, 0, length)
            }
            outputStream.close()
            inputStream.close()
            return f
        } catch (e: IOException) {
            // copy failed; signal it with null
        }
        return null
    }
}
