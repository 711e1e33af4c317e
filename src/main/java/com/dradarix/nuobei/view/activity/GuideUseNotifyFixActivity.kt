/*
 * Two steps for a switch that stays locked. wire() is replaced, so openSettings() goes unused: the
 * voice button takes mode 2 of the action listener with the steps, and the go button takes mode 3
 * of the navigation listener.
 */
package com.dradarix.nuobei.view.activity

import app.ui.listeners.ActionClickListener
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.GuideInfo

/** Guide for a notification-access switch that cannot be turned on (restricted settings). */
class GuideUseNotifyFixActivity : GuideCommonActivity() {
    override val screenTitle = "通知使用权无法开启"

    override fun guide() = GuideInfo(
        "第一步：在应用详情页点击右上角菜单，选择“允许受限制的设置”，并验证身份", R.drawable.guide_notify_fix_1,
        "第二步：回到“通知使用权”页面，重新打开“挪呗”的开关", R.drawable.guide_notify_fix_2
    )

    override fun wire(info: GuideInfo) {
        binding.btnVoice.setOnClickListener(ActionClickListener(2, info, this))
        binding.btnGo.setOnClickListener(NavigationClickListener(this, 3))
    }
}
