/*
 * Mutable data class holding a single nullable email string, compared by value.
 */
package com.tallevio.trainersstation.api

data class ForgotPasswordParams(
    var email: String?
)
