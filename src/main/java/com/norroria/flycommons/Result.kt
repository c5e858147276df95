/*
 * Sealed outcome type: Success holds non-null data, Error holds an exception, and InProgress has
 * no payload.
 */
package com.norroria.flycommons

import androidx.annotation.Keep

@Keep
sealed class Result<out T> {
    data class Success<out T : Any>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()

    object InProgress : Result<Nothing>()

}
