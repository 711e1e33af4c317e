package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay SDK's PayTask, which is not served here: no cashier opens and every
 * payment answers unpaid (resultStatus 6001) unless a test calls setResultStatus("9000"); then the
 * answer is Alipay's success form carrying the order's out_trade_no and a new trade_no.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "用户中途取消");
        if ("9000".equals(resultStatus)) {
            Matcher m = Pattern.compile("out_trade_no\\W+(\\w+)").matcher(URLDecoder.decode(orderInfo));
            String outTradeNo = m.find() ? m.group(1) : "";
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\","
                    + "\"out_trade_no\":\"" + outTradeNo + "\",\"trade_no\":\"" + UUID.randomUUID().toString().replace("-", "")
                    + "\"}}");
            result.put("memo", "");
        }
        return result;
    }
}
