/*
 * Reads the template once from the intent and fills the three fields. The save button's
 * ActionClickListener mode 4 receives that same template, and NavigationClickListener mode 4
 * handles back.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import app.ui.listeners.ActionClickListener
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.databinding.ActivitySmsEditBinding
import com.dradarix.nuobei.model.SmsContent

/** Shows a template from "smsContent"; the custom one (type 1) is edited and saved. */
class SmsEditActivity : BaseActivity() {
    lateinit var binding: ActivitySmsEditBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySmsEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val sms = intent.getParcelableExtra<SmsContent>("smsContent")
        binding.titleBar.setBackOnClickListener(NavigationClickListener(this, 4))
        // Only type 0 reads as built-in; type 1 and a missing extra both get the custom title.
        binding.titleBar.setTitle(if (sms?.type == 0) "内置模版" else "自定义模版")
        // With no extra, the fields stay empty and editable, and the save listener receives null.
        if (sms != null) {
            binding.titleEdit.setText(sms.title)
            binding.allowEdit.setText(sms.allow)
            binding.blockEdit.setText(sms.block)
            // A built-in template is read only: the button just closes the screen.
            if (sms.type == 0) {
                binding.titleEdit.isEnabled = false
                binding.allowEdit.isEnabled = false
                binding.blockEdit.isEnabled = false
                binding.saveButton.text = "返回"
            }
        }
        binding.saveButton.setOnClickListener(ActionClickListener(4, sms, this))
    }
}
