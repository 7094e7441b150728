/*
 * Like ApiResult, but T is unbounded, so Success may hold null.
 */
package com.data.bean.result

sealed class NetworkResult<out T> {
    data class Success<out T>(val data: T) : NetworkResult<T>()

    data class Error(val exception: Exception) : NetworkResult<Nothing>()
}
