/*
 * Shows the signed-in user's account state and connects the screen's taps to PersonClickListener,
 * each with its own numeric action code. The user is stored as a JSON string in SettingsStore and
 * parsed with Gson on each updateUserInfo call. That call runs on every onResume and on each
 * AppEvent posted to the default EventBus. The EventBus registration lasts from onCreate to
 * onDestroy, but binding is only assigned in onCreateView, so updateUserInfo has to run after the
 * view exists.
 */
package com.dradarix.nuobei.view.fragment

import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import event.AppEvent
import app.imageload.ImageLoader
import app.settings.SettingsStore
import app.home.ui.PersonClickListener
import app.ui.listeners.MultiModeHelper

import com.dradarix.nuobei.R
import com.dradarix.nuobei.databinding.FragmentPersonBinding
import com.dradarix.nuobei.model.UserModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonFragment : Fragment() {
    lateinit var binding: FragmentPersonBinding

    /**
     * Any AppEvent triggers a full reload and the event's contents are ignored; MAIN delivery
     * keeps the view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshUserEvent(msg: AppEvent) {
        updateUserInfo()
    }

    fun updateUserInfo() {
        // An empty stored string, which is also the default when the key is absent, becomes null
        // and leads to the logged-out branch.
        val userInfo = SettingsStore.getString("cur_user_key", "").let {
            if (it.isNotEmpty()) SettingsStore.gson.fromJson(it, UserModel::class.java) else null
        }
        // g shows again for a logged-out user or one with no other code.
        binding.g.visibility = View.VISIBLE
        // Logged out: prompt to log in, clear o, hide the refresh icon and show the default avatar
        // drawable.
        if (userInfo == null) {
            binding.m.text = "请登录"
            binding.o.text = ""
            binding.ivRefresh.visibility = View.GONE
            binding.l.setImageResource(R.drawable.icon_avatar_active)
        } else {
            binding.ivRefresh.visibility = View.VISIBLE
            binding.m.text = userInfo.name
            ImageLoader.loadImage(requireContext(), userInfo.icon, binding.l)

            // vipEnd is compared as epoch milliseconds, and only a strictly later current time
            // takes the expired branch, so a vipEnd equal to now still counts as valid.
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis > userInfo.vipEnd) {
                binding.o.text = "您的会员已到期，请尽快续费"
                binding.p.setImageResource(R.drawable.icon_past)

            } else {
                // The end time is shown to the minute, in the device's default locale and time
                // zone.
                val accountValidityText = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(userInfo!!.vipEnd))

                binding.o.text = "会员将于 $accountValidityText " + "到期"
                binding.p.setImageResource(R.drawable.icon_warn)
            }
            // g is hidden once the user has filled in another user's code.
            if (!TextUtils.isEmpty(userInfo?.otherCode)) {
                binding.g.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Cancelled and cleared in onDestroy, and the refresh icon's rotation is reset to zero at the
     * same time.
     */
    var animator: ObjectAnimator? = null

    var lastTimestamp: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPersonBinding.inflate(inflater)
        val rootView = binding.root
        // From API 35 the insets go through MultiModeHelper; older versions get a status bar
        // colour in onResume instead.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, MultiModeHelper(2))
        }
        // The second argument selects the action the shared listener performs
        binding.d.setOnClickListener(PersonClickListener(this@PersonFragment, 9))
        binding.e.setOnClickListener(PersonClickListener(this@PersonFragment, 10))
        binding.q.setOnClickListener(PersonClickListener(this@PersonFragment, 11))
        binding.c.setOnClickListener(PersonClickListener(this@PersonFragment, 12))
        binding.i.setOnClickListener(PersonClickListener(this@PersonFragment, 13))
        binding.n.setOnClickListener(PersonClickListener(this@PersonFragment, 0))
        binding.b.setOnClickListener(PersonClickListener(this@PersonFragment, 1))
        binding.l.setOnClickListener(PersonClickListener(this@PersonFragment, 2))
        binding.m.setOnClickListener(PersonClickListener(this@PersonFragment, 3))
        binding.h.setOnClickListener(PersonClickListener(this@PersonFragment, 5))
        binding.f.setOnClickListener(PersonClickListener(this@PersonFragment, 6))
        // k and g get the same tips text but report different action codes, 7 and 8.
        binding.k.setTips("领会员")
        binding.k.setOnClickListener(PersonClickListener(this@PersonFragment, 7))
        binding.g.setTips("领会员")
        binding.g.setOnClickListener(PersonClickListener(this@PersonFragment, 8))


        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        animator?.cancel()
        binding.ivRefresh.rotation = 0f
        animator = null
    }
    override  fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT < 35) {
            activity?.window?.statusBarColor = requireActivity().getColor(R.color.backgroundapp)
        }
        // The refresh listener is attached again on every resume, and the user info is reloaded so
        // changes made elsewhere appear when the screen returns.
        binding.ivRefresh.setOnClickListener(PersonClickListener(this@PersonFragment, 4))

        updateUserInfo()
    }
}
