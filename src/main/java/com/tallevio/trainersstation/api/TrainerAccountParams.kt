/*
 * Mutable, nullable holder for trainer sign-up fields; years, birth date and prices are kept as
 * strings, and s_cv holds a File.
 */
package com.tallevio.trainersstation.api

import java.io.File

data class TrainerAccountParams(
    var s_username: String?,
    var s_fullname: String?,
    var s_mobile_number: String?,
    var email: String?,
    var s_password: String?,
    var i_years_of_experience: String?,
    var dt_birth_date: String?,
    var s_about_trainer: String?,
    var s_cv: File?,
    var d_vip_course_price: String?,
    var d_normal_course_price: String?
)
