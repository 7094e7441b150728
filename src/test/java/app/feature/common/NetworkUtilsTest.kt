/*
 * Robolectric tests for isNetworkAvailable and safeApiCall. The first swaps the active network's
 * capabilities through shadows. The second checks that a thrown exception comes back as an Error
 * holding that same exception and that a Success passes through unchanged.
 */
package app.feature.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.base.data.result.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NetworkUtilsTest {

    @Test
    fun availabilityFollowsTheActiveNetworksTransport() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(network, capabilities)
        assertTrue(isNetworkAvailable())

        val bluetooth = ShadowNetworkCapabilities.newInstance()
        shadowOf(bluetooth).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        shadowOf(manager).setNetworkCapabilities(network, bluetooth)
        // A network whose only transport is Bluetooth counts as unavailable, so being connected
        // alone does not pass.
        assertFalse(isNetworkAvailable())

        // With no active network info, the check reports no network.
        shadowOf(manager).setDefaultNetworkActive(false)
        shadowOf(manager).setActiveNetworkInfo(null)
        assertFalse(isNetworkAvailable())
    }

    @Test
    fun safeApiCallTurnsAThrownExceptionIntoAnError() = runBlocking {
        val failure = IOException("down")
        // safeApiCall catches the exception inside the block rather than letting it escape the
        // coroutine.
        assertEquals(ApiResult.Error(failure), safeApiCall<String> { throw failure })
        assertEquals(ApiResult.Success("ok"), safeApiCall { ApiResult.Success("ok") })
    }
}
