package app.feature.common

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriUtils {
    /** The file path behind a file:// or content:// address, or null when there is none. */
    fun getPath(context: Context, uri: Uri?): String? = when (uri?.scheme) {
        null -> null
        "file" -> uri.path
        else -> context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }
}
