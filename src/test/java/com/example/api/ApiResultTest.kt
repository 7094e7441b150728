/*
 * Checks that ApiResult.apiData returns the data only for code 200, and otherwise throws an
 * ApiException carrying the result's code and message.
 */
package com.example.api

import core.core.net.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class ApiResultTest {

    @Test
    fun code200GivesTheDataAndAnyOtherThrows() {
        assertEquals(listOf("a"), ApiResult(200, "ok", listOf("a")).apiData())
        try {
            ApiResult(500, "busy", listOf("a")).apiData()
            fail("expected ApiException")
        } catch (e: ApiException) {
            assertEquals(500, e.code)
            assertEquals("busy", e.message)
        }
    }
}
