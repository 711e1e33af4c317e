package flyme

/** The last Flyme open id read, its expiry time (ms) and the id kind asked for. */
class FlymeIdCache(@JvmField val queryArg: String) {
    @JvmField
    var value: String? = null
    @JvmField
    var expiresAt = 0L
}
