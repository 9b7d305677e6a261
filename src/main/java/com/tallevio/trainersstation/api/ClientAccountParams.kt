/*
 * Mutable data class of five nullable strings, any of which may be null.
 */
package com.tallevio.trainersstation.api

data class ClientAccountParams(
    var s_username: String?,
    var s_fullname: String?,
    var s_mobile_number: String?,
    var email: String?,
    var s_password: String?
)
