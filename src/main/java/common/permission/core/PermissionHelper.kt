/*
 * Tells whether the app holds a given runtime permission by comparing the check result with
 * PERMISSION_GRANTED.
 */
package common.permission.core

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionHelper(private val context: Context) {
    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
