package com.bytedance.android.live.base.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live plug-in's host parameters (not served by Maven Central): the builder only
 * collects the extra init values.
 */
public interface ILiveHostContextParam {
    class Builder {
        public final Map<Object, Object> hostInitExtra = new HashMap<>();

        public Builder addHostInitExtra(Map extra) {
            hostInitExtra.putAll(extra);
            return this;
        }
    }
}
