/*
 * Success carries non-null data and Error an exception; a when over both cases is exhaustive.
 */
package com.base.data.result

sealed class ApiResult<out T : Any> {
    data class Success<out T : Any>(val data: T) : ApiResult<T>()

    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
