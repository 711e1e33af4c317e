/*
 * Starts live plugin initialization as a Runnable: it registers the caller's callback with
 * LivePluginHelper, adds a background-applog extra to the builder when the helper asks for it, and
 * then hands the context, app id, builder and process flag to LiveReflectFacade with the helper's
 * shared callback.
 */
package com.bytedance.android.openliveplugin;

import common.CipherParams;

import android.app.Application;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.HashMap;

class LivePluginInitRunnable implements Runnable {
  final Application context;
  final String appId;
  final boolean runInLiveProcess;
  final ILiveHostContextParam.Builder builder;
  final ILiveInitCallback liveInitCallback;

  public LivePluginInitRunnable(ILiveInitCallback liveInitCallback,
                                ILiveHostContextParam.Builder builder,
                                Application context, String appId, boolean runInLiveProcess) {
    super();
    this.liveInitCallback = liveInitCallback;
    this.builder = builder;
    this.context = context;
    this.appId = appId;
    this.runInLiveProcess = runInLiveProcess;
  }

  @Override
  public void run() {
    // Registered before the facade call so the listener exists before initialization starts.
    LivePluginHelper.addInitListener(liveInitCallback);
    if (LivePluginHelper.getStopAppLogOnEnterBackground()) {
      // Each run adds the extra to the same builder again.
      final HashMap extraMap = CipherParams.mapOf("stop_applog_on_background", "1");
      builder.addHostInitExtra(extraMap);
    }
    // The caller's callback is not passed here; only the helper's single INSTANCE is.
    LiveReflectFacade.initLiveInPlugin(context, appId, builder, runInLiveProcess, LivePluginHelper.LiveInitCallback.INSTANCE);
  }
}
