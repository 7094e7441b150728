/*
 * Drives LoginRepository over a real LoginRemoteDataSource against the server that the ApiStandIn
 * rule provides. It requests a code for a phone, expects a wrong code to come back as
 * NetworkResult.Error wrapping an ApiException, and then logs in with the code the server
 * recorded.
 */
package app.login.data.repository

import app.remote.datasource.LoginRemoteDataSource
import com.shared.model.LoginData
import com.shared.model.network.NetworkResult
import core.core.net.ApiException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class LoginRepositoryTest {
    @get:Rule
    val standIn = ApiStandIn()
    /**
     * This is a custom getter, so each access reads standIn.server again rather than keeping a
     * value from construction.
     */
    private val api get() = standIn.server

    @Test
    fun theCodeSentLogsInAndAWrongOneFails() = runBlocking {
        val repository = LoginRepository(LoginRemoteDataSource())
        val phone = "13800138000"

        val sms = repository.getSMS(mapOf("phone" to phone), "sign", "1700000000")
        assertEquals(NetworkResult.Success(mapOf("phone" to phone)), sms)
        val wrong = repository.login(mapOf("phone" to phone, "code" to "000000x"), "sign", "1700000000")
        val error = (wrong as NetworkResult.Error).exception as ApiException
        assertEquals(400, error.code)
        assertEquals("验证码错误", error.message)

        // sentCodes holds the code the server issued during getSMS. The !! fails the test if no
        // code was recorded for this phone.
        val login = repository.login(mapOf("phone" to phone, "code" to api.sentCodes[phone]!!), "sign", "1700000000")
        val data: LoginData = (login as NetworkResult.Success).data
        assertEquals(phone, data.phone)
        assertTrue(data.token.isNotEmpty())
    }
}
