/*
 * Sets up three pages in a ViewPager2 and hands bottom-navigation selections to CallbackAdapter
 * mode 0. Two requests start in onCreate and answer through MainCallback. Mode 0 carries the user
 * info and is sent only when a user is stored. Mode 1 carries the version check and is always
 * sent.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.net.HttpClient
import app.settings.SettingsStore
import app.ui.listeners.CallbackAdapter
import app.ui.listeners.MainCallback
import com.dradarix.nuobei.databinding.ActivityMainBinding
import com.dradarix.nuobei.model.UserModel
import com.dradarix.nuobei.view.fragment.HomeFragment
import com.dradarix.nuobei.view.fragment.PersonFragment
import com.dradarix.nuobei.view.fragment.ShopFragment

/**
 * Pages 0 Home, 1 Shop and 2 Person, switched by the bottom navigation (home and setting) only.
 * On creation it refreshes the stored user and checks for a newer version.
 */
class MainActivity : BaseActivity() {
    companion object {
        /** True from onCreate to onDestroy, so CtaActivity opens no second main screen. */
        var running = false
    }

    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        running = true
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Swiping is turned off, so only the navigation view changes the page.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = PageAdapter(this)
        binding.navView.setOnItemSelectedListener(CallbackAdapter(0, this))

        val userStr = SettingsStore.getString("cur_user_key", "")
        // An empty string means no stored user, so the info request is skipped; otherwise the
        // stored JSON supplies the token and access.
        if (userStr.isNotEmpty()) {
            val user = SettingsStore.gson.fromJson(userStr, UserModel::class.java)
            HttpClient.post("https://app.example/getInfo",
                mapOf("token" to user.token, "access" to user.access), MainCallback(this, 0))
        }
        // Sent with an empty body on every creation of this screen.
        HttpClient.post("https://app.example/getVersion", HashMap<String, String>(), MainCallback(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    class PageAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount() = 3

        /**
         * Any position other than 0 or 1 gives PersonFragment; getItemCount keeps positions to
         * 0–2.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> HomeFragment()
            1 -> ShopFragment()
            else -> PersonFragment()
        }
    }
}
