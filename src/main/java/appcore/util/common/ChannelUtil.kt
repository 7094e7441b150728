package appcore.util.common

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    private const val CHANNEL_KEY = "CHANNEL"

    /** The distribution channel named by the manifest's CHANNEL meta-data, or "" without one. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(CHANNEL_KEY)?.toString() ?: ""
    }
}
