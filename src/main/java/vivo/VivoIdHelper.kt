package vivo

import android.content.Context
import android.net.Uri
import app.battery.AppUtils

/** vivo's identifier provider: supported when the system says so; the OAID is cached in [oaid]. */
class VivoIdHelper private constructor() {
    @JvmField
    val supported = AppUtils.getSystemProperty("persist.sys.identifierid.supported") == "1"

    companion object {
        @JvmField
        var oaid: String? = null
        @JvmField
        var oaidObserver: VivoIdObserver? = null
        @JvmField
        var appContext: Context? = null
        @JvmField
        var instance: VivoIdHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): VivoIdHelper {
            if (instance == null) {
                appContext = context.applicationContext ?: context
                instance = VivoIdHelper()
            }
            return instance!!
        }

        /** Reads id [type] (0 is the OAID) from the provider into [oaid]. */
        @JvmStatic
        fun queryId(type: Int) {
            if (type != 0) return
            val uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID")
            appContext?.contentResolver?.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToNext()) oaid = cursor.getString(cursor.getColumnIndex("value").coerceAtLeast(0))
            }
        }
    }
}
