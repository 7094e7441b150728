// Stand-in for Anko's intent helper (anko-commons, which no registry here serves): starts an
// activity with extras, as the home page's report and settings controls call it.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Intent
import java.io.Serializable

object AnkoInternals {

    /**
     * Starts [target] from [activity] with each pair as an extra.
     */
    fun internalStartActivity(activity: Activity, target: Class<out Activity>, extras: Array<out Pair<String, Any?>>) {
        val intent = Intent(activity, target)
        for ((key, value) in extras) {
            when (value) {
                null -> intent.putExtra(key, null as String?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("extra $key has an unsupported type")
            }
        }
        activity.startActivity(intent)
    }
}
