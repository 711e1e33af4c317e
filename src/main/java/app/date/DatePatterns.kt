/*
 * Regexes for HTTP date tokens. Each one captures digits or a month name and allows non-digit
 * characters after them.
 */
package app.date

import java.util.regex.Pattern

/** Token shapes of an HTTP date (RFC 6265 section 5.1.1). */
object DatePatterns {
    /**
     * Accepts two to four digits, so a two-digit year such as "94" also matches; expanding it is
     * left to the caller.
     */
    @JvmField
    val YEAR_PATTERN: Pattern = Pattern.compile("(\\d{2,4})[^\\d]*")
    /** Month names in 4-character steps after "(?i)(": index / 4 is the month, 1 to 12. */
    @JvmField
    val MONTH_PATTERN: Pattern = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*")
    @JvmField
    val DAY_OF_MONTH_PATTERN: Pattern = Pattern.compile("(\\d{1,2})[^\\d]*")
    @JvmField
    val TIME_PATTERN: Pattern = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*")
}
