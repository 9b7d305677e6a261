/*
 * Inner result of a response: the typed payload plus a numeric code and a message, each nullable.
 */
package com.tallevio.trainersstation.api

data class SuccessResult<T>(
    val resultObject: T?,
    val resultNum: Int?,
    val resultMessage: String?
)
