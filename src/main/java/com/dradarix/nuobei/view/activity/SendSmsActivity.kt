/*
 * Sets up the number input with PhoneInputWatcher and the buttons with SendSmsClickListener (0
 * send, 1 back). sendSms does the actual sending when it is called with a number.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.telephony.SmsManager
import android.widget.Toast
import app.ui.listeners.PhoneInputWatcher
import app.ui.listeners.SendSmsClickListener
import com.dradarix.nuobei.databinding.ActivitySendSmsBinding

/** 违停体验: sends a short test SMS to the number typed, so the user sees the alert work. */
class SendSmsActivity : BaseActivity() {
    lateinit var sendSmsBinding: ActivitySendSmsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendSmsBinding = ActivitySendSmsBinding.inflate(layoutInflater)
        setContentView(sendSmsBinding.root)
        sendSmsBinding.titleBar.setTitle("违停体验")
        sendSmsBinding.titleBar.setBackOnClickListener(SendSmsClickListener(this, 1))
        sendSmsBinding.phoneInput.addTextChangedListener(PhoneInputWatcher(this))
        sendSmsBinding.sendButton.setOnClickListener(SendSmsClickListener(this, 0))
    }

    /** The text holds the 通用模板 keywords (车辆, 驶离) and "xx交警", which marks a test. */
    @Suppress("DEPRECATION")
    fun sendSms(phone: String) {
        // No sent or delivery intents are passed, so no result comes back. The toast appears as
        // soon as the message is handed to the system.
        SmsManager.getDefault().sendTextMessage(phone, null, "【xx交警】您的车辆已违法停车，请立即驶离。", null, null)
        Toast.makeText(this, "测试短信已发送，请留意提醒", Toast.LENGTH_SHORT).show()
    }
}
