/*
 * Holds one order record as plain fields covering dates, location, payment, trainer, client,
 * course and chat dialog details, with no behavior of its own.
 */
package com.tallevio.trainersstation.model

/**
 * Every property is a nullable var with no default, so each must be passed, possibly as null, and
 * reads need null checks. Equality and copy cover all properties, and dates and coordinates stay
 * unparsed strings.
 */
data class AddOrderDetailModel(

		var pk_i_id: Int?,
		var s_order_id: String?,
		var d_latitude: String?,
		var d_longitude: String?,
		var dt_start_date: String?,
		var dt_end_date: String?,
        var i_remaining_days : Int?,
		var i_lessons_balance: Int?,
		var i_status: Int?,
		var b_payed: Int?,
		var i_payment_type: Int?,
		var s_payment_type: String?,
		var fk_i_trainer_id: Int?,
		var s_trainer_name: String?,
		var d_trainer_normal_course_price: Int?,
		var d_trainer_vip_course_price: Int?,
		var fk_i_client_id: Int?,
		var s_client_name: String?,
		var fk_i_course_id: Int?,
		var d_course_price: Int?,
		var i_course_duration: Int?,
		var i_course_lessons_count: Int?,
		var s_course_id: String?,
		var s_course_name_ar: String?,
		var s_course_name_en: String?,
		var i_course_type: Int?,
		var i_lesson_type: Int?,
		var s_dialog_id: String?,
		var s_dialog_name: String?,
		var s_xmpp_room_jid: String?,
		var b_enable : Boolean?,
		var dt_created_date: String?,
		var dt_modified_date: String?
)
