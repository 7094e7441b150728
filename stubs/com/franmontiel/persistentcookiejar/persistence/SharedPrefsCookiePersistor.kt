// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (a library not served here): keeps
// the persistent cookies in shared preferences, so they outlive the process.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    internal fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        val domain = key.split('|')[1]
        Cookie.parse(HttpUrl.Builder().scheme("https").host(domain).build(), value as String)
    }

    internal fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        // Stores each cookie's Set-Cookie text for Cookie.parse, unlike the library, which stores
        // a serialized cookie object.
        for (cookie in cookies) editor.putString(key(cookie), cookie.toString())
        editor.apply()
    }

    internal fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    private fun key(cookie: Cookie) = "${if (cookie.secure) "https" else "http"}|${cookie.domain}|${cookie.path}|${cookie.name}"
}
