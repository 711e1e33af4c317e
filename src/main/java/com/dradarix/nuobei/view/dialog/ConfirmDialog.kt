package com.dradarix.nuobei.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.dradarix.nuobei.databinding.DialogConfirmBinding

/**
 * Title, content and a cancel and a confirm button. Either button dismisses the dialog, then tells
 * the listener.
 */
class ConfirmDialog(context: Context, val listener: ConfirmDialogListener?) : Dialog(context),
    View.OnClickListener {

    interface ConfirmDialogListener {
        fun onConfirm()
        fun onCancel()
    }

    val binding: DialogConfirmBinding
    val contentText: TextView
    /** The cancel button. */
    val button: Button

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        contentText = binding.contentText
        button = binding.button
        button.setOnClickListener(this)
        binding.confirmButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        dismiss()
        if (v === button) listener?.onCancel() else listener?.onConfirm()
    }

    fun setTitleText(text: String) {
        binding.titleText.text = text
    }

    fun setContentText(text: String) {
        contentText.text = text
    }

    fun setCancelText(text: String) {
        button.text = text
    }

    fun setConfirmText(text: String) {
        binding.confirmButton.text = text
    }
}
