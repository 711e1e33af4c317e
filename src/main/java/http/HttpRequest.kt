package http

/** A POST of [body] to [url] with [headers]. */
class HttpRequest(@JvmField val url: String, @JvmField val headers: Map<String, String>, @JvmField val body: ByteArray)
