package flyme

import android.content.Context
import android.database.Cursor

/** Meizu's open id content provider: whether it is present, and its answers. */
class FlymeIdHelper private constructor() {
    @JvmField
    val cache = FlymeIdCache("oaid")
    private var supported: Boolean? = null

    /** Whether the provider is installed; [force] looks again instead of using the last answer. */
    @Synchronized
    fun isSupported(context: Context, force: Boolean): Boolean {
        if (!force) supported?.let { return it }
        return (context.packageManager.resolveContentProvider(AUTHORITY, 0) != null).also { supported = it }
    }

    /** Forgets the last answer of [isSupported]. */
    @Synchronized
    fun resetSupport(context: Context) {
        supported = null
    }

    companion object {
        private const val AUTHORITY = "com.meizu.flyme.openidsdk"
        private val instance = FlymeIdHelper()

        @JvmStatic
        fun getInstance(): FlymeIdHelper = instance

        /** Reads the first row's "value", "code" and "expired" columns (missing ones stay unset). */
        @JvmStatic
        fun readResult(cursor: Cursor): FlymeIdResult {
            val result = FlymeIdResult()
            if (cursor.moveToFirst()) {
                cursor.getColumnIndex("value").let { if (it >= 0) result.value = cursor.getString(it) }
                cursor.getColumnIndex("code").let { if (it >= 0) result.code = cursor.getInt(it) }
                cursor.getColumnIndex("expired").let { if (it >= 0) result.expiresAt = cursor.getLong(it) }
            }
            return result
        }
    }
}
