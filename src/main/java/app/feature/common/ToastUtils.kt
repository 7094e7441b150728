/*
 * Shows messages with the application context, so no activity is needed.
 */
package app.feature.common

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.core.app.AppContextHolder

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
object ToastUtils {

    fun show(message: CharSequence?) {
        // Null and empty messages are dropped without a toast.
        if (message.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show()
        } else {
            // The posted call runs on the main looper, so the recursion then takes the first
            // branch.
            Handler(Looper.getMainLooper()).post { show(message) }
        }
    }
}
