package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Stand-in for the WeChat OpenSDK, which is not served here and has no WeChat app to talk to.
 * sendReq answers a sign-in request on this machine, as the app's WeChat entry screen passes the
 * answer on: a broadcast "&lt;package&gt;.wxapi.LOGIN" to the app carrying a new one-off "code".
 */
public class IWXAPI {
    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean sendReq(SendAuth.Req req) {
        String pkg = context.getPackageName();
        context.sendBroadcast(new Intent(pkg + ".wxapi.LOGIN").setPackage(pkg)
                .putExtra("code", UUID.randomUUID().toString().replace("-", ""))
                .putExtra("state", req.state));
        return true;
    }
}
