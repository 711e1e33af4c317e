package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Stand-in for the WeChat OpenSDK, which is not served here and has no WeChat app to talk to.
 * sendReq answers a sign-in request on this machine, as the app's WeChat entry screen passes the
 * answer on: a broadcast "&lt;package&gt;.wxapi.LOGIN" to the app whose "code" stands for the same
 * WeChat account each time on one install (an id made once and kept in this stand-in's own
 * SharedPreferences file "wechat_stand_in"), so the server finds the same user again.
 */
public class IWXAPI {
    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    /**
     * Answers here at once; the real sendReq hands off to the WeChat app, whose codes each serve
     * one sign-in only.
     */
    public boolean sendReq(SendAuth.Req req) {
        String pkg = context.getPackageName();
        SharedPreferences account = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
        if (!account.contains("id")) {
            account.edit().putString("id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        context.sendBroadcast(new Intent(pkg + ".wxapi.LOGIN").setPackage(pkg)
                .putExtra("code", account.getString("id", ""))
                .putExtra("state", req.state));
        return true;
    }
}
