/*
 * Drives CouponActivity under Robolectric, using helpers inherited from PlanTest. open builds the
 * screen and waits until coupons reach one of its lists. shown clicks a tab and turns every row of
 * the shared recyclerView into one pipe-joined string of its texts. The first test expects two
 * unused coupons and empty used and expired tabs, pays a bill with the amount-off coupon through
 * OrderPayActivity, and then finds that coupon on the used tab with its state mark. The second
 * test checks that a coupon whose threshold the price misses is refused, and that a view-only
 * screen stays open on a click.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.Coupon;
import com.weldeno.flygonetwork.net.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// The coupon screen's unused, used and expired lists, picking one, and its empty view.
public class CouponTest extends PlanTest {

    /**
     * Setup only starts the load, so this waits until either list has data; a user with both lists
     * empty would not satisfy this wait.
     */
    private CouponActivity open(Intent intent) {
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        waitFor("coupons", () -> !coupons.getUnUseList().isEmpty() || !coupons.getUsedList().isEmpty());
        return coupons;
    }

    /**
     * The tab click changes what the single recyclerView shows, so the adapter is read only after
     * it. An empty tab shows one row carrying the empty text, so the result is then a one-item
     * list.
     */
    private static List<String> shown(CouponActivity coupons, int tab) {
        coupons.findViewById(tab).performClick();
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(String.join("|", texts(row(list, i))));
        return out;
    }

    @Test
    public void listsUnusedUsedAndExpired() {
        logIn("13800000033");
        // With isClickItem false the screen is opened for viewing, and clicking a row picks
        // nothing.
        CouponActivity coupons = open(new Intent(app, CouponActivity.class).putExtra("isClickItem", false));
        List<String> unused = shown(coupons, R.id.tv_pay);
        assertEquals(2, unused.size());
        // Row texts run amount, dollar amount, threshold and expiry. Only a prefix is compared
        // because the expiry date follows.
        assertTrue(unused.get(0), unused.get(0).startsWith("¥5.00|$1.00|满20.00元（$3.00）可用|有效期至："));
        assertTrue(unused.get(1), unused.get(1).startsWith("8.0折|新人8折券|无门槛使用|有效期至："));
        assertEquals(List.of("暂无优惠券"), shown(coupons, R.id.tv_un_pay));
        assertEquals(List.of("暂无优惠券"), shown(coupons, R.id.tv_cancel));

        // a paid bill uses the amount-off coupon
        BaseResponse<ArrayList<Coupon>> mine = call(NetUtil::getCoupons);
        // With PayTask.paid set, the pay call reports success, so the bill reaches status 2 below.
        PayTask.paid = true;
        // payIntent takes cents, so 2000 is 20.00, which meets the 20.00 threshold of the first
        // coupon exactly and lets it apply.
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
                payIntent(2000).putExtra("couponId", mine.getData().get(0).getCouponDTO().getId())).setup().get();
        pay.findViewById(R.id.pay).performClick();
        waitFor("paid", () -> "2".equals(lastBillStatus()));

        // Reopening fetches the lists again, and the unused tab is now down to one coupon.
        coupons = open(new Intent(app, CouponActivity.class).putExtra("isClickItem", false));
        assertEquals(1, shown(coupons, R.id.tv_pay).size());
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        List<String> used = shown(coupons, R.id.tv_un_pay);
        assertEquals(1, used.size());
        assertTrue(used.get(0).startsWith("¥5.00|$1.00|"));
        // The used row shows iv_state, which the unused rows are not checked for.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_state).getVisibility());
    }

    @Test
    public void couponThatDoesNotApplyCannotBePicked() {
        logIn("13800000033");
        // 1500f is 15.00 in cents, below row 0's 20.00 threshold, so the click gives a toast and
        // the screen stays open instead of returning a pick.
        CouponActivity coupons = open(new Intent(app, CouponActivity.class).putExtra("price", 1500f));
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        row(list, 0).performClick(); // 满20减5 on 15.00
        assertEquals("订单金额未达到该优惠券的使用门槛", ShadowToast.getTextOfLatestToast());
        assertFalse(coupons.isFinishing());

        // Even row 1, which has no threshold, does not finish a screen opened with isClickItem
        // false.
        CouponActivity viewOnly = open(new Intent(app, CouponActivity.class).putExtra("price", 2500f).putExtra("isClickItem", false));
        row(viewOnly.findViewById(R.id.recyclerView), 1).performClick();
        assertFalse(viewOnly.isFinishing());
    }
}
