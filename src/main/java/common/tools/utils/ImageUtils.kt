package common.tools.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

object ImageUtils {

    /** The file path that a picture's address names: a plain path, or a file:// address. */
    fun uriToPath(uri: String?): String? =
        if (uri != null && uri.startsWith("file:")) Uri.parse(uri).path else uri

    fun readFileBytes(path: String?): ByteArray = File(path!!).readBytes()

    fun bytesToBitmap(bytes: ByteArray): Bitmap =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("not a picture")

    /** Saves the bitmap as a PNG in the app's pictures folder and gives the file's path. */
    fun saveToFile(bitmap: Bitmap, context: Context): String {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "effects").apply { mkdirs() }
        val file = File(dir, "effect_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
