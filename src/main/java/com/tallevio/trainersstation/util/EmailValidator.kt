/*
 * Accepts an email only when it is non-empty and matches the platform's EMAIL_ADDRESS pattern.
 */
package com.tallevio.trainersstation.util

import android.util.Patterns

class EmailValidator {
    fun isValidEmail(email: CharSequence?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
