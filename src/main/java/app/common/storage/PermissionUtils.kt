package app.common.storage

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.config.settings.AppSettings
import appcore.ui.common.view.popup.agreement.privacy.PrivacyDialog
import appcore.ui.common.view.popup.agreement.privacy.PrivacyListener
import com.core.app.AppContextHolder

/**
 * Runtime permissions and the consent gate. The base activities hand their permission results to
 * [onRequestPermissionsResult].
 */
object PermissionUtils {
    private const val SETTINGS_REQUEST_CODE = 1024
    private const val CHECK_REQUEST_CODE = 1025

    /** The callback waiting for each request code's answer. */
    private val pending = mutableMapOf<Int, () -> Unit>()

    fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    fun storagePermissions(): Array<String> = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun getLocationPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The request code of a return from the app's permission settings. */
    fun settingsRequestCode(): Int = SETTINGS_REQUEST_CODE

    fun runAfterSettings(callback: () -> Unit) = callback()

    /**
     * Asks Android for those of [permissions] not granted yet and runs [callback] once all are
     * granted; at once when they already are.
     */
    fun request(activity: Activity, permissions: Array<String>, requestCode: Int, callback: () -> Unit) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback()
            return
        }
        pending[requestCode] = callback
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback()
        }
    }

    /**
     * Runs [callback] once the user has consented; before that it shows the consent dialog, whose
     * agree stores the consent, starts the SDKs and goes on.
     */
    fun checkPrivacy(activity: Activity, callback: () -> Unit) {
        if (AppSettings.isAgreementAccepted) {
            callback()
            return
        }
        PrivacyDialog.show(activity, object : PrivacyListener {
            override fun onAgree() {
                AppSettings.isAgreementAccepted = true
                AppContextHolder.instance.startSdk()
                callback()
            }

            override fun onDisagree() {}
        })
    }

    /** Asks for the storage and camera permissions, then runs [callback]. */
    fun check(activity: Activity, callback: () -> Unit) =
        request(activity, storagePermissions() + cameraPermissions(), CHECK_REQUEST_CODE, callback)
}
