/*
 * Null-safe text tests that use Kotlin's CharSequence functions.
 */
package app.util

object StringUtils {
    @JvmStatic
    fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = text.contains(other, ignoreCase)
}

/**
 * True for null, empty or whitespace-only text.
 */
fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
