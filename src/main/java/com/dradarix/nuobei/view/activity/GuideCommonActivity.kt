/*
 * Builds each guide screen from one GuideInfo. onCreate inflates the layout, reads screenTitle and
 * guide() once and fills four fixed title/image view pairs. It then passes the same info to
 * wire(), which subclasses may replace to attach their own listeners. Subclasses customise the
 * screen by overriding screenTitle, guide(), openSettings() or wire(). wire() may use binding
 * because onCreate assigns it first.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.view.View
import app.alert.SpeechManager
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.databinding.ActivityGuideBinding
import com.dradarix.nuobei.model.GuideInfo

/**
 * The guide screens' base: shows the steps of [guide] (text and image each), speaks them in a loop
 * and opens the system screen ([openSettings]), or only opens it. Speech stops when the user
 * comes back.
 */
open class GuideCommonActivity : BaseActivity() {
    lateinit var binding: ActivityGuideBinding
    open val screenTitle = "设置引导"

    /**
     * An empty title and image 0 hide the first step's views; subclasses return their real steps.
     */
    open fun guide() = GuideInfo("", 0)

    open fun openSettings() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setBackOnClickListener(NavigationClickListener(this, 1))
        binding.titleBar.setTitle(screenTitle)
        val info = guide()
        with(binding) {
            val steps = listOf(
                Triple(info.title1, info.img1, tvTitle1 to ivImg1), Triple(info.title2, info.img2, tvTitle2 to ivImg2),
                Triple(info.title3, info.img3, tvTitle3 to ivImg3), Triple(info.title4, info.img4, tvTitle4 to ivImg4)
            )
            // Each triple holds a step's title, its drawable and its text/image views, so one loop
            // fills all four slots.
            for ((title, img, views) in steps) {
                views.first.text = title
                views.first.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
                // An image id of 0 means no picture; a non-zero id is set without touching the
                // image's visibility.
                if (img == 0) views.second.visibility = View.GONE else views.second.setImageResource(img)
            }
        }
        wire(info)
    }

    /** The voice button speaks every step (each title split at "；") then the return prompt. */
    open fun wire(info: GuideInfo) {
        binding.btnVoice.setOnClickListener {
            val lines = ArrayList<String>()
            for (t in listOf(info.title1, info.title2, info.title3, info.title4)) {
                // Splitting at the full-width "；" turns clauses into separate spoken lines. For
                // example, GuideSelfStartActivity's second title becomes two lines: the part up to
                // the switch, and the part starting with 如有.
                if (!t.isNullOrEmpty()) lines.addAll(t.split("；"))
            }
            lines.add("全部设置完毕后请返回挪呗应用，并检测状态")
            SpeechManager.startSpeaking(this, lines)
            // openSettings() runs in the same click, right after speaking has been started.
            openSettings()
        }
        binding.btnGo.setOnClickListener { openSettings() }
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first display, before the voice button has been pressed.
        SpeechManager.stopSpeaking()
    }
}
