package compress.image.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Shrinks a picture file: each side is divided by the level (1 keeps the size), and the result is
 * written as a JPEG in the app's cache. The work runs on its own thread; the listener is told on
 * the main thread.
 */
class ImageCompressor private constructor(private val context: Context, private val path: String?) {
    private var level = 1
    private var listener: OnCompressListener? = null

    fun setLevel(level: Int): ImageCompressor {
        this.level = level.coerceAtLeast(1)
        return this
    }

    fun setCompressListener(listener: OnCompressListener): ImageCompressor {
        this.listener = listener
        return this
    }

    fun start() {
        val main = Handler(Looper.getMainLooper())
        listener?.onStart()
        Thread {
            val result = runCatching { compress() }
            main.post {
                result.onSuccess { listener?.onSuccess(it) }.onFailure { listener?.onError(it) }
            }
        }.start()
    }

    private fun compress(): File {
        val options = BitmapFactory.Options().apply { inSampleSize = level }
        val bitmap = BitmapFactory.decodeFile(path, options)
            ?: throw IllegalArgumentException("not a picture: $path")
        val dir = File(context.cacheDir, "compress").apply { mkdirs() }
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        return file
    }

    companion object {
        @JvmStatic
        fun with(context: Context, path: String?) = ImageCompressor(context, path)
    }
}
