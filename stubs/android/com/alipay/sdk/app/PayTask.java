package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import global.GlobalHolder;

/**
 * Stand-in for the Alipay SDK's PayTask, which is not served here: no cashier opens and every
 * payment answers unpaid (resultStatus 6001) unless a test calls setResultStatus("9000"); then the
 * payment platform's notice is posted to the order info's notify_url ({"out_trade_no": ...}, as the
 * platform tells the app's server) and the answer is Alipay's success form carrying the order's
 * out_trade_no and a new trade_no. Unpaid answers tell the server nothing. Starting it keeps the
 * application context in GlobalHolder, as the SDK does.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
        GlobalHolder.getInstance().context = activity.getApplicationContext();
    }

    /**
     * showPayLoading is ignored and the answer comes at once, where the real payV2 blocks while a
     * cashier takes the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "用户中途取消");
        if ("9000".equals(resultStatus)) {
            Matcher m = Pattern.compile("out_trade_no\\W+(\\w+)").matcher(URLDecoder.decode(orderInfo));
            String outTradeNo = m.find() ? m.group(1) : "";
            Matcher notifyUrl = Pattern.compile("notify_url=([^&]+)").matcher(orderInfo);
            // The notice lands before payV2 returns, so a later order query finds it paid; the
            // platform's own notice can come later.
            if (notifyUrl.find()) notify(URLDecoder.decode(notifyUrl.group(1), StandardCharsets.UTF_8), outTradeNo);
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\","
                    + "\"out_trade_no\":\"" + outTradeNo + "\",\"trade_no\":\"" + UUID.randomUUID().toString().replace("-", "")
                    + "\"}}");
            result.put("memo", "");
        }
        return result;
    }

    /** Posts the paid order's out_trade_no to the server's notice address; a failed notice is dropped. */
    private static void notify(String url, String outTradeNo) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"out_trade_no\":\"" + outTradeNo + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException ignored) {
            // The order stays unpaid, as when the platform's notice does not arrive.
        }
    }
}
