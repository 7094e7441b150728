/*
 * Wraps one named, private SharedPreferences file, opened through the application context by
 * open(name), and reads and writes boolean values in it.
 */
package app.core.storage

import android.content.Context
import android.content.SharedPreferences
import com.core.app.AppContextHolder

/**
 * A named key-value store on the app's shared preferences.
 */
class KvStorage private constructor(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate getBoolean sees the new value.
        prefs.edit().putBoolean(key, value).apply()
    }

    companion object {
        @JvmStatic
        fun open(name: String): KvStorage =
            KvStorage(AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
