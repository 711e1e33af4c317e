package logging

import android.content.Context
import app.settings.SettingsStore
import com.umeng.commonsdk.UMConfigure

/**
 * Analytics start-up (only after the user agreed to the privacy terms) and the on/off switch of
 * each SMS template, stored per template title.
 */
object EventLogger {
    fun init(context: Context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "normal", UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    fun getSwitch(title: String, default: Boolean): Boolean =
        SettingsStore.mmkv?.decodeBool("sms_switch_$title", default) ?: default

    fun setSwitch(title: String, on: Boolean) {
        SettingsStore.putBoolean("sms_switch_$title", on)
    }
}
