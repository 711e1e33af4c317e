package localconfig

/** Version of the locally stored cashier config; null when none is stored. */
object LocalConfig {
    @JvmField
    var version: String? = null
}
