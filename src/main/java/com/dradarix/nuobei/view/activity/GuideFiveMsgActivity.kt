/*
 * Fills the base guide with three 5G-message steps and replaces wire(), so openSettings() goes
 * unused here. The voice button goes to the shared action listener with mode 0 and the steps, and
 * the go button to the navigation listener with mode 2.
 */
package com.dradarix.nuobei.view.activity

import app.ui.listeners.ActionClickListener
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.GuideInfo

/** Guide to turning off 5G messages in the messaging app, so alerts arrive as plain SMS. */
class GuideFiveMsgActivity : GuideCommonActivity() {
    override val screenTitle = "关闭5G消息"

    override fun guide() = GuideInfo(
        "第一步：打开短信应用，点击右上角“设置”或菜单", R.drawable.guide_five_msg_1,
        "第二步：找到“5G消息”选项并点击进入", R.drawable.guide_five_msg_2,
        "第三步：关闭“5G消息”开关", R.drawable.guide_five_msg_3
    )

    override fun wire(info: GuideInfo) {
        binding.btnVoice.setOnClickListener(ActionClickListener(0, info, this))
        binding.btnGo.setOnClickListener(NavigationClickListener(this, 2))
    }
}
