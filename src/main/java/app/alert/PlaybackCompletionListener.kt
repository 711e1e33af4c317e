/*
 * Restarts the ringtone through the owner each time playback completes, as long as the stored
 * notify way is below 2.
 */
package app.alert

import android.media.MediaPlayer
import android.util.Log
import app.settings.SettingsStore

class PlaybackCompletionListener(val owner: AlertHelper) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: android.media.MediaPlayer) {
        Log.d("SpeechVibrateManager", "铃声播放完成，重新开始")
        if ((SettingsStore.mmkv?.decodeInt("notify_way_key", 0) ?: 0) < 2) {
            owner.playRingtone()
        }
    }
}
