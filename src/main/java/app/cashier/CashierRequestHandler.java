package app.cashier;

import common.CipherParams;
import common.ConfigEntry;

import app.common.CloseableUtils;

import request.BaseRequestHandler;

import http.HttpClient;
import http.HttpRequest;

import global.GlobalHolder;

import session.RequestContext;

import app.report.EncodedToken;

import app.battery.BatteryUtils;
import app.battery.ConfigProvider;
import app.battery.LogTracker;

import device.DeviceInfoUtil;

import holder.FragmentHolder;

import localconfig.LocalConfig;

import crypto.RandomHolder;

import registry.ConfigRegistry;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request handler whose behaviour is picked by mode. Each override switches on mode and falls back
 * to the base class for any mode it does not handle.
 */
public final class CashierRequestHandler extends BaseRequestHandler {

    /**
     * Only mode 1 reports a fixed version. Every other mode uses the base version.
     */
    @Override
    public String getVersion() {
        switch (this.mode) {
            case 1:
                return "5.0.0";
            default:
                return super.getVersion();
        }
    }

    /**
     * Set once at construction, so every override sees the same mode for the handler's lifetime.
     */
    public final int mode;

    public CashierRequestHandler(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Modes 3 and 4 post to fixed log endpoints. All other modes go through the base sender.
     */
    @Override
    public FragmentHolder sendRequest(
            RequestContext ctx, final Context context, String jsonBodyStr)
            throws IOException, JSONException {
        switch (this.mode) {
            case 3:
                // Mode 3 passes a null request context to executeRequest.
                return this.executeRequest(null, context, jsonBodyStr, "https://mcgw.alipay.com/sdklog.do", true);
            case 4:
                /*
                 loggw 日志服务：发送压缩后的原始日志报文，返回（必要时解压后的）响应字符串
                */
                // gzip 压缩日志内容
                byte[] compressed =
                        BatteryUtils.gzipCompress(jsonBodyStr.getBytes(Charset.forName("UTF-8")));
                // Content-Encoding declares the body as gzip, which matches the compression step
                // just above.
                HashMap<String, String> logHeaders = new HashMap<String, String>();
                logHeaders.put("utdId", GlobalHolder.getInstance().getUtdid());
                logHeaders.put("logHeader", "RAW");
                logHeaders.put("bizCode", "alipaysdk");
                logHeaders.put("productId", "alipaysdk_android");
                logHeaders.put("Content-Encoding", "Gzip");
                logHeaders.put("productVersion", "15.8.35");
                String logUrl = "https://loggw-exsdk.alipay.com/loggw/logUpload.do";
                FragmentHolder logResponse = HttpClient.execute(context, new HttpRequest(logUrl, logHeaders, compressed));
                Objects.toString(logResponse);
                // A missing response throws instead of returning null. A null result from this
                // path therefore only comes from the decode failure below.
                if (logResponse == null) {
                    throw new RuntimeException("Response is null");
                }
                // Gzip responses are gunzipped before UTF-8 decoding, and plain responses are
                // decoded as they are.
                boolean isGzipEncoded = BaseRequestHandler.isGzipResponse(logResponse);
                String responseStr;
                try {
                    byte[] respBytes = (byte[]) logResponse.content;
                    // 已压缩的响应先解压
                    byte[] decoded = isGzipEncoded ? BatteryUtils.gzipDecompress(respBytes) : respBytes;
                    responseStr = new String(decoded, Charset.forName("UTF-8"));
                } catch (Exception e) {
                    // Any read or decode failure is reported and returns null instead of
                    // propagating.
                    CloseableUtils.report(e);
                    return null;
                }
                return new FragmentHolder(3, "", responseStr);
            default:
                return super.sendRequest(ctx, context, jsonBodyStr);
        }
    }

    /**
     * Mode 2 packs with empty api and biz maps. Mode 3 adds the log api name, its version and
     * log_v. Other modes defer to the base class.
     */
    @Override
    public String requestData(RequestContext ctx) throws JSONException {
        switch (this.mode) {
            case 2:
                return packRequest(ctx, new HashMap<String, String>(), new HashMap<String, String>());
            case 3:
                HashMap<String, String> apiParams = new HashMap<String, String>();
                apiParams.put("api_name", "/sdk/log");
                apiParams.put("api_version", "1.0.0");
                HashMap<String, String> logParams = new HashMap<String, String>();
                logParams.put("log_v", "1.0");
                return packRequest(ctx, apiParams, logParams);
            default:
                return super.requestData(ctx);
        }
    }

    @Override
    public String buildBody(RequestContext ctx, String bizJson, JSONObject protoJson) {
        switch (this.mode) {
            case 2:
                /*
                 在标准 body 上追加 h5_local 相关字段
                 */
                String body = super.buildBody(ctx, bizJson, protoJson);
                // If parsing or adding fields fails, the error is logged and reported, and the
                // unmodified standard body is still returned.
                try {
                    // 记录 localConfigVersion 到 biz 日志
                    LocalConfig localConfig = LocalConfig.INSTANCE;
                    String localConfigVersion = localConfig.version;
                    LogTracker.logEvent(
                            ctx, "biz", "localConfigVersion", localConfigVersion);

                    JSONObject object = new JSONObject(body);
                    object.put("h5_local", "true");
                    // With a null version, JSONObject.put removes h5_local_version instead of
                    // writing it.
                    object.put("h5_local_version", localConfigVersion);
                    object.put("route_pay_from", "h5");
                    object.put("init_from", "SDKLite");
                    object.put("cc", "y");

                    body = object.toString();
                } catch (Throwable e) {
                    LogTracker.logException(
                            ctx,
                            "biz",
                            "buildBody",
                            e);
                    CloseableUtils.report(e);
                }
                return body;
            case 3:
            case 4:
                /*
                 直接返回原始 body，不构建标准 body
                */
                return bizJson;
        }
        // Only modes outside 2, 3 and 4 reach this point. Of those, only mode 6 gets extra fields.
        if (this.mode != 6) {
            return super.buildBody(ctx, bizJson, protoJson);
        }
        /*
         在标准 body 上追加来源应用字段
         */
        String body6 = super.buildBody(ctx, bizJson, protoJson);
        // As in mode 2, a failure here keeps the standard body and is only logged and reported.
        try {
            JSONObject jsonObj6= new JSONObject(body6);
            jsonObj6.put("trdfrom", "0");
            // A null ctx or context throws here, is caught below, and leaves body6 unchanged.
            jsonObj6.put("sourceBundleId", ctx.context.getPackageName());
            JSONObject envObj = new JSONObject();
            envObj.put("invokeFromAppName", ctx.context.getPackageName());
            jsonObj6.put("env", envObj);
            body6 = jsonObj6.toString();
        } catch (Throwable e) {
            LogTracker.logException(
                    ctx,
                    "biz",
                    "buildBody",
                    e);
            CloseableUtils.report(e);
        }
        return body6;
    }

    /**
     * Mode 1 adds ap_req into the caller's bizParams map, which is modified in place before
     * packing.
     */
    @Override
    public String packRequest(RequestContext ctx, HashMap apiParams, HashMap bizParams) throws JSONException {
        switch (this.mode) {
            case 1:
                HashMap<String, String> apReqParams = new HashMap<String, String>();
                // If any step fails before ap_req is stored, the error is logged as APMEx1 and the
                // request is packed without ap_req.
                try {
                    EncodedToken token = ConfigProvider.getToken();
                    JSONObject apReq = new JSONObject();
                    Context context;
                    if (ctx != null) {
                        context = ctx.context;
                    } else {
                        context = null;
                    }
                    // Falls back to the application context when there is no request context or it
                    // holds no context.
                    if (context == null) {
                        context = GlobalHolder.getInstance().context.getApplicationContext();
                    }
                    String fu = DeviceInfoUtil.describe(ctx, context);
                    String oi = BatteryUtils.getCachedString(ctx, context);
                    String apqLog = "";
                    String apq;
                    // Flags 3 mean NO_PADDING | NO_WRAP, so a 4-byte token gives 6 characters with
                    // no "==" and no newline. Without a token, ap_q is empty.
                    if (token != null) {
                        SecureRandom random = RandomHolder.secureRandom;
                        apq = Base64.encodeToString((byte[]) token.data, 3);
                    } else {
                        apq = "";
                    }
                    apReq.put("ap_q", apq);
                    apReq.put("ap_link_token", ctx != null ? ctx.linkToken : "");
                    int myUid;
                    try {
                        // -200 stands in for a failed uid lookup, so u_pd is always present.
                        myUid = android.os.Process.myUid();
                    } catch (Throwable e) {
                        CloseableUtils.report(e);
                        myUid = -200;
                    }
                    apReq.put("u_pd", String.valueOf(myUid));
                    String packageName = "com.eg.android.AlipayGphone";
                    // Any failure reading registry entry 0, including an empty list, keeps the
                    // default package name.
                    try {
                        packageName = ((ConfigEntry) ConfigRegistry.entries.get(0)).packageName;
                    } catch (Throwable e) {
                        // 未配置时使用默认包名
                    }
                    apReq.put("u_lk", String.valueOf(DeviceInfoUtil.inspectPackage(packageName)));
                    // Without a request context this is "_".
                    apReq.put("u_pi", String.valueOf(ctx != null ? ctx.pi : "_"));
                    apReq.put("u_fu", fu);
                    apReq.put("u_oi", oi);
                    apReqParams.put("ap_req", apReq.toString());
                    StringBuilder builder = new StringBuilder();
                    if (token != null) {
                        SecureRandom random = RandomHolder.secureRandom;
                        apqLog = Base64.encodeToString((byte[]) token.data, 3);
                    }
                    // Logged as "<ap_q>|<fu>". Without a token it starts with "|".
                    LogTracker.logEvent(ctx, "biz", "ap_q", builder.append(apqLog).append("|").append(fu).toString());
                } catch (Exception e) {
                    LogTracker.logException(ctx, "biz", "APMEx1", e);
                }
                bizParams.putAll(apReqParams);
                bizParams.toString();
                return super.packRequest(ctx, apiParams, bizParams);
            default:
                return super.packRequest(ctx, apiParams, bizParams);
        }
    }

    /**
     * Mode 2 sends only des-mode. Mode 3 adds msp-gzip and the octet-stream type. Mode 4 sends an
     * empty map. Other modes use the base headers.
     */
    @Override
    public HashMap<String, String> buildHeaders(boolean gzipBody, String bizOp) {
        switch (this.mode) {
            case 2:
                /*
                 header: {"des-mode": "CBC"}
                 */
                return CipherParams.mapOf("des-mode", "CBC");
            case 3:
                /*
                 msp-gzip + Content-Type octet-stream + des-mode CBC
                */
                HashMap<String, String> couchHeaders = new HashMap<String, String>();
                // Sent as the text "true" or "false".
                couchHeaders.put("msp-gzip", String.valueOf(gzipBody));
                couchHeaders.put("content-type", "application/octet-stream");
                couchHeaders.put("des-mode", "CBC");
                return couchHeaders;
            case 4:
                /*
                 无额外 header
                */
                return new HashMap<String, String>();
        }
        return super.buildHeaders(gzipBody, bizOp);
    }

    /**
     * Modes 3 and 4 return null, so callers must handle a missing config node. Modes 0, 2 and 5
     * share cashier/main. Any other mode, including 6, uses cashier/sdkPreheat.
     */
    @Override
    public final JSONObject getConfigJson() throws JSONException {
        switch (this.mode) {
            case 0:
                return buildConfig("cashier", "main");
            case 1:
                return buildConfig("sdkConfig", "obtain");
            case 2:
                return buildConfig("cashier", "main");
            case 3:
                /*
                 无标准配置节点
                */
                return null;
            case 4:
                /*
                 无标准配置节点
                */
                return null;
            case 5:
                return buildConfig("cashier", "main");
        }
        return buildConfig("cashier", "sdkPreheat");
    }
}
