package identifier

import java.lang.reflect.Method

/** A reflectively found id supplier: its class, an instance and its OAID getter (Context). */
object AdvertisingIdHolder {
    @JvmField
    var supplierClass: Class<*>? = null
    @JvmField
    var idSupplier: Any? = null
    @JvmField
    var oaidMethod: Method? = null
}
