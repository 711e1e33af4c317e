/*
 * Picks a lookup mode from the device maker and returns the answer of IdProvider for that mode.
 */
package app.task

import android.content.Context
import android.os.Build
import app.deviceid.IdProvider
import com.dradarix.nuobei.utils.DeviceUtils
import java.util.concurrent.Callable

/** Reads the device's advertising id from the source of its maker (see IdProvider's modes). */
class ContextTask(private val context: Context?) : Callable<String?> {
    override fun call(): String? {
        // Without a context, null is returned and no lookup runs.
        context ?: return null
        val mode = when {
            // Honor devices share Huawei's mode.
            DeviceUtils.isHuaWei || DeviceUtils.isHonor -> 20
            DeviceUtils.isMeiZu -> 21
            // Nubia is matched on Build.MANUFACTURER, ignoring case.
            Build.MANUFACTURER.equals("nubia", true) -> 22
            DeviceUtils.isSamsung -> 23
            DeviceUtils.isViVo -> 24
            else -> 0
        }
        // The answer is returned as IdProvider gives it, and null is possible.
        return IdProvider(mode).a(context)
    }
}
