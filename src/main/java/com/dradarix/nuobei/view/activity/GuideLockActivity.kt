/*
 * Keeps the base wire(), so the voice button speaks the three steps and the return prompt, then
 * leaves for the home screen.
 */
package com.dradarix.nuobei.view.activity

import android.content.Intent
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.GuideInfo

/** Guide to locking the app in the recent-tasks screen; the button goes to the home screen. */
class GuideLockActivity : GuideCommonActivity() {
    override val screenTitle = "锁定挪呗"

    override fun guide() = GuideInfo(
        "第一步：回到桌面，打开最近任务界面", R.drawable.guide_lock_1,
        "第二步：找到“挪呗”的卡片，下拉或长按卡片", R.drawable.guide_lock_2,
        "第三步：点击“锁定”图标，挪呗将不会被清理", R.drawable.guide_lock_3
    )

    /**
     * ACTION_MAIN with CATEGORY_HOME starts the home screen, where step one has the user open
     * recent tasks.
     */
    override fun openSettings() {
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
    }
}
