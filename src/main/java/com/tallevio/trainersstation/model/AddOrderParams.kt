/*
 * Holds one order request as mutable, nullable fields that can each be set after construction.
 */
package com.tallevio.trainersstation.model

data class AddOrderParams(
     var fk_i_course_id: Int?,
     var fk_i_trainer_id: Int?,
     var dt_from_date: String?,
     var dt_from_time: String?,
     var d_latitude: String?,
     var d_longitude: String?,
     var i_lesson_type: Int?
)
