/*
 * Reads the app's versionName from the package manager, giving "" when it is null.
 */
package app.feature.common

import com.core.app.AppContextHolder

object AppUtils {
    /** The manifest's versionName. */
    fun getVersionName(): String = AppContextHolder.getContext().let {
        it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: ""
    }
}
