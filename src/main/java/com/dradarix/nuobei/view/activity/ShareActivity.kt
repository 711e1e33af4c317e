/*
 * Reads the stored user once in onCreate. The copy button gets that user, which is null when none
 * is stored; share and back use ShareClickListener modes 0 and 1.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import app.settings.SettingsStore
import app.ui.listeners.ActionClickListener
import app.ui.listeners.ShareClickListener
import com.dradarix.nuobei.databinding.ActivityShareBinding
import com.dradarix.nuobei.model.UserModel

/** Sharing the app with the user's invite code, or copying the code. */
class ShareActivity : BaseActivity() {
    lateinit var binding: ActivityShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShareBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val json = SettingsStore.getString("cur_user_key", "")
        // An empty string means no stored user, so nothing is parsed and user stays null, leaving
        // the invite-code line showing the login prompt.
        val user = if (json.isNotEmpty()) SettingsStore.gson.fromJson(json, UserModel::class.java) else null
        binding.titleBar.setBackOnClickListener(ShareClickListener(this, 1))
        binding.tvInviteCode.text = user?.inviteCode ?: "登录后可查看邀请码"
        binding.shareButton.setOnClickListener(ShareClickListener(this, 0))
        binding.copyButton.setOnClickListener(ActionClickListener(3, user, this))
    }
}
