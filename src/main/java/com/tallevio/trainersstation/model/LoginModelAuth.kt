/*
 * Holds one account record that combines identity and credentials, contact and profile details,
 * two course prices, numeric status and type codes, an enabled flag, creation and modification
 * timestamps, and an access token.
 */
package com.tallevio.trainersstation.model

/**
 * Every property is a nullable var, so any field may be missing and can be reassigned after
 * construction. Dates stay unparsed strings.
 */
data class LoginModelAuth(var pk_i_id: Int?,
                     var s_username: String?,
                     var s_password: String?,
                     var s_fullname: String?,
                     var email: String?,
                     var s_mobile_number: String?,
                     var i_years_of_experience: Int?,
                     var dt_birth_date:String?,
                     var i_age: Int?,
                     var s_about_trainer: String?,
                     var s_cv: String?,
                     var d_vip_course_price: Double?,
                     var d_normal_course_price: Double?,
                     var i_status: Int?,
                     var i_type: Int?,
                     var i_quickblox_id: Int?,
                     var b_enabled: Boolean?,
                     var dt_created_date: String?,
                     var dt_modified_date: String?,
                     var s_access_token: String?)
