package lib.crypto.util

import android.util.Base64

/**
 * Decodes the key server's "data" field: Base64 of the UTF-8 JSON text.
 */
object DataDecoder {
    @JvmStatic
    fun decode(data: String): String = String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)
}
