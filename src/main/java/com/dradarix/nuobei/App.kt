package com.dradarix.nuobei

import app.settings.SettingsStore
import ads.reward.AdManagerHolder
import app.alert.AlertHelper
import app.alert.TtsInitListener
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import com.dradarix.nuobei.view.service.MonitorService
import logging.EventLogger

import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.util.Log

class App : Application() {

    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // 初始化 MMKV
        MMKV.initialize(this)
        // MMKV.initialize must run before defaultMMKV; everything below reads settings through
        // SettingsStore.mmkv.
        SettingsStore.mmkv = MMKV.defaultMMKV()

        // 初始化音频播报管理器
        AlertHelper.getInstance().let { alert ->
            alert.audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            alert.vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            alert.handler = Handler(Looper.getMainLooper())
            // TextToSpeech starts asynchronously, so tts may not be ready when onCreate returns;
            // TtsInitListener receives the result.
            alert.tts = TextToSpeech(this, TtsInitListener(1, alert))
        }

        UMConfigure.setLogEnabled(false)
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "normal")

        // 只有同意隐私政策后才初始化以下组件
        if (SettingsStore.mmkv?.decodeBool("agree_cta_key", false) ?: false) {
            EventLogger.init(this)

            // 启动监控服务
            try {
                val intent = Intent(this, MonitorService::class.java)
                // A failed start is only logged, so the ad SDK is still initialized.
                this.startForegroundService(intent)
            } catch (e: Exception) {
                Log.d("startMonitorService", "启动异常 " + e.message)
            }

            AdManagerHolder.initSdk(this)
        }
    }
}
