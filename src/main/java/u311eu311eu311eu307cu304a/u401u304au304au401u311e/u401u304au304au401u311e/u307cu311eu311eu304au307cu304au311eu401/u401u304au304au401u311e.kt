package u311eu311eu311eu307cu304a.u401u304au304au401u311e.u401u304au304au401u311e.u307cu311eu311eu304au307cu304au311eu401

import android.app.Activity
import android.content.Intent
import java.io.Serializable

object u401u304au304au401u311e {

    /**
     * Starts [target] from [activity] with each pair as an extra.
     */
    fun ㄞおぼぼЁЁㄞㄞЁお(activity: Activity, target: Class<out Activity>, extras: Array<out Pair<String, Any?>>) {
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
