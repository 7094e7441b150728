/*
 * Turns a picture's EXIF orientation tag into degrees and rotates a bitmap by them. Mirrored
 * orientations and a missing tag give 0.
 */
package app.feature.common

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

object ExifRotation {
    /** The clockwise turn, in degrees, that the picture's EXIF orientation asks for. */
    fun readDegree(path: String): Int = when (ExifInterface(path).getAttributeInt(
        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }

    /**
     * Returns a new, filtered bitmap; for example, a 90 turn of a 400x300 bitmap gives 300x400.
     */
    fun rotate(bitmap: Bitmap, degree: Int): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degree.toFloat()) }, true)
}
