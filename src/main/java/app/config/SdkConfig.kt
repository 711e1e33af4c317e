/*
 * One shared, mutable set of SDK switches, reached through getInstance; the defaults are the
 * values assigned below.
 */
package app.config

/** Switches of the cashier SDK part. */
class SdkConfig private constructor() {
    @JvmField
    var abortOnActivityNotCreated = false
    @JvmField
    var primaryHandlerEnabled = true
    @JvmField
    var cacheEnabled = true

    companion object {
        private val instance = SdkConfig()

        @JvmStatic
        fun getInstance(): SdkConfig = instance
    }
}
