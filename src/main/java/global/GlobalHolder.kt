package global

import android.content.Context
import java.util.UUID

/** Process-wide holder of the application context and this install's device id. */
class GlobalHolder private constructor() {
    @JvmField
    var context: Context? = null
    private val utdid = UUID.randomUUID().toString()

    fun getUtdid(): String = utdid

    companion object {
        private val instance = GlobalHolder()

        @JvmStatic
        fun getInstance(): GlobalHolder = instance
    }
}
