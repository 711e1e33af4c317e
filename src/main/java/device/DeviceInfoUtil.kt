package device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import global.GlobalHolder
import session.RequestContext

object DeviceInfoUtil {
    /** "maker|model|sdk|package" of this device and app. */
    @JvmStatic
    fun describe(ctx: RequestContext?, context: Context?): String =
        "${Build.MANUFACTURER}|${Build.MODEL}|${Build.VERSION.SDK_INT}|${context?.packageName}"

    /** Whether [packageName] is installed. */
    @JvmStatic
    fun inspectPackage(packageName: String): Boolean = try {
        GlobalHolder.getInstance().context?.packageManager?.getPackageInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
