package app.report

/** A token's raw bytes (a ByteArray) as issued by the server. */
class EncodedToken(@JvmField val data: Any?)
