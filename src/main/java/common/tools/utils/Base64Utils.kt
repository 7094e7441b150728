package common.tools.utils

import android.util.Base64

object Base64Utils {
    /** The bytes as Base64 text without line breaks; null for null. */
    fun encode(bytes: ByteArray?): String? = bytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    fun decode(text: String?): ByteArray = Base64.decode(text!!, Base64.DEFAULT)
}
