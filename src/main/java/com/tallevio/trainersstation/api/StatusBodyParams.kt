/*
 * Request body for orders/status, carrying an order id, a status and a payment type.
 */
package com.tallevio.trainersstation.api

data class StatusBodyParams(
    var i_order_id: Int?,
    var i_status: String?,
    var i_payment_type: Int?
)
