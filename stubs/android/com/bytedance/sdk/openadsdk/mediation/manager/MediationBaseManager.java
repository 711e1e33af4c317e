package com.bytedance.sdk.openadsdk.mediation.manager;

/** Stand-in for the Pangle ad SDK's mediation state (see TTAdSdk): a loaded ad is ready. */
public class MediationBaseManager {
    public boolean isReady() {
        return true;
    }
}
