/*
 * Registers the login receiver in onCreate and unregisters it in onDestroy, so it listens for the
 * screen's whole life. The button only sends the authorization request; everything after that
 * arrives through the receiver.
 */
package com.dradarix.nuobei.view.activity

import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.ui.listeners.WxLoginReceiver
import com.dradarix.nuobei.databinding.ActivityLoginBinding
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat login: the button asks WeChat for a sign-in code, which comes back as the broadcast
 * "<package>.wxapi.LOGIN"; WxLoginReceiver then logs in with it and the answer closes this screen.
 */
class LoginActivity : BaseActivity() {
    lateinit var binding: ActivityLoginBinding
    /**
     * Built with this activity, so the receiver can act on this screen when the code arrives.
     */
    private val receiver = WxLoginReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, IntentFilter("$packageName.wxapi.LOGIN"),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        binding.titleBar.setBackOnClickListener { finish() }
        binding.loginButton.setOnClickListener {
            val req = SendAuth.Req()
            // snsapi_userinfo asks for access to the user's profile; the state string travels with
            // the request.
            req.scope = "snsapi_userinfo"
            req.state = "nuobei_login"
            WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").sendReq(req)
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
