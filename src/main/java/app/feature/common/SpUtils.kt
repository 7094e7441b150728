/*
 * Reads and writes the "app_prefs" SharedPreferences file. Each getInstance call builds a new
 * wrapper over that same named file, so every instance sees the same values. The companion's put
 * and getString serve callers without an instance.
 */
package app.feature.common

import android.content.Context
import android.content.SharedPreferences
import com.core.app.AppContextHolder

/**
 * The app's one preferences store.
 */
class SpUtils private constructor(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    companion object {
        private const val NAME = "app_prefs"

        @JvmStatic
        fun getInstance(): SpUtils =
            SpUtils(AppContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE))

        /**
         * Stores a String, Int, Long, Float or Boolean under key; null removes the key.
         */
        @JvmStatic
        fun put(key: String, value: Any?) {
            val editor = getInstance().prefs.edit()
            // The branch is chosen by runtime type, and any other type is stored as its toString
            // text. For example, a Double 1.5 is saved as the String "1.5", and getInt on that key
            // then fails with a ClassCastException.
            when (value) {
                null -> editor.remove(key)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value.toString())
            }
            // The write is asynchronous; readers in memory see it at once.
            editor.apply()
        }

        /**
         * The String stored under key, or "" when there is none.
         */
        @JvmStatic
        fun getString(key: String): String = getInstance().prefs.getString(key, null) ?: ""
    }
}
