// Stand-in for PersistentCookieJar's SetCookieCache (a library not served here): the cookies in
// memory, one per name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    internal fun addAll(newCookies: Collection<Cookie>) {
        for (cookie in newCookies) cookies[key(cookie)] = cookie
    }

    internal fun remove(cookie: Cookie) {
        cookies.remove(key(cookie))
    }

    internal fun all(): List<Cookie> = cookies.values.toList()

    private fun key(cookie: Cookie) = "${cookie.domain}|${cookie.path}|${cookie.name}"
}
