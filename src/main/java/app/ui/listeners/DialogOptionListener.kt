package app.ui.listeners

import com.dradarix.nuobei.view.activity.NotifySettingActivity

/** What a NotifyPopupWindow picks for: kind 0 the alert form, 1 the duration, of [activity]. */
class DialogOptionListener(val activity: NotifySettingActivity, val kind: Int)
