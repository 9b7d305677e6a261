/*
 * Paging counters from an API response; any field missing from the JSON stays null.
 */
package com.tallevio.trainersstation.api

data class PaginationResult(
    val i_total_objects: Int?,
    val i_items_on_page: Int?,
    val i_per_pages: Int?,
    val i_current_page: Int?,
    val i_total_pages: Int?
)
