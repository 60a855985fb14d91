/*
 * Drives OrderPayActivity built from PlanTest's payIntent with the price in cents, where isUSDPay
 * chooses yuan or dollars. With PayTask.paid set, Alipay toasts success, finishes and opens
 * HistoryOrderActivity, the bill reaches status 2 and the user's service flag becomes 1. Otherwise
 * the bill goes to 4 and the flag stays 0. PayPal needs the page addresses the splash fetches; it
 * starts a view intent carrying the token and isUsd, and the bill stays at 1. Choosing WeChat
 * without the WeChat app stops before any bill exists.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.utils.Commont;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// The pay screen creates the bill, hands it to the pay SDK, reports the result; PayPal opens its page.
public class OrderPayTest extends PlanTest {
    /**
     * One account is shared by every test here, and lastBillStatus reads its latest bill.
     */
    static final String PHONE = "13800000031";

    private OrderPayActivity open(boolean usd) {
        // 2500 cents shows as ￥25.00 when paying in yuan.
        return Robolectric.buildActivity(OrderPayActivity.class, payIntent(2500).putExtra("isUSDPay", usd)).setup().get();
    }

    @Test
    public void paidAlipayBillGivesPlanAndOpensHistory() {
        logIn(PHONE);
        PayTask.paid = true;
        OrderPayActivity pay = open(false);
        assertEquals("￥25.00", ((TextView) pay.findViewById(R.id.pay_money)).getText().toString());
        pay.findViewById(R.id.pay).performClick();
        waitFor("paid", pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HistoryOrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        waitFor("bill paid", () -> "2".equals(lastBillStatus()));
        // A fresh logIn reloads the user, so the service flag reflects the paid bill.
        assertEquals("1", logIn(PHONE).getServiceFlag());
    }

    @Test
    public void unpaidAlipayIsReportedAndGivesNoPlan() {
        logIn(PHONE);
        OrderPayActivity pay = open(false);
        pay.findViewById(R.id.pay).performClick();
        waitFor("pay failed", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed result is sent to the server, which marks the bill 4 and gives no plan.
        waitFor("bill cancelled", () -> "4".equals(lastBillStatus()));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("0", logIn(PHONE).getServiceFlag());
    }

    @Test
    public void payPalOpensItsPageWithTheH5Token() throws Exception {
        // PAYPAL is cleared first so the wait below passes only after the splash has fetched the
        // addresses again.
        Commont.PAYPAL = null;
        Robolectric.buildActivity(SplashActivity.class).setup(); // the app's start takes the page addresses
        waitFor("page addresses", () -> Commont.PAYPAL != null);
        logIn(PHONE);
        OrderPayActivity pay = open(true);
        assertEquals("$4.00", ((TextView) pay.findViewById(R.id.pay_money)).getText().toString());
        pay.findViewById(R.id.pay).performClick();
        waitFor("page opened", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        // The page is Commont.PAYPAL with accessToken as its first query parameter.
        assertTrue(uri.toString().startsWith(Commont.PAYPAL + "?accessToken="));
        assertEquals("1", uri.getQueryParameter("isUsd"));
        // The page served by the test host shows the dollar amount as unpaid, which matches the
        // bill staying at status 1.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("$4.0，未支付"));
        }
        assertEquals("1", lastBillStatus());
        HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
        waitFor("history", () -> !history.getUnPayList().isEmpty());
        history.findViewById(R.id.tv_un_pay).performClick();
        // The unpaid tab shows the dollar bill with a space after the $ sign.
        assertEquals("$ 4.00", ((TextView) row(history.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_pay_price)).getText().toString());
    }

    @Test
    public void weChatWithoutWeChatInstalledMakesNoBill() {
        logIn(PHONE);
        OrderPayActivity pay = open(false);
        // wechat_linear chooses WeChat. Without WeChat installed, the pay click only toasts, and
        // lastBillStatus stays null because no bill was made.
        pay.findViewById(R.id.wechat_linear).performClick();
        pay.findViewById(R.id.pay).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(lastBillStatus());
    }
}
