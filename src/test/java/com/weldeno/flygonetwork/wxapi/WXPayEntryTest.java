/*
 * Drives a WeChat payment through to its answer under Robolectric: a package under WeChat's name
 * is installed, the pay screen's button makes a bill, and a hand-built PayResp is sent through
 * MMessageActV2 to WXPayEntryActivity, which is built from the intent that send starts. Each test
 * then checks the toast, the bill status the app reaches, the account's serviceFlag and what the
 * pay screen does on resume, once for a paid answer (errCode 0) and once for a cancel (errCode
 * -2).
 */
package com.weldeno.flygonetwork.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.ui.activity.HistoryOrderActivity;
import com.weldeno.flygonetwork.ui.activity.OrderPayActivity;
import com.weldeno.flygonetwork.utils.Commont;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// WeChat's answer to a payment comes to WXPayEntryActivity, which toasts it, keeps success and reports it.
public class WXPayEntryTest extends PlanTest {

    /** Pays package 1 by WeChat on the pay screen, then has WeChat answer errCode; returns the pay screen. */
    private ActivityController<OrderPayActivity> payByWeChat(String phone, int errCode) {
        logIn(phone);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0102")};
        // Registers com.tencent.mm with a signature, so package-manager lookups for WeChat in this
        // test find an installed package.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        ActivityController<OrderPayActivity> pay = Robolectric.buildActivity(OrderPayActivity.class, payIntent(2500)).setup();
        pay.get().findViewById(R.id.wechat_linear).performClick();
        // Cleared so the wait below can only pass on a bill made by this click, not on one left by
        // an earlier test.
        Commont.billId = null; // the app keeps the bill it was answered
        pay.get().findViewById(R.id.pay).performClick();
        waitFor("bill made", () -> Commont.billId != null && "1".equals(lastBillStatus()));
        assertEquals("wx0000000000000000", Commont.VXAPPID);

        // WeChat hands its answer to the app's entry activity
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.content = "weixin://sendresp?appid=" + Commont.VXAPPID;
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The pay screen is paused while the entry activity handles the answer, so the later
        // pay.resume() replays its return to the foreground.
        pay.pause();
        assertTrue(MMessageActV2.send(app, answer));
        // send only records a started intent; building the activity from that intent is what
        // delivers the answer's bundle to it.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());
        return pay;
    }

    @Test
    public void paidAnswerIsReportedAndOpensHistory() {
        ActivityController<OrderPayActivity> pay = payByWeChat("13800000037", 0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        waitFor("bill paid", () -> "2".equals(lastBillStatus()));
        // Logging in again fetches fresh account data, so a serviceFlag of "1" shows the paid bill
        // gave the account a live plan.
        assertEquals("1", logIn("13800000037").getServiceFlag());
        pay.resume();
        assertEquals(HistoryOrderActivity.class.getName(), shadowOf(pay.get()).getNextStartedActivity().getComponent().getClassName());
        // Once the pay screen has resumed and opened the history, the success flag reads false
        // again.
        assertFalse(WXPayEntryResultActivity.INSTANCE.isPaySuccess());
    }

    @Test
    public void cancelledAnswerCancelsTheBill() {
        ActivityController<OrderPayActivity> pay = payByWeChat("13800000038", -2);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        waitFor("bill cancelled", () -> "4".equals(lastBillStatus()));
        pay.resume();
        // A cancel leaves the pay screen open and the account without a plan.
        assertFalse(pay.get().isFinishing());
        assertEquals("0", logIn("13800000038").getServiceFlag());
    }
}
