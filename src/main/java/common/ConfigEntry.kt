package common

/** One entry of [registry.ConfigRegistry]: the payment app's package name. */
class ConfigEntry(@JvmField val packageName: String)
