package appcore.util.common

import android.content.Context
import android.util.Log

/**
 * The app's event log. Events are logged only once it is started, which needs the user's consent
 * (AppContextHolder.startSdk).
 */
object EventTracker {
    private const val TAG = "EventTracker"

    @Volatile
    private var started = false

    fun start(context: Context) {
        started = true
        Log.i(TAG, "started for ${context.packageName}")
    }

    fun track(page: String, event: String) {
        if (started) {
            Log.i(TAG, "$page:$event")
        }
    }
}
