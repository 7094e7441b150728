/*
 * Keeps one cookie jar that caches cookies in memory and persists them in SharedPreferences.
 */
package app.common.storage

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.core.app.AppContextHolder

object CookieJarProvider {
    /**
     * Runs on first use of this object, so the context must already be set by then.
     */
    val cookiePersistor = SharedPrefsCookiePersistor(AppContextHolder.getContext())
    @JvmField
    val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)
    fun getCookieJar(): PersistentCookieJar = cookieJar
}
