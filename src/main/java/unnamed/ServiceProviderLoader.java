/*
 * Returns fixed provider lists for kotlinx.coroutines, each holding one Android implementation.
 * The two methods share no state, may be called in any order, and wrap construction failures in
 * ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ServiceProviderLoader {
    
    /**
     * Load coroutine exception handlers
     * @return Iterator of CoroutineExceptionHandler instances
     */
    public static Iterator loadExceptionHandlers() {
        try {
            // Builds a new one-element iterator on every call, so callers never share a handler
            // instance.
            return Arrays.asList(new CoroutineExceptionHandler[]{
                new AndroidExceptionPreHandler()
            }).iterator();
        } catch (Throwable e) {
            // Any Throwable from construction, including an Error, is rethrown with the original
            // as its cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
    
    /**
     * Load main dispatcher factories
     * @return Iterator of MainDispatcherFactory instances
     */
    public static Iterator loadMainDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{
                new AndroidDispatcherFactory()
            }).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
