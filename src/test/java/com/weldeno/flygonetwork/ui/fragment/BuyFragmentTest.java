/*
 * Drives the Buy tab inside MainActivity through the standard, advanced and special categories and
 * both currencies, then follows a package tap and the history link. rows reads the list's adapter
 * positions as text lists: row 0 is the category header with its lines, and each later row is one
 * package. Answers come from the test server asynchronously, so each category switch waits for its
 * data. Since the header texts can look the same before and after a reload, the test compares
 * header view identity to tell a fresh load from an old one.
 */
package com.weldeno.flygonetwork.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.ui.activity.HistoryOrderActivity;
import com.weldeno.flygonetwork.ui.activity.MainActivity;
import com.weldeno.flygonetwork.ui.activity.OrderSwichActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

// The Buy tab lists packages by category in CNY or USD with the category's lines, and opens the checkout.
public class BuyFragmentTest extends PlanTest {

    /** Each shown row of the tab's list: the header's texts, then each package's texts. */
    private static List<List<String>> rows(View tab) {
        // The rows are read by adapter position, so they match the adapter's items and not only
        // the views laid out on screen.
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        List<List<String>> out = new ArrayList<>();
        // row and texts come from the base test and turn each item view into its visible strings
        // in order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(texts(row(list, i)));
        return out;
    }

    @Test
    public void listsPackagesByCategoryAndOpensCheckout() {
        logIn("13800000036");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        View tab = main.buyFragment.getView();
        // There are three rows, and the header holds seven texts: the category name followed by
        // its six lines.
        waitFor("standard packages", () -> rows(tab).size() == 3 && rows(tab).get(0).size() == 7);
        List<List<String>> standard = rows(tab);
        assertEquals(List.of("标准套餐", "香港-香港", "日本-东京", "新加坡-新加坡", "美国-洛杉矶", "英国-伦敦", "韩国-首尔"), standard.get(0));
        // Only a package row's first three texts are checked: name, price and duration text; the
        // rest are ignored.
        assertEquals(List.of("标准月卡", "￥25", "30天 标准线路"), standard.get(1).subList(0, 3));
        // The third row starts with a badge label instead of its name.
        assertEquals("热卖", standard.get(2).get(0));

        // The currency switch is checked without waiting, so the rows re-render at once from the
        // data already held.
        tab.findViewById(R.id.usd).performClick();
        assertEquals(List.of("标准月卡", "$4", "30 days, standard lines"), rows(tab).get(1).subList(0, 3));
        View standardLine = main.buyFragment.getHeaderLinear().getChildAt(0); // the advanced answer has the same names, new views
        tab.findViewById(R.id.advanved).performClick();
        // Both conditions are needed: a header with seven texts alone could still be the standard
        // answer, so the view must also be new.
        waitFor("advanced lines", () -> main.buyFragment.getHeaderLinear().getChildAt(0) != standardLine
                && rows(tab).get(0).get(0).equals("高级套餐") && rows(tab).get(0).size() == 7);
        assertEquals("高级月卡", rows(tab).get(1).get(0));
        tab.findViewById(R.id.special).performClick();
        // The special packages appear right after the tap, while their lines load later and are
        // awaited on their own.
        assertEquals(List.of("特惠", "特惠季卡"), rows(tab).get(1).subList(0, 2));
        // the supported lines first, then the others
        List<String> specialHeader = List.of("特惠套餐", "香港-香港", "日本-东京", "韩国-首尔", "新加坡-新加坡", "美国-洛杉矶", "英国-伦敦");
        waitFor("special lines", () -> rows(tab).get(0).equals(specialHeader));
        View specialLine = main.buyFragment.getHeaderLinear().getChildAt(0);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        // Leaving the tab and selecting it again makes the page load anew, which replaces the
        // header views even though the texts stay the same.
        tabs.getTabAt(2).select(); // the page shows again and loads anew
        waitFor("lines reloaded", () -> main.buyFragment.getHeaderLinear().getChildAt(0) != specialLine);
        assertEquals(specialHeader, rows(tab).get(0));

        // Tapping the first package row of the special category, with USD still chosen, opens
        // checkout.
        row(tab.findViewById(R.id.recyclerView), 1).performClick();
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderSwichActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout intent carries the package id, the USD price, the symbol extra and the USD
        // flag that follows the earlier currency choice.
        assertEquals(5, checkout.getIntExtra("id", 0));
        assertEquals(900f, checkout.getFloatExtra("usdPrice", 0), 0);
        assertEquals("4", checkout.getStringExtra("symbol"));
        assertTrue(checkout.getBooleanExtra("isUSDPay", false));

        // The header's right-hand text opens the order history.
        tab.findViewById(R.id.right_text).performClick();
        assertEquals(HistoryOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
