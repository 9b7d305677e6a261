// Stands for RichUtilsKt's date helpers.
package pyxis.uzuki.live.richutilskt.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** These milliseconds since the epoch as a local date-time string. */
fun Long.asDateString(format: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(format, Locale.getDefault()).format(Date(this))

