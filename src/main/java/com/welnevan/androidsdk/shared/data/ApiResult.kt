/*
 * Holds either a Success with non-null data or the Throwable of an Error.
 */
package com.welnevan.androidsdk.shared.data

sealed class ApiResult<out T> {
    data class Success<T : Any>(val data: T) : ApiResult<T>()
    data class Error(val throwable: Throwable) : ApiResult<Nothing>()
}
