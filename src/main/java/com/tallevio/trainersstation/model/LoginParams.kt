/*
 * Carries a username and password pair. Both values are nullable and can be reassigned.
 */
package com.tallevio.trainersstation.model

data class LoginParams(
    var s_username: String?,
    var s_password: String?
)
