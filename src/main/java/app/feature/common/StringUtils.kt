/*
 * Returns true for null, empty or whitespace-only text; for example, "  " gives true.
 */
package app.feature.common

object StringUtils {
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}
