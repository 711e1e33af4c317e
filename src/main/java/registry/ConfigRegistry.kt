package registry

import common.ConfigEntry

/** Payment apps known to the cashier, first one preferred; empty until configured. */
object ConfigRegistry {
    @JvmField
    val entries = ArrayList<ConfigEntry>()
}
