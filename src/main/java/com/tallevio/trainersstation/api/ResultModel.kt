package com.tallevio.trainersstation.api

/**
 * Wraps every endpoint response: a success payload plus paging info.
 */
data class ResultModel<T>(
    val Success: SuccessResult<T>,
    val pagination: PaginationResult
)
