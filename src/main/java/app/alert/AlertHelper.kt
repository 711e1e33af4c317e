/*
 * Shared alert state, reached through getInstance. App installs the audio manager, vibrator,
 * handler and speech engine before any alert runs. The side that starts an alert sets isAlerting
 * and keeps previousVolume and autoStopTask. playRingtone then replays the sound through a new
 * MediaPlayer on each completion. stop undoes it all once, however often it is called.
 */
package app.alert

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.util.Log
import com.dradarix.nuobei.App
import com.dradarix.nuobei.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 报警响铃、振动与语音播报 (SpeechVibrateManager)。App fills the system services in onCreate;
 * SmsNotifyManager starts an alert and stop() ends it.
 */
class AlertHelper private constructor() {
    companion object {
        private val instance = AlertHelper()

        fun getInstance() = instance
    }

    var audioManager: AudioManager? = null
    var vibrator: Vibrator? = null
    var handler: Handler? = null
    var tts: TextToSpeech? = null
    /**
     * stop's getAndSet makes sure only one caller runs the cleanup when several stop at the same
     * time.
     */
    val isAlerting = AtomicBoolean(false)
    /**
     * stop writes this back to STREAM_MUSIC, so it must hold the volume from before the alert.
     */
    var previousVolume = 0
    /**
     * A pending handler callback that ends the alert; stop removes it so it cannot fire later.
     */
    var autoStopTask: Runnable? = null
    private var player: MediaPlayer? = null

    /**
     * Plays the ringtone once from the start; PlaybackCompletionListener calls this again to loop.
     */
    fun playRingtone() {
        try {
            // The previous player is released first, so the repeating ringtone holds only one
            // MediaPlayer at a time.
            player?.release()
            val context = App.instance
            val mp = MediaPlayer()
            player = mp
            // The raw resource is addressed by an android.resource URI built from the package name
            // and the resource id.
            mp.setDataSource(context, Uri.parse("android.resource://" + context.packageName + "/" + R.raw.ring))
            mp.setOnPreparedListener(PlayerPreparedListener(mp))
            mp.setOnCompletionListener(PlaybackCompletionListener(this))
            // Preparing runs in the background; PlayerPreparedListener receives the player once it
            // is ready.
            mp.prepareAsync()
        } catch (e: Exception) {
            // A failure is only logged and is not retried here.
            Log.e("SpeechVibrateManager", "播放铃声失败", e)
        }
    }

    /**
     * Ends a sounding alert: ringtone, vibration and speech stop, the media volume is restored and
     * the pending auto-stop task is removed. Does nothing when no alert is sounding.
     */
    fun stop() {
        // The flag is cleared first so that SpeechProgressListener does not speak again.
        if (!isAlerting.getAndSet(false)) return
        Log.d("SpeechVibrateManager", "停止报警")
        player?.release()
        player = null
        vibrator?.cancel()
        tts?.stop()
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0)
        autoStopTask?.let { handler?.removeCallbacks(it) }
        autoStopTask = null
    }
}
