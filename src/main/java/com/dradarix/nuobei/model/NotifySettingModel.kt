package com.dradarix.nuobei.model

/** One choice of the notify-way or notify-time list: the stored type and its label. */
data class NotifySettingModel(val type: Int, val text: String)
