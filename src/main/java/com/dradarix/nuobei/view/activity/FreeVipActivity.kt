/*
 * Ties the free-membership screen to reward ads and the server. onCreate wires the back button,
 * the three option buttons and vipButton to FreeVipClickListener by number. It also preloads each
 * option's ad and shows the stored user's membership end. Choosing an option needs a stored user,
 * shows a loading dialog and plays that option's ad through AdManagerHolder. FreeVipCallback then
 * calls updateVipType step 1, which sends token, access and type on a background TaskRunnable.
 * Step 2 marks the membership as received.
 */
package com.dradarix.nuobei.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import ads.reward.AdManagerHolder
import ads.reward.TaskRunnable
import app.notify.ui.LoadingDialogHelper
import app.settings.SettingsStore
import app.ui.listeners.FreeVipCallback
import app.ui.listeners.FreeVipClickListener
import com.dradarix.nuobei.databinding.ActivityFreeVipBinding
import com.dradarix.nuobei.model.UserModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Free membership: each option (1 to 3) plays a reward ad; once it has been watched to the end the
 * server is asked to extend membership by that option.
 */
class FreeVipActivity : BaseActivity() {
    lateinit var binding: ActivityFreeVipBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFreeVipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setBackOnClickListener(FreeVipClickListener(this, 0))
        binding.option1.setOnClickListener(FreeVipClickListener(this, 1))
        binding.option2.setOnClickListener(FreeVipClickListener(this, 2))
        binding.option3.setOnClickListener(FreeVipClickListener(this, 3))
        binding.vipButton.setOnClickListener(FreeVipClickListener(this, 4))
        // Each option's ad is asked for before any tap.
        for (option in 1..3) AdManagerHolder.preload(applicationContext, option)
        onVipUpdated()
    }

    private fun user(): UserModel? {
        val json = SettingsStore.getString("cur_user_key", "")
        // An empty string means nobody is logged in; putObject(null) stores exactly that.
        return if (json.isNotEmpty()) SettingsStore.gson.fromJson(json, UserModel::class.java) else null
    }

    /** Plays the reward ad of the option; FreeVipCallback hears how it ended. */
    fun selectOption(option: Int) {
        // Without a user, no ad is played and the login screen opens.
        if (user() == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        // The dialog cannot be dismissed by the user, which blocks further taps while the ad
        // loads.
        LoadingDialogHelper.show(this, false)
        AdManagerHolder.loadRewardAd(this, option, FreeVipCallback(this, option))
    }

    /** Shows the stored user's membership end. */
    fun onVipUpdated() {
        val user = user()
        binding.tvVip.text = when {
            user == null -> "请登录"
            // The comparison is strict, so at exactly vipEnd the membership still shows as active.
            System.currentTimeMillis() > user.vipEnd -> "您的会员已到期"
            else -> "会员将于 " + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(user.vipEnd)) + " 到期"
        }
    }

    companion object {
        /**
         * Step 1: the ad of option vipType was watched to the end, so the server is asked to extend
         * membership (answer to FreeVipCallback); step 2: the server did.
         */
        @JvmStatic
        fun updateVipType(activity: FreeVipActivity, vipType: Int, step: Int) {
            // Every step other than 1 is treated as the server's confirmation.
            if (step != 1) {
                activity.binding.tvStatus.text = "会员已领取"
                return
            }
            // Without a stored user nothing is sent, and the status text keeps its old value.
            val user = activity.user() ?: return
            activity.binding.tvStatus.text = "正在领取会员…"
            LoadingDialogHelper.show(activity, false)
            val map = hashMapOf<String, Any>("token" to user.token, "access" to user.access, "type" to vipType)
            // Each call creates its own single-thread executor, so the request runs off the main
            // thread.
            Executors.newSingleThreadExecutor().execute(TaskRunnable(map, activity, vipType))
        }
    }
}
