/*
 * A bounds test for a range inside a buffer of a given size.
 */
package app.checks

object RangeChecks {
    /** Throws when [offset, offset + count) does not lie within [0, size). */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, count: Long) {
        // (offset or count) is negative when either one is negative; size - offset avoids
        // overflowing offset + count.
        if (offset or count < 0 || offset > size || size - offset < count) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$count")
        }
    }
}
