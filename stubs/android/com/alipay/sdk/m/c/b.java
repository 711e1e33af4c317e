package com.alipay.sdk.m.c;

import android.content.Context;

/**
 * Stand-in for an internal interface of the Alipay SDK (not served by Maven Central): a source of
 * a device identifier, implemented by app.deviceid.IdProvider.
 */
public interface b {
    String a(Context context);
}
