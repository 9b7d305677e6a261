/*
 * Holds one record of order, trainer, client, course and chat fields as read-only nullable
 * properties, with no logic of its own beyond the equality, hashing, copy and toString that a data
 * class generates from every constructor property.
 */
package com.tallevio.trainersstation.model

/**
 * No parameter has a default, so each value must be passed, even when null. Dates and coordinates
 * stay as raw strings, so callers must parse them. Some flag and price fields differ in type:
 * b_payed is an Int but b_enabled is a Boolean, and the normal price is an Int but the VIP price
 * is a String.
 */
data class OrderModel(val pk_i_id: Int?,
                      val s_order_id: String?,
                      val d_latitude: String?,
                      val d_longitude: String?,
                      val dt_start_date: String?,
                      val dt_end_date: String?,
                      val i_remaining_days: Int?,
                      val i_lessons_balance: Int?,
                      val i_status: Int?,
                      val b_payed: Int?,
                      val i_payment_type: Int?,
                      val s_payment_type: String?,
                      val fk_i_trainer_id: Int?,
                      val s_trainer_name: String?,
                      val d_trainer_normal_course_price: Int?,
                      val d_trainer_vip_course_price: String?,
                      val fk_i_client_id: Int?,
                      val s_client_name: String?,
                      val fk_i_course_id: Int?,
                      val d_course_price: Int?,
                      val i_course_duration: Int?,
                      val i_course_lessons_count: Int?,
                      val s_course_id: String?,
                      val s_course_name_ar: String?,
                      val s_course_name_en: String?,
                      val i_course_type: Int?,
                      val i_lesson_type: String?,
                      val s_dialog_id: String?,
                      val s_dialog_name: String?,
                      val s_xmpp_room_jid: String?,
                      val b_enabled: Boolean?,
                      val dt_created_date: String?,
                      val dt_modified_date: String?)
