/*
 * Gives two steps and keeps the base wire(), so both the voice button and the go button end in
 * openSettings().
 */
package com.dradarix.nuobei.view.activity

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.dradarix.nuobei.R
import com.dradarix.nuobei.model.GuideInfo

/** Guide to allowing self-start; the button opens this app's details settings. */
class GuideSelfStartActivity : GuideCommonActivity() {
    override val screenTitle = "开启自启动"

    override fun guide() = GuideInfo(
        "第一步：在应用详情页找到“自启动”或“启动管理”选项", R.drawable.guide_self_start_1,
        "第二步：打开“允许自启动”开关；如有“关联启动”和“后台活动”，一并打开", R.drawable.guide_self_start_2
    )

    /**
     * The "package:" URI names this app, so ACTION_APPLICATION_DETAILS_SETTINGS opens its own
     * app-info page, where step one begins.
     */
    override fun openSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
    }
}
