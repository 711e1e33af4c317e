/*
 * 64 bytes; index 0 to 63 gives the character for one 6-bit group.
 */
package app.bytes

/** The standard Base64 alphabet (RFC 4648), as bytes. */
object Base64Alphabet {
    @JvmField
    val map: ByteArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray()
}
