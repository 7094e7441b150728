/*
 * Callbacks for one compression run: its start, output file, or failure.
 */
package compress.image.core

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable?)
}
