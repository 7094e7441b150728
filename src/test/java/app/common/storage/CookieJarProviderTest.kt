/*
 * Robolectric test that the cookie the server sets comes back on the next request. It also checks
 * that a new persistent jar built on CookieJarProvider's persistor still holds that cookie.
 */
package app.common.storage

import appcore.network.api.ApiClient
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class CookieJarProviderTest {
    @get:Rule
    val standIn = ApiStandIn()
    private val server get() = standIn.server

    @Test
    fun aCookieTheServerSetsIsSentBackAndOutlivesTheJar() {
        runBlocking {
            ApiClient(1).getService().getAgreements()
            ApiClient(1).getService().getAgreements()
        }
        // The first request goes out before any cookie is stored, so it carries none.
        assertNull(server.received[0].cookie)
        val sent = server.received[1].cookie!!
        assertTrue(sent.startsWith("sid="))

        // The new jar starts with an empty SetCookieCache, so it can find the cookie only through
        // the persistor, which shows the cookie was written there.
        val jar = PersistentCookieJar(SetCookieCache(), CookieJarProvider.cookiePersistor)
        val cookie = jar.loadForRequest(server.url.toHttpUrl()).single()
        assertEquals(sent, "${cookie.name}=${cookie.value}")
    }
}
