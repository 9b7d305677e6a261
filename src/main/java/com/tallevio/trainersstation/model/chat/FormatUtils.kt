/*
 * Formats a length in seconds as a clock string for display; the constructor throws, so only the
 * companion function is usable.
 */
package com.tallevio.trainersstation.model.chat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FormatUtils private constructor() {

    init {
        throw AssertionError()
    }

    companion object {
        fun getDurationString(seconds: Int): String {
            val date = Date((seconds * 1000).toLong())
            // For example, 75 gives "01:15" and 3725 gives "01:02:05"; the GMT zone keeps the
            // local offset out of the hours.
            val pattern = if (seconds >= 3600) "HH:mm:ss" else "mm:ss"
            val dateFormat = SimpleDateFormat(pattern, Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            return dateFormat.format(date)
        }
    }

}
