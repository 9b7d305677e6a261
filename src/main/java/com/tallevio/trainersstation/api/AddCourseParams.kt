/*
 * Mutable data class of six nullable values, compared and copied by value.
 */
package com.tallevio.trainersstation.api

data class AddCourseParams(
    var s_name_ar: String?,
    var s_name_en: String?,
    var i_lessons_count: Int?,
    var i_duration: String?,
    var d_price: Int?,
    var i_type: Int?
)
