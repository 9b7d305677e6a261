// Stands for ChatKit's DateFormatter: formats message dates with a template.
package com.stfalcon.chatkit.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    enum class Template(val template: String) {
        STRING_DAY_MONTH_YEAR("d MMMM yyyy"), STRING_DAY_MONTH("d MMMM"), TIME("HH:mm")
    }

    fun format(date: Date?, template: Template): String =
        if (date == null) "" else SimpleDateFormat(template.template, Locale.getDefault()).format(date)
}
