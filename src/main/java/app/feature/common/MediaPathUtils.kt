package app.feature.common

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

object MediaPathUtils {
    /** The folder that photos are taken into: the device's DCIM folder. */
    fun getPhotoRoot(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

    fun getRealPath(context: Context, uri: Uri): String? = UriUtils.getPath(context, uri)
}
