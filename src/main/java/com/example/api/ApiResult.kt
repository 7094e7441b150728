/*
 * Wraps a code, message and payload; apiData returns the payload only for code 200 and throws
 * ApiException otherwise.
 */
package com.example.api

import core.core.net.ApiException

data class ApiResult<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    fun apiData(): T? {
        if (code != 200) {
            throw ApiException(code, message)
        }
        return data
    }
}
