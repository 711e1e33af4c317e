/*
 * Four steps for notification access, with its own wire(). The voice button uses the shared action
 * listener in mode 1 with the steps, and the go button uses GuideNotifyClickListener in mode 0.
 */
package com.dradarix.nuobei.view.activity

import android.view.View
import app.ui.listeners.ActionClickListener
import app.ui.listeners.GuideNotifyClickListener
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.GuideInfo

/** Guide to granting notification access; the fix link leads to GuideUseNotifyFixActivity. */
class GuideUseNotifyActivity : GuideCommonActivity() {
    override val screenTitle = "开启通知使用权"

    override fun guide() = GuideInfo(
        "第一步：在“通知使用权”页面找到“挪呗”", R.drawable.guide_notify_1,
        "第二步：点击“挪呗”，进入详情页", R.drawable.guide_notify_2,
        "第三步：打开“允许通知使用权”开关", R.drawable.guide_notify_3,
        "第四步：在弹出的提示中点击“允许”", R.drawable.guide_notify_4
    )

    override fun wire(info: GuideInfo) {
        binding.btnVoice.setOnClickListener(ActionClickListener(1, info, this))
        binding.btnGo.setOnClickListener(GuideNotifyClickListener(this, 0))
        // Among the guide screens, only this one shows the fix link; it uses mode 1 of the same
        // listener as the go button.
        binding.tvFix.visibility = View.VISIBLE
        binding.tvFix.setOnClickListener(GuideNotifyClickListener(this, 1))
    }
}
