/*
 * Handles clicks on the speech-content editor. Kind 0 closes it, kind 1 previews the text aloud,
 * and any other kind saves the text and closes.
 */
package app.ui.listeners

import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.Toast
import app.alert.TtsInitListener
import app.settings.SettingsStore
import com.dradarix.nuobei.view.activity.SpeechEditActivity

class SpeechEditClickListener(private val activity : SpeechEditActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.finish()
            1 -> {
                val tts = activity.tts
                // The first preview tap only creates the TextToSpeech engine. Later taps speak the
                // current text, and QUEUE_FLUSH cuts off anything still being spoken.
                if (tts == null) {
                    activity.tts = TextToSpeech(activity, TtsInitListener(2, activity))
                } else {
                    tts.speak(activity.binding.speechContent.text.toString(), TextToSpeech.QUEUE_FLUSH, null, "DEFAULT")
                }
            }
            else -> {
                // The text is saved untrimmed, so an empty field stores an empty string.
                val str = activity.binding.speechContent.text.toString()
                SettingsStore.putString("speech_content_key", str)
                Toast.makeText(activity, "已保存", Toast.LENGTH_LONG).show()
                activity.finish()
            }
        }
    }
}
