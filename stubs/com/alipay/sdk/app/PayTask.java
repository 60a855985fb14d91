// Stand-in for Alipay's PayTask (billing): no Alipay here, so every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Whether a payment goes through. Only tests may set it. */
    public static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Returns the outcome of paying orderInfo: resultStatus "9000" when paid, else "6001", the user left. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        HashMap<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "cancelled");
        return result;
    }
}
