/*
 * Holds one course record in read-only fields, each nullable, so any value may be absent.
 */
package com.tallevio.trainersstation.model

/**
 * Generated equality and copy cover all thirteen constructor fields.
 */
data class CourseModel(
    val pk_i_id: Int?,
    val fk_i_trainer_id: Int?,
    val s_trainer_name: String?,
    val s_course_id: String?,
    val s_name_ar: String?,
    val s_name_en: String?,
    val i_lessons_count: Int?,
    val i_duration: Int?,
    val d_price: Int?,
    val i_type: Int?,
    val b_enabled: Boolean?,
    val dt_created_date: String?,
    val dt_modified_date: String?,
){}
