/*
 * Checks how KeyInfro.getAcccount walks the account list served by KeyStubServer. The test expects
 * the AccountCallBack method for each known atype in list order, a skip for an unknown atype, and
 * a stop with error at an entry that has none. Callbacks arrive off the test thread, so they are
 * gathered in a synchronized list and a latch that error releases.
 */
package com.ny.key

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.KeyStubServer
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KeyInfroTest {
    private val keys = KeyStubServer().start()

    @After
    fun stop() = keys.stop()

    @Test
    fun anUnknownTypeIsSkippedAndAMissingTypeEndsInError() {
        // Order matters here: atype 9 is skipped, 2 reaches baiduInfro, and the typeless third
        // entry ends the walk, so the atype 3 entry is never delivered.
        keys.accounts["test"] = listOf(
            mapOf("atype" to "9", "ak" to "skipped"),
            mapOf("atype" to "2", "ak" to "baidu-ak", "sk" to "baidu-sk"),
            mapOf("ak" to "no-type"),
            mapOf("atype" to "3", "appKey" to "never-reached")
        )
        keys.useForThisJvm()
        val calls = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        KeyInfro.getAcccount("test", false, "lxjjkj", object : AccountCallBack() {
            override fun baiduInfro(key: String?, secret: String?) { calls.add("baidu $key $secret") }
            override fun callshowInfro(appkey: String?) { calls.add("callshow $appkey") }
            override fun zijieInfro(key: String?, secret: String?) { calls.add("zijie $key") }
            override fun error() {
                calls.add("error")
                done.countDown()
            }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("baidu baidu-ak baidu-sk", "error"), calls)
    }
}
