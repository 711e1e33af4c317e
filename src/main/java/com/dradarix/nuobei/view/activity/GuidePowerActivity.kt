/*
 * Adds only data: BatteryUtils supplies the steps and opens the settings, both chosen for this
 * context, while the base class shows and speaks them.
 */
package com.dradarix.nuobei.view.activity

import app.battery.BatteryUtils
import com.dradarix.nuobei.model.GuideInfo

/** Guide to lifting battery limits: steps and settings screen follow the device maker. */
class GuidePowerActivity : GuideCommonActivity() {
    override val screenTitle = "省电策略设置"

    override fun guide(): GuideInfo = BatteryUtils.getGuideInfo(this)

    override fun openSettings() {
        BatteryUtils.openBatterySettings(this)
    }
}
