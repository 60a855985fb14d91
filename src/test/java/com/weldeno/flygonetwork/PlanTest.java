package com.weldeno.flygonetwork;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.HistoryOrder;
import com.weldeno.flygonetwork.net.NetUtil;
import com.weldeno.flygonetwork.ui.activity.OrderPayActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * For tests that need a logged-in user WITH a plan. Usage:
 * <pre>
 * public class MyTest extends PlanTest {
 *     &#64;Test public void x() { logIn("13800000001"); buyPlan(); ... }
 * }
 * </pre>
 * buyPlan() pays, on the app's pay screen (OrderPayActivity, Alipay, PayTask.paid = true), for the smallest standard
 * package of the seed (id 1, "标准月卡", 30 days, size "1") on its first line ("101", 香港), and returns once the
 * backend has the bill paid. The stored UserModel still says serviceFlag "0" as the login left it, until the app
 * refreshes it (Home) or a new logIn(phone) stores the login again.
 * Also: payIntent(price) (the pay screen's intent), row(list, position) (a list's row, laid out) and lastBillStatus().
 */
public abstract class PlanTest extends HostTest {

    protected void buyPlan() {
        PayTask.paid = true;
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, payIntent(2500)).setup().get();
        pay.findViewById(R.id.pay).performClick();
        waitFor("pay screen done", pay::isFinishing);
        waitFor("bill paid", () -> "2".equals(lastBillStatus()));
    }

    /** The pay screen as the checkout opens it: package 1 on line "101" for price (cents; USD 400), no coupon. */
    protected Intent payIntent(int price) {
        return new Intent(app, OrderPayActivity.class).putExtra("pricePackageId", 1).putExtra("regionConfigId", "101")
                .putExtra("couponId", "").putExtra("price", price).putExtra("usdPrice", 400).putExtra("symbol", "1");
    }

    /** The status of the newest bill in the order history ("2" paid). */
    protected static String lastBillStatus() {
        ArrayList<HistoryOrder> bills = HostTest.<BaseResponse<ArrayList<HistoryOrder>>>call(NetUtil::getHistoryOrder).getData();
        return bills.isEmpty() ? null : bills.get(0).getBillingDTO().getStatus();
    }

    /** The row at position of a list, after laying the list out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
