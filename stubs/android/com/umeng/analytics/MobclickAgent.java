package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by Maven Central): events are
 * dropped; nothing is recorded or sent.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
