/*
 * Edit screen for the spoken reminder text. It shows the saved text, or a built-in default when
 * none is stored, and sends back, speak and stop clicks to SpeechEditClickListener with codes 0, 1
 * and 2. onCreate leaves tts null.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.speech.tts.TextToSpeech
import com.dradarix.nuobei.databinding.ActivitySpeechEditBinding
import app.ui.listeners.SpeechEditClickListener
import app.settings.SettingsStore

class SpeechEditActivity : BaseActivity() {
    lateinit var binding: ActivitySpeechEditBinding
    var tts: TextToSpeech? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySpeechEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setBackOnClickListener(SpeechEditClickListener(this, DEFAULT_VALUE))
        val string = SettingsStore.getString("speech_content_key", "挪呗提醒您，您的临停车辆已被记录，请尽快挪车！")
        binding.speechContent.setText(string)
        val clickListener = SpeechEditClickListener(this, 1)
        binding.speakButton.setOnClickListener(clickListener)
        val listener = SpeechEditClickListener(this, 2)
        binding.stopButton.setOnClickListener(listener)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
