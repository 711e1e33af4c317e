package request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import app.battery.BatteryUtils;
import holder.FragmentHolder;
import http.HttpClient;
import http.HttpRequest;
import okhttp3.Headers;
import session.RequestContext;

/**
 * Base of the cashier's requests: packs the api and biz maps, builds the body and headers, posts
 * it and returns the answer text as FragmentHolder(3, "", text). Subclasses change single steps.
 */
public abstract class BaseRequestHandler {
    private static final String GATEWAY = "https://mobilegw.example/mgw.htm";

    /** The result text handed back when a request is aborted. */
    public static String failureResult() {
        return "resultStatus={4000};memo={};result={}";
    }

    /** Whether the response body is gzip-compressed. */
    public static boolean isGzipResponse(FragmentHolder response) {
        if (!(response.header instanceof Headers)) return false;
        Headers headers = (Headers) response.header;
        return "gzip".equalsIgnoreCase(headers.get("Content-Encoding")) || "true".equals(headers.get("msp-gzip"));
    }

    public String getVersion() {
        return "15.8.35";
    }

    public FragmentHolder sendRequest(RequestContext ctx, Context context, String jsonBodyStr) throws IOException, JSONException {
        return executeRequest(ctx, context, jsonBodyStr, GATEWAY, false);
    }

    /** Posts the built body (gzipped when gzipBody) to url; null when nothing came back. */
    public FragmentHolder executeRequest(RequestContext ctx, Context context, String bizJson, String url, boolean gzipBody) throws IOException, JSONException {
        byte[] body = buildBody(ctx, bizJson, getConfigJson()).getBytes(Charset.forName("UTF-8"));
        if (gzipBody) body = BatteryUtils.gzipCompress(body);
        FragmentHolder response = HttpClient.execute(context, new HttpRequest(url, buildHeaders(gzipBody, null), body));
        if (response == null || response.content == null) return null;
        byte[] bytes = (byte[]) response.content;
        if (isGzipResponse(response)) bytes = BatteryUtils.gzipDecompress(bytes);
        return new FragmentHolder(3, "", new String(bytes, Charset.forName("UTF-8")));
    }

    public String requestData(RequestContext ctx) throws JSONException {
        return packRequest(ctx, new HashMap<String, String>(), new HashMap<String, String>());
    }

    /** {"api": {...}, "biz": {...}} */
    public String packRequest(RequestContext ctx, HashMap apiParams, HashMap bizParams) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("api", new JSONObject((Map) apiParams));
        request.put("biz", new JSONObject((Map) bizParams));
        return request.toString();
    }

    /** {"config": protoJson, "data": bizJson, "version": ...} */
    public String buildBody(RequestContext ctx, String bizJson, JSONObject protoJson) {
        JSONObject body = new JSONObject();
        try {
            body.put("config", protoJson);
            body.put("data", bizJson);
            body.put("version", getVersion());
        } catch (JSONException ignored) {
            // Keys are non-null, so put does not throw here.
        }
        return body.toString();
    }

    public HashMap<String, String> buildHeaders(boolean gzipBody, String bizOp) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("msp-gzip", String.valueOf(gzipBody));
        if (bizOp != null) headers.put("Operation-Type", bizOp);
        return headers;
    }

    /** The config node sent with the body; none by default. */
    public JSONObject getConfigJson() throws JSONException {
        return null;
    }

    public JSONObject buildConfig(String type, String method) throws JSONException {
        JSONObject config = new JSONObject();
        config.put("type", type);
        config.put("method", method);
        return config;
    }
}
