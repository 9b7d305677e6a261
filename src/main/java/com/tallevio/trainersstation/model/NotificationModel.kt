/*
 * Holds one notification record. Its ids and enabled flag are strings, and only i_type is numeric.
 * Every field is nullable.
 */
package com.tallevio.trainersstation.model

data class NotificationModel(
    var pk_i_id: String?,
    var fk_i_user_id: String?,
    var fk_i_order_id: String?,
    var s_title: String?,
    var s_message: String?,
    var i_type: Int?,
    var b_enabled: String?,
    var dt_created_date: String?,
    var dt_modified_date: String?
)
