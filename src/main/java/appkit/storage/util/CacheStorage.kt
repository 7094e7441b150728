package appkit.storage.util

import com.core.app.AppContextHolder
import java.io.File

object CacheStorage {
    /** The app's cache folder, on external storage when there is one. */
    fun cacheRoot(): File = AppContextHolder.getContext().let { it.externalCacheDir ?: it.cacheDir }
}
