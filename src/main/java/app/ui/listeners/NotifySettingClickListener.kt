/*
 * Routes clicks on the notify settings screen by mode. Mode 0 closes the activity. Modes 1 and 2
 * open a NotifyPopupWindow over the way items or the time items, each with a DialogOptionListener
 * built with mode 0 or 1. Any other mode opens the speech editor, but only while the speech switch
 * is on.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.notify.ui.NotifyPopupWindow
import com.dradarix.nuobei.view.activity.NotifySettingActivity
import com.dradarix.nuobei.view.activity.SpeechEditActivity
import app.settings.SettingsStore

class NotifySettingClickListener(val activity: NotifySettingActivity, val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.finish()
            }

            1 -> {
                // This listener gets mode 0, and the duration popup below gets mode 1, matching
                // the item list each popup shows.
                NotifyPopupWindow(
                    activity,
                    "设置警报形式",
                    activity.wayItems,
                    DialogOptionListener(
                        activity,
                        0
                    )
                )
                    .show()
            }

            2 -> {
                NotifyPopupWindow(
                    activity,
                    "设置警报时长",
                    activity.timeItems,
                    DialogOptionListener(
                        activity,
                        1
                    )
                )
                    .show()
            }

            else -> {
                val speechSwitch = SettingsStore.mmkv
                // Without storage the switch counts as on
                val isSwitchOn = speechSwitch?.decodeBool("speech_switch_key", true) != false

                // With the switch off, the editor does not open and only a toast is shown.
                if (!isSwitchOn) {
                    Toast.makeText(activity, "请先打开语音播报开关", Toast.LENGTH_SHORT).show()
                } else {
                    activity.startActivity(Intent(activity, SpeechEditActivity::class.java))
                }
            }
        }
    }
}
