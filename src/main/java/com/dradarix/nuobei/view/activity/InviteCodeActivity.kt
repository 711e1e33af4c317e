/*
 * A form screen with no logic of its own: InviteCodeClickListener handles both buttons, told apart
 * by mode 0 for submit and mode 1 for back.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import app.ui.listeners.InviteCodeClickListener
import com.dradarix.nuobei.databinding.ActivityInviteCodeBinding

/** Entering another user's invite code; the submit button checks and reports it. */
class InviteCodeActivity : BaseActivity() {
    lateinit var binding: ActivityInviteCodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInviteCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setBackOnClickListener(InviteCodeClickListener(this, 1))
        binding.submitButton.setOnClickListener(InviteCodeClickListener(this, 0))
    }
}
