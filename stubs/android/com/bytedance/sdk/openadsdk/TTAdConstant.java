package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's constants (see TTAdSdk). */
public interface TTAdConstant {
    int VERTICAL = 1;
}
