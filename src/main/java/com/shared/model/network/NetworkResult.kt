/*
 * Holds either the data of a call that worked or the exception of one that failed.
 */
package com.shared.model.network

sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()

    data class Error(val exception: Exception) : NetworkResult<Nothing>()
}
