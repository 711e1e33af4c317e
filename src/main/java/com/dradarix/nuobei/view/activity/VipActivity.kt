/*
 * Membership screen that lists prices in a horizontal row and makes the service agreement
 * clickable inside the tips text. It also starts a background membership request for the logged-in
 * user. Buy, restore and back clicks go to VipClickListener with codes 0, 1 and 2. The request
 * reads the stored user JSON, shows a loading dialog and runs a TaskRunnable wrapping
 * VipRequestCallback on an executor whose kind depends on ThreadPoolConfig.type. Without a stored
 * user, only a login toast appears.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.ActivityVipBinding
import com.dradarix.nuobei.model.PriceContent
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.adapter.PriceListAdapter
import app.notify.ui.LoadingDialogHelper
import app.ui.listeners.AgreementSpan
import listeners.PriceSelectListener
import app.ui.listeners.VipClickListener
import app.ui.listeners.VipRequestCallback
import app.settings.SettingsStore
import threading.NamedThreadFactory
import threading.TaskRunnable
import threading.ThreadPoolConfig
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VipActivity : BaseActivity() {
    lateinit var binding: ActivityVipBinding
    /**
     * PriceListAdapter shares this list by reference; onCreate itself adds nothing to it.
     */
    val prices = mutableListOf<PriceContent>()
    lateinit var adapter: PriceListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adapter = PriceListAdapter(prices, PriceSelectListener(this, 2))

        binding.buyButton.setOnClickListener(VipClickListener(this, 0))
        binding.restoreButton.setOnClickListener(VipClickListener(this, 1))

        // GridLayoutManager extends LinearLayoutManager. With span count 1 and horizontal
        // orientation it lays the prices out as a single scrolling row.
        val mLayoutManager: LinearLayoutManager = GridLayoutManager(this, 1) //设置为横向
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        binding.priceRecycler.layoutManager = mLayoutManager
        binding.priceRecycler.adapter = adapter

        binding.titleBar.setBackOnClickListener(VipClickListener(this, 2))
        val tipsText = resources.getString(R.string.vip_tips)
        val spannable = SpannableStringBuilder(tipsText)
        val customClickableSpan = AgreementSpan(this, 2)
        // The tips string must contain this marker. Otherwise indexOf returns -1 and setSpan
        // throws for the negative start.
        val start = tipsText.indexOf("《服务协议》")
        spannable.setSpan(
            customClickableSpan,
            start,
            start + "《服务协议》".length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tipsText.text = spannable
        // Without LinkMovementMethod the TextView does not pass touches on to the clickable span.
        binding.tipsText.movementMethod = LinkMovementMethod.getInstance()
        val param = HashMap<String?, String?>()
        val json = SettingsStore.getString("cur_user_key", "")
        var data: UserModel? = null
        if (json.isNotEmpty()) data = SettingsStore.gson.fromJson(json, UserModel::class.java)
        // An empty stored string and a missing user both end up here, so neither a request nor a
        // loading dialog is started.
        if (data == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
        } else {
            LoadingDialogHelper.show(this, false)
            param["token"] = data.token
            param["access"] = data.access
            val requestRunnable = TaskRunnable(
                0,
                VipRequestCallback(param, this, 1))
            val config = ThreadPoolConfig()
            config.name = "requestVip"
            config.priority = Thread.MAX_PRIORITY
            // Only type 1 uses queueCapacity. Its LinkedBlockingQueue holds one waiting task
            // beyond the core threads, and further tasks go to rejectedHandler once maxPoolSize
            // threads are busy.
            config.queueCapacity = 1
            // Pick the executor kind from the configured pool type
            val executor: Executor = when (config.type) {
                1 -> ThreadPoolExecutor(
                    config.corePoolSize,
                    config.maxPoolSize,
                    config.keepAliveTime,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(config.queueCapacity),
                    NamedThreadFactory(config.name, config.priority),
                    config.rejectedHandler
                )
                // Core size 0 with a SynchronousQueue never queues a task: each one goes to an
                // idle thread or a new thread, and idle threads end after 60 seconds.
                2 -> ThreadPoolExecutor(
                    0,
                    Int.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    SynchronousQueue<Runnable>(),
                    NamedThreadFactory(config.name, config.priority)
                )
                3 -> Executors.newSingleThreadExecutor(NamedThreadFactory(config.name, config.priority))
                // Scheduled pool sized by corePoolSize; execute runs the task at once with no
                // delay.
                4 -> ScheduledThreadPoolExecutor(
                    config.corePoolSize,
                    NamedThreadFactory(config.name, config.priority)
                )
                else -> throw IllegalArgumentException("Unsupported type")
            }
            executor.execute(requestRunnable)
        }
    }
}
