package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK's sign-in request (see openapi.IWXAPI). */
public final class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
