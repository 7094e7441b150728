package testsupport

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File
import java.nio.file.Files

/** Writes JPEG pictures of the given sizes and lists them in the device's MediaStore, oldest first. */
fun galleryOf(vararg sizes: Pair<Int, Int>): List<String> {
    val dir = Files.createTempDirectory("gallery").toFile().apply { deleteOnExit() }
    val paths = sizes.mapIndexed { i, (width, height) ->
        val file = File(dir, "picture$i.jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Each picture's red level is 40 times its index: index 0 is rgb(0, 90, 160) and index 1
        // is rgb(40, 90, 160).
        bitmap.eraseColor(Color.rgb(40 * i, 90, 160))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file.path
    }
    // A copy, so inserts append to the provider's list without touching the list returned to the
    // caller.
    GalleryProvider.paths = paths.toMutableList()
    Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
    return paths
}

/** The device's MediaStore image table: the paths of its rows; an insert adds one. */
class GalleryProvider : ContentProvider() {
    companion object {
        var paths = mutableListOf<String>()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA))
        // _ID is the row's 1-based position, so the first path gets 1, matching the number that
        // insert appends to its uri.
        paths.forEachIndexed { i, path -> cursor.addRow(arrayOf<Any>(i + 1, path)) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // A missing DATA value still adds a row, with an empty path.
        paths.add(values?.getAsString(MediaStore.Images.Media.DATA) ?: "")
        // The new row count becomes the id: after an insert that leaves 3 rows, the returned uri
        // ends in /3, the _ID that query gives that row.
        return Uri.withAppendedPath(uri, paths.size.toString())
    }

    /** Each row's file lies in the test's temporary folder. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("row", ".jpg"), ParcelFileDescriptor.parseMode(mode))

    /**
     * No MIME type; delete and update change nothing and report zero rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
