/*
 * Top-level response envelope; Gson fills success from the JSON key "Success" and pagination by
 * field name.
 */
package com.tallevio.trainersstation.api

import com.google.gson.annotations.SerializedName

data class ResultModel<T>(
    @SerializedName("Success") val success: SuccessResult<T>,
    val pagination: PaginationResult
)
