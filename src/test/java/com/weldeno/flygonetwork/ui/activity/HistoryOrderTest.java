/*
 * Makes three bills for one user and checks HistoryOrderActivity's paid, unpaid and cancelled
 * tabs. buyPlan supplies the paid bill, a bill paid with result 6001 lands on the cancelled tab,
 * and a bill that gets no answer stays unpaid. bill creates an order through NetUtil.creatOrder
 * and returns its id, and shown clicks a tab and reads one view of its first row. A user with no
 * bills sees the empty text as the list's row.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.BillBean;
import com.weldeno.flygonetwork.net.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;


// The order history's paid, unpaid and cancelled lists, and its empty view.
public class HistoryOrderTest extends PlanTest {

    /** The text of view id on the first row of the tab. */
    private static String shown(HistoryOrderActivity history, int tab, int id) {
        // Clicking the tab swaps the adapter's data, so the row is read only after the click. Only
        // row 0 is ever looked at.
        history.findViewById(tab).performClick();
        return ((TextView) row(history.findViewById(R.id.recyclerView), 0).findViewById(id)).getText().toString();
    }

    private static String bill(int packageId, String lineId, String channel) {
        // Only the package id, line id and channel vary between calls. The calls below use channel
        // 1 for Alipay and 2 for WeChat.
        BaseResponse<BillBean> bill = call(cb -> NetUtil.creatOrder(0, packageId, 1, channel, "2", lineId, "", cb));
        return bill.getData().getBillId();
    }

    @Test
    public void listsPaidUnpaidAndCancelledBills() {
        logIn("13800000034");
        buyPlan();
        call(cb -> NetUtil.payment(bill(3, "201", "1"), "6001", cb)); // Alipay: the user left
        bill(5, "203", "2"); // WeChat: no answer yet

        HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Waits for the first load to settle on one row of view type 0 before any tab is read.
        waitFor("bills", () -> list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) == 0);
        assertEquals("标准月卡", shown(history, R.id.tv_pay, R.id.tv_name));
        // The paid tab's price has a space after the ¥ sign; the unpaid tab's package price has
        // none.
        assertEquals("¥ 25.00", shown(history, R.id.tv_pay, R.id.tv_pay_price));
        assertEquals("特惠季卡", shown(history, R.id.tv_un_pay, R.id.tv_name));
        assertEquals("¥60.00", shown(history, R.id.tv_un_pay, R.id.tv_pack_price));
        assertEquals("高级月卡", shown(history, R.id.tv_cancel, R.id.tv_name));
        // The cancelled tab holds only the one bill from the 6001 payment.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noBillsShowsTheEmptyView() {
        logIn("13800000035");
        HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // With no bills, row 0 of the list carries the empty text.
        waitFor("empty view", () -> texts(row(list, 0)).contains("暂无订单"));
    }
}
