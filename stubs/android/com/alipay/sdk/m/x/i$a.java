package com.alipay.sdk.m.x;

/**
 * Stand-in for an internal callback of the Alipay SDK (not served by Maven Central): receives the
 * result text of an aborted request.
 */
public interface i$a {
    void a(String result);
}
