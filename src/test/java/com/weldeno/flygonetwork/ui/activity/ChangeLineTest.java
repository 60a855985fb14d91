/*
 * Opens the line screen for a user with or without a plan, clicks line rows, and reads the
 * HintDialog fragments it shows to check confirmations, refusals and the upgrade offer. Rows come
 * from laying out the whole window, and dialogs come from lastDialog, which settles the main
 * looper first.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.HintDialog;

// Change line lists the switchable lines, marks the current one, refuses without a plan, confirms and
// switches, or offers an upgrade.
public class ChangeLineTest extends PlanTest {

    /** The newest dialog the screen shows. */
    public static HintDialog lastDialog(FragmentManager fragments) {
        // Idling first lets a dialog shown by the last click be added before the fragments are
        // scanned.
        shadowOf(Looper.getMainLooper()).idle();
        HintDialog last = null;
        // Keeps the last HintDialog in the manager's list, or null when none is shown.
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof HintDialog) {
                last = (HintDialog) f;
            }
        }
        return last;
    }

    /** The row on screen for the list's position, after the screen is laid out. */
    static View row(Activity screen, RecyclerView list, int position) {
        View root = screen.getWindow().getDecorView();
        // Rows are only bound once laid out; without this measure and layout the view holder
        // lookup finds nothing.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ChangeLineActivity open() {
        // Clears intents started earlier so that a later getNextStartedActivity sees only this
        // screen's.
        shadowOf(app).clearNextStartedActivities();
        ChangeLineActivity screen = Robolectric.buildActivity(ChangeLineActivity.class).setup().get();
        // The lists fill from backend replies, so the screen is usable only once both reach their
        // seeded sizes, 3 and 2.
        waitFor("lines", () -> screen.getHeadAdapter().getData().size() == 3 && screen.getSwichLineAdapter().getData().size() == 2);
        return screen;
    }

    @Test
    public void paidUserSwitchesToAnotherCommonLine() {
        logIn("13800000091");
        buyPlan();
        // Logging in again stores the login with the plan, which the screen reads.
        logIn("13800000091");
        ChangeLineActivity screen = open();
        // 101 is the line the plan was bought on, so it starts checked.
        waitFor("current line", () -> "101".equals(screen.getHeadAdapter().getCheckedId()));
        assertTrue(row(screen, screen.getHeadRecyclerView(), 0).findViewById(R.id.country_right).isSelected());
        row(screen, screen.getHeadRecyclerView(), 1).performClick();
        // Clicking another line first asks for confirmation, naming both the current line and the
        // new one.
        HintDialog confirm = lastDialog(screen.getSupportFragmentManager());
        assertTrue(confirm.getContent(), confirm.getContent().contains("香港-香港") && confirm.getContent().contains("日本-东京"));
        confirm.requireView().findViewById(R.id.tv_right).performClick();
        // The check moves to 102 only after the backend's switch answer, hence the wait.
        waitFor("switched", () -> "102".equals(screen.getHeadAdapter().getCheckedId()));
        assertEquals("线路切换成功", lastDialog(screen.getSupportFragmentManager()).getContent());
        assertTrue(row(screen, screen.getHeadRecyclerView(), 1).findViewById(R.id.country_right).isSelected());
        assertFalse(row(screen, screen.getHeadRecyclerView(), 0).findViewById(R.id.country_right).isSelected());
    }

    @Test
    public void refusesWithoutPlanAndOffersUpgradeForAdvancedLine() {
        logIn("13800000092");
        ChangeLineActivity noPlan = open();
        // Without a plan the click shows a refusal instead of a confirmation.
        row(noPlan, noPlan.getHeadRecyclerView(), 1).performClick();
        assertEquals(app.getString(R.string.app_change_no_switch_line), lastDialog(noPlan.getSupportFragmentManager()).getContent());

        buyPlan();
        logIn("13800000092");
        ChangeLineActivity standard = open();
        // Skipping the header count gives the first line of the lower list, which the bought plan
        // does not cover.
        row(standard, standard.findViewById(R.id.recyclerView), standard.getSwichLineAdapter().getHeaderLayoutCount()).performClick();
        lastDialog(standard.getSupportFragmentManager()).requireView().findViewById(R.id.tv_right).performClick();
        waitFor("upgrade offered", () -> {
            HintDialog offer = lastDialog(standard.getSupportFragmentManager());
            return offer != null && "当前套餐不支持该线路，请升级套餐".equals(offer.getContent());
        });
        // The offer's right button leads to buying rather than switching.
        lastDialog(standard.getSupportFragmentManager()).requireView().findViewById(R.id.tv_right).performClick();
        Intent buy = shadowOf(standard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("buy", buy.getStringExtra("ext"));
    }
}
