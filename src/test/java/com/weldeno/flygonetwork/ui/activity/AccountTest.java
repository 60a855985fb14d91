/*
 * Each test logs in its own phone number, opens a screen through open(), and checks the texts it
 * shows and the intents next() returns after clicks. The devices test adds a second device id by
 * swapping OkhttpUtil.deviceID for one call. Confirmation dialogs are accepted with confirm()
 * before the result is checked.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.GetDevice;
import com.weldeno.flygonetwork.bean.responseBean.UserBean;
import com.weldeno.flygonetwork.net.NetUtil;
import com.weldeno.flygonetwork.net.OkhttpUtil;
import com.weldeno.flygonetwork.utils.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

// Jobs 16, 17 and 18: the side menu, my account, and the bound devices.
public class AccountTest extends UserScreens {

    /**
     * Compares only the target class name, so extras such as ext are checked separately.
     */
    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void sideMenuShowsTheUserAndOpensItsEntries() {
        UserBean user = logIn("13800000016");
        HomeLeftActivity menu = open(HomeLeftActivity.class);
        assertEquals(user.getId(), text(menu, R.id.user_id));
        // A fresh login has no plan, so the menu shows the no-vip text and panel.
        assertEquals(app.getString(R.string.app_homeleft_no_vip), text(menu, R.id.combo_type));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.no_vip).getVisibility());
        RecyclerView entries = menu.findViewById(R.id.recyclerView);
        // Seven entries; the test clicks positions 0, 3 and 5 and checks the screen each one
        // opens.
        assertEquals(7, entries.getAdapter().getItemCount());
        row(entries, 0).performClick();
        assertOpens(ChangeLineActivity.class, next(menu));
        row(entries, 3).performClick();
        assertEquals("help", next(menu).getStringExtra("ext"));
        row(entries, 5).performClick();
        assertOpens(UnBindActivity.class, next(menu));
        menu.findViewById(R.id.button3).performClick();
        Intent buy = next(menu);
        assertOpens(MainActivity.class, buy);
        assertEquals("buy", buy.getStringExtra("ext"));
    }

    @Test
    public void myAccountShowsPlanDaysCouponsAndAgentFigures() throws Exception {
        UserBean agent = logIn("13800000017");
        // The agent's referral code is passed as login's first argument, so the new account counts
        // as the agent's friend and earns the award hours checked below.
        String referral = referralCode();
        call(cb -> NetUtil.getVerfiyCode("13800000018", 0, cb));
        call(cb -> NetUtil.login(referral, "13800000018", "", server.lastCode("13800000018"), cb)); // a friend joins
        buyStandardMonth();

        MyAccountActivity account = open(MyAccountActivity.class);
        assertEquals(agent.getId(), text(account, R.id.name));
        assertEquals(app.getString(R.string.app_buy_standard_combo), text(account, R.id.vip_type));
        // 30 days and the friend's 72 hours, less the moments since paying
        assertEquals("32" + app.getString(R.string.app_my_account_day), text(account, R.id.residue_time));
        // Coupons and the agent figures load after the screen opens, so these wait instead of
        // asserting at once.
        waitFor("coupons", () -> text(account, R.id.award).equals("2"));
        waitFor("agent", () -> text(account, R.id.account_type).equals(app.getString(R.string.app_my_account_dailiren)));
        // 72 is the same friend award that adds to the remaining days above.
        assertEquals("72", text(account, R.id.award_total_time));
        assertEquals("0.00", text(account, R.id.agenc_money));
        account.findViewById(R.id.modification_password_bg).performClick();
        assertOpens(EditPwdActivity.class, next(account));
    }

    @Test
    public void logOutAndDeleteTheAccountAfterAConfirm() throws Exception {
        logIn("13800000019");
        buyStandardMonth();
        MyAccountActivity account = open(MyAccountActivity.class);
        // Logging out needs the confirm; afterwards the stored login is cleared and the app
        // returns to MainActivity.
        account.findViewById(R.id.logout_bg).performClick();
        confirm(account);
        assertEquals(app.getString(R.string.app_my_account_yi_loginout), ShadowToast.getTextOfLatestToast());
        assertFalse(UserModel.INSTANCE.isLogin());
        assertOpens(MainActivity.class, next(account));

        UserBean user = logIn("13800000021"); // the next user has no plan, whatever the last one had
        keepPlan();
        MyAccountActivity next = open(MyAccountActivity.class);
        assertEquals(user.getId(), text(next, R.id.name));
        assertEquals(app.getString(R.string.app_my_account_no_combo), text(next, R.id.vip_type));
        assertEquals("0" + app.getString(R.string.app_my_account_day), text(next, R.id.residue_time));
        // Deleting the account also needs a confirm; the toast comes only after the backend
        // answers, hence the wait, and then the backend no longer knows the number.
        next.findViewById(R.id.clear_account).performClick();
        confirm(next);
        waitFor("deleted", () -> app.getString(R.string.clear_account_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserModel.INSTANCE.isLogin());
        assertOpens(LoginActivity.class, next(next));
        BaseResponse<Boolean> exists = call(cb -> NetUtil.getCheckUser("13800000021", cb));
        assertFalse(exists.getData());
    }

    @Test
    public void devicesMarkThisOneAndUnbindAfterAConfirm() throws Exception {
        UserBean user = logIn("13800000020");
        call(NetUtil::addDeviceId); // this phone, as login registers it
        String thisPhone = OkhttpUtil.deviceID;
        // deviceID is static and shared, so it is restored in finally, or every later request in
        // the run would send the other phone's id.
        OkhttpUtil.deviceID = "other-phone"; // a second phone on the same account
        try {
            call(NetUtil::addDeviceId);
        } finally {
            OkhttpUtil.deviceID = thisPhone;
        }

        UnBindActivity devices = open(UnBindActivity.class);
        // Two devices in the data but three rows: position 0 shows the account, and positions 1
        // and 2 the devices, with this phone first.
        waitFor("devices", () -> devices.getMAdapter().getData().size() == 2);
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        assertEquals(user.getId(), ((TextView) row(list, 0).findViewById(R.id.account_number)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.currect_device).getVisibility());
        assertTrue(row(list, 2).findViewById(R.id.currect_device).getVisibility() != View.VISIBLE);

        // Unbinds the other phone at position 2, leaving one device in both the adapter and the
        // backend.
        row(list, 2).findViewById(R.id.unbind).performClick();
        confirm(devices);
        waitFor("unbound", () -> app.getString(R.string.app_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, devices.getMAdapter().getData().size());
        BaseResponse<ArrayList<GetDevice>> left = call(NetUtil::getBindDevice);
        assertEquals(thisPhone, left.getData().get(0).getDeviceId());
        assertEquals(1, left.getData().size());
    }
}
