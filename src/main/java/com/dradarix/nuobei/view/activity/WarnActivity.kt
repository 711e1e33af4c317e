/*
 * Shows a single stop button wired to NavigationClickListener mode 5. Stopping the alert lives in
 * finish(), so every exit that goes through finish() stops it before the activity closes.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import app.alert.AlertHelper
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.databinding.ActivityWarnBinding

/**
 * 违停报警页：SmsNotifyManager 打开；按钮停止报警并回到首页。
 */
class WarnActivity : BaseActivity() {
    lateinit var binding: ActivityWarnBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWarnBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnStop.setOnClickListener(NavigationClickListener(this, 5))
    }

    // Leaving the screen, by the button or by back, ends the ringtone, vibration and speech.
    override fun finish() {
        AlertHelper.getInstance().stop()
        super.finish()
    }
}
