package com.bytedance.android.live.base.api;

/**
 * Stand-in for the live plug-in's init callback (not served by Maven Central).
 */
public interface ILiveInitCallback {
    void onLiveInitFinish();
}
