/*
 * Starts the player that was passed in once its asynchronous preparation finishes, not the
 * callback's argument.
 */
package app.alert

import android.media.MediaPlayer
import android.util.Log

class PlayerPreparedListener(val player: MediaPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: android.media.MediaPlayer) {
        Log.d("SpeechVibrateManager", "铃声准备完成，开始播放")
        player.start()
    }
}
