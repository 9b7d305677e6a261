/*
 * Mutable data class wrapping one nullable string, compared by value.
 */
package com.tallevio.trainersstation.api

data class AddLessonParams(
    var i_order_id: String?
)
