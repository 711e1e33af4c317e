package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/** Stand-in for the WeChat OpenSDK's factory (see IWXAPI). */
public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(context.getApplicationContext());
    }
}
