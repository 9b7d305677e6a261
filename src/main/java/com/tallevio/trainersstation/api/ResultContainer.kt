/*
 * Holds either a result or a Throwable, created with fromData or fromError, and reports which one
 * it carries through isError and isSuccess.
 */
package com.tallevio.trainersstation.api

import androidx.lifecycle.MutableLiveData

open class ResultContainer<T>(
    val data: T? = null,
    val error: Throwable? = null
):MutableLiveData<T>() {
    companion object {
        fun <T> fromData(data: T): ResultContainer<T> {
            return ResultContainer<T>(data)
        }

        fun <T> fromError(error: Throwable): ResultContainer<T> {
            return ResultContainer<T>(error = error)
        }
    }

    fun isError() = error != null
    /**
     * A container holding neither data nor error reports false for both checks.
     */
    fun isSuccess() = data != null
    /**
     * JvmName renames these getters so they do not clash with the isError() and isSuccess()
     * functions, which would otherwise compile to the same JVM signatures.
     */
    val isError: Boolean @JvmName("hasError") get() = error != null
    val isSuccess: Boolean @JvmName("hasData") get() = data != null
}
