/*
 * Checks OrderSwichActivity as the Buy tab opens it. open gives the package id, the price in
 * cents, usdPrice as a sixth of that and a symbol. pick builds the screen the checkout started for
 * a result, clicks one row and hands its result back, so the checkout updates as it does on a
 * device. Submit is refused until a line is chosen. After that it starts OrderPayActivity with the
 * price after the coupon, the line's region id and the package id. The percent coupon and the
 * conversion of remaining time after buying a plan are checked as well.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// Checkout shows the price, takes a line from SwichLineActivity and a coupon from CouponActivity, then pays.
public class OrderSwichTest extends PlanTest {

    /** The checkout as the Buy tab opens it for a package of the seed. */
    static OrderSwichActivity open(int id, float price, String size) {
        // The symbol goes through as given: 1 for a plain purchase and 2 in the upgrade test.
        Intent intent = new Intent().setClassName("com.weldeno.flygonetwork", OrderSwichActivity.class.getName())
                .putExtra("id", id).putExtra("price", price).putExtra("usdPrice", price / 6).putExtra("name", "pkg")
                .putExtra("symbol", size).putExtra("isUSDPay", false);
        return Robolectric.buildActivity(OrderSwichActivity.class, intent).setup().get();
    }

    /** Opens what the checkout started, lets it pick row position of its list, and hands its answer back. */
    static <T extends Activity> T pick(OrderSwichActivity order, Class<T> screen, int position) {
        // Taking the started intent removes it from the queue, so each pick uses up one start.
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T picker = Robolectric.buildActivity(screen, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Waits until the row exists and is of view type 0 before clicking it.
        waitFor("list", () -> list.getAdapter().getItemCount() > position && list.getAdapter().getItemViewType(position) == 0);
        row(list, position).performClick();
        shadowOf(order).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void lineAndCouponPickedThenPays() {
        logIn("13800000032");
        OrderSwichActivity order = open(1, 2500f, "1");
        assertEquals("￥25.00", text(order, R.id.combo_money));
        // Both coupons apply at 25.00, since the 20.00 threshold is met and the percent coupon has
        // none.
        waitFor("coupons counted", () -> text(order, R.id.tv_can_use_coupon).equals("2张可用"));
        order.findViewById(R.id.submit).performClick();
        assertEquals("请选择线路", ShadowToast.getTextOfLatestToast());
        // Without a line, submit only toasts and starts nothing.
        assertNull(shadowOf(order).getNextStartedActivity());

        order.findViewById(R.id.line_name).performClick();
        pick(order, SwichLineActivity.class, 1);
        // Row 1 of the line list is the Tokyo line, whose region id 102 is checked at submit.
        assertEquals("日本-东京 更换", text(order, R.id.line_name));
        order.findViewById(R.id.coupon_card).performClick();
        pick(order, CouponActivity.class, 0);
        assertEquals("-￥5.00", text(order, R.id.tv_can_use_coupon));
        // 25.00 minus the 5.00 coupon gives 20.00, which goes to the pay screen as 2000 cents.
        assertEquals("合计：￥20.00", text(order, R.id.total_money));

        order.findViewById(R.id.submit).performClick();
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2000, pay.getIntExtra("price", 0));
        assertEquals("102", pay.getStringExtra("regionConfigId"));
        assertEquals(1, pay.getIntExtra("pricePackageId", 0));
        assertFalse(pay.getStringExtra("couponId").isEmpty());
    }

    @Test
    public void percentCouponKeepsItsShareOfThePrice() {
        logIn("13800000032");
        OrderSwichActivity order = open(2, 24000f, "1");
        order.findViewById(R.id.coupon_card).performClick();
        pick(order, CouponActivity.class, 1);
        // Package 2 costs 240.00, and the 8.0折 coupon takes 20% off: 48.00 off, leaving 192.00.
        assertEquals("-￥48.00", text(order, R.id.tv_can_use_coupon));
        assertEquals("合计：￥192.00", text(order, R.id.total_money));
    }

    @Test
    public void upgradeShowsTheRemainingTimeConverted() {
        logIn("13800000032");
        // The hint is read while no plan is held, so the wait below can tell when it changes.
        String before = text(open(3, 4500f, "2"), R.id.upgrade_hit);
        buyPlan();
        // 30 days of standard (25/30 a day) are worth 400 hours of advanced (45/30 a day)
        OrderSwichActivity upgrade = open(3, 4500f, "2");
        waitFor("converted", () -> !text(upgrade, R.id.upgrade_hit).equals(before));
        // 400 hours is 16 days 16 hours; the pattern also accepts 15 hours to allow for time
        // passing between the purchase and the reading.
        assertTrue(text(upgrade, R.id.upgrade_hit).matches("已折算原套餐剩余时长16天1[56]小时"));
    }
}
