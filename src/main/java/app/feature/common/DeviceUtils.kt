/*
 * Reads the device's ANDROID_ID from secure settings through the application context, giving ""
 * when the setting is null.
 */
package app.feature.common

import android.annotation.SuppressLint
import android.provider.Settings
import com.core.app.AppContextHolder

object DeviceUtils {
    /** The device's Android id. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(AppContextHolder.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
