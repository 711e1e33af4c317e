package flyme

/** One row of the Flyme open id provider: the id, its expiry time (ms) and the status code. */
class FlymeIdResult {
    @JvmField
    var value: String? = null
    @JvmField
    var expiresAt = 0L
    @JvmField
    var code = 0
}
