package app.feature.common

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object ImageScanner {
    /** Adds the picture file to the device's media index, so galleries list it. */
    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
    }
}
