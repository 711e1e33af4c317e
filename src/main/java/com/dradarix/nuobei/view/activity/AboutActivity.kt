package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.ActivityAboutBinding
import com.dradarix.nuobei.view.custom.TitleBarView

class AboutActivity : BaseActivity() {
    companion object{
        const val NO_FLAGS: Int = 0
    }
    /**
     * Assigned only on the success path of onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityAboutBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_about, null, false)
        // 记录当前查找的控件 id，缺失时用于报错
        var missingId = R.id.title_bar
        val titleBar = ViewBindings.findChildViewById<TitleBarView>(view, R.id.title_bar)
        if (titleBar != null) {
            missingId = R.id.tv_copyright
            val tvCopyright = ViewBindings.findChildViewById<TextView>(view, R.id.tv_copyright)
            if (tvCopyright != null) {
                missingId = R.id.tv_description
                val tvDescription = ViewBindings.findChildViewById<TextView>(view, R.id.tv_description)
                if (tvDescription != null) {
                    missingId = R.id.tv_version
                    val tvVersion = ViewBindings.findChildViewById<TextView>(view, R.id.tv_version)
                    if (tvVersion != null) {
                        // The cast requires the root of activity_about to be a LinearLayout,
                        // matching the binding's root type.
                        val root = view as LinearLayout
                        binding = ActivityAboutBinding(root, titleBar, tvCopyright, tvDescription, tvVersion)
                        setContentView(root)
                        binding.titleBar.setBackOnClickListener(NavigationClickListener(this, 0))
                        binding.titleBar.setTitle("关于我们")

                        // 设置版本信息
                        val versionName = packageManager.getPackageInfo(packageName, NO_FLAGS).versionName
                        // versionName may be null, so the fallback is used; for example, "2.3"
                        // gives "版本号：v2.3" and null gives "版本号：v1.0.0".
                        binding.tvVersion.text = "版本号：v${versionName ?: "1.0.0"}"

                        // 设置版权信息
                        binding.tvCopyright.text = "版权所有 © 2025 Example Corp."

                        // 设置应用介绍
                        binding.tvDescription.text = "挪呗是一款专业的违停提醒助手，帮助用户及时了解车辆违停信息，避免不必要的罚款。"
                        // Returning here skips the throw below, which is reached only when a
                        // lookup failed.
                        return
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
