/*
 * Handles a compound button's checked change. Kind 0 guards and stores the speech-alert setting on
 * the notify settings screen. Any other kind copies the new state onto a Chip, and does nothing if
 * the target is null.
 */
package app.ui.listeners

import android.view.KeyEvent
import android.widget.CompoundButton
import android.widget.Toast
import app.settings.SettingsStore
import com.google.android.material.chip.Chip
import com.tencent.mmkv.MMKV
import com.dradarix.nuobei.view.activity.NotifySettingActivity

class NotifySwitchListener(private val target: KeyEvent.Callback?, private val kind : Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                target as NotifySettingActivity
                val mmkv: MMKV? = SettingsStore.mmkv
                val notifyWayKey: Int = mmkv?.decodeInt("notify_way_key", 0) ?: 0
                // When notify_way_key is 2 or more, speech is refused. For example, with the value
                // 2, checking the switch shows a toast, resets it to unchecked, and stores
                // nothing. Below 2 (the default is 0), the choice is saved.
                if (notifyWayKey >= 2) {
                    Toast.makeText(target, "振动模式下不支持语音播放", Toast.LENGTH_SHORT).show()
                    target.binding.speechSwitch.setSwitchCheck(!isChecked)
                } else {
                    SettingsStore.putBoolean("speech_switch_key", isChecked)
                }
            }

            else -> {
                (target as Chip?)?.isChecked = isChecked
            }
        }
    }
}
