package com.bytedance.sdk.openadsdk.mediation.ad;

/** Stand-in for the Pangle ad SDK's mediation settings (see TTAdSdk); the stand-in ignores them. */
public class MediationAdSlot {
    public static class Builder {
        public Builder setMuted(boolean muted) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
