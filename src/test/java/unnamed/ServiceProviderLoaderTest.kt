/*
 * Checks that ServiceProviderLoader finds exactly one coroutine exception handler and one main
 * dispatcher factory, and that the factory is kotlinx's Android one. It then checks that the
 * dispatcher this factory builds runs a dispatched block later on the main looper, not inline.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import kotlin.coroutines.EmptyCoroutineContext

/**
 * MainDispatcherFactory is internal coroutines API, so using it needs this opt-in.
 */
@OptIn(InternalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ServiceProviderLoaderTest {

    @Test
    fun loadsOneHandlerAndOneMainFactory() {
        val handlers = ServiceProviderLoader.loadExceptionHandlers().asSequence().toList()
        assertEquals(1, handlers.size)
        assertTrue(handlers[0] is CoroutineExceptionHandler)

        val factories = ServiceProviderLoader.loadMainDispatcherFactories().asSequence().toList()
        assertEquals(1, factories.size)
        val factory = factories[0] as MainDispatcherFactory
        assertEquals("kotlinx.coroutines.android.AndroidDispatcherFactory", factory.javaClass.name)

        var ranOn: Looper? = null
        // createDispatcher is given every loaded factory, here just the one.
        factory.createDispatcher(factories.map { it as MainDispatcherFactory })
            .dispatch(EmptyCoroutineContext, Runnable { ranOn = Looper.myLooper() })
        // Nothing has run yet, because dispatch only posts the block to the main looper.
        assertFalse(ranOn != null)
        // Idling runs the posted block, which records the looper it ran on.
        ShadowLooper.idleMainLooper()
        assertEquals(Looper.getMainLooper(), ranOn)
    }
}
