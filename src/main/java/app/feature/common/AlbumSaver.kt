/*
 * Saves a bitmap as a JPEG into DCIM/<folder>, taking one of two paths by Android version. Below Q
 * it writes a File and asks the media scanner to index it. From Q on it inserts a MediaStore row
 * and streams the bitmap into it.
 */
package app.feature.common

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object AlbumSaver {
    /** Saves the bitmap as a JPEG in the album (DCIM/<folder>) and gives its address, or null. */
    fun save(context: Context, folder: String, bitmap: Bitmap): String? {
        // The millisecond clock makes the name, so two saves in the same millisecond get the same
        // name.
        val name = "IMG_" + System.currentTimeMillis() + ".jpg"
        // Below Q the public DCIM folder is written directly, and the return is a file path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder).apply { mkdirs() }
            val file = File(dir, name)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            ImageScanner.scanFile(context, file)
            return file.path
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/$folder")
        }
        // A failed insert gives null, and nothing is written.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return uri.toString()
    }
}
