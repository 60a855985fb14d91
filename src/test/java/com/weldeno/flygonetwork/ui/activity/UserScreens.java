package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.UserBean;
import com.weldeno.flygonetwork.bean.responseBean.VpnConnMessage;
import com.weldeno.flygonetwork.net.NetUtil;
import com.weldeno.flygonetwork.utils.Commont;
import com.weldeno.flygonetwork.utils.UserModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.HintDialog;

/** What the account screens' tests share: opening screens, answering dialogs, backend calls a user makes elsewhere. */
abstract class UserScreens extends PlanTest {

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The next screen the activity started. */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A number signed up by code, with a password set from the account, logged out again. */
    void signedUpWithPassword(String phone, String password) {
        logIn(phone);
        BaseResponse<UserBean> changed = call(cb -> NetUtil.editPwd(password, cb));
        UserModel.INSTANCE.exitLogin();
    }

    /** The showing dialog holding view id, once it is up. */
    static Dialog dialogWith(int id) {
        waitFor("dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The confirm dialogs (HintDialog) on the screen. */
    static List<HintDialog> hints(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        List<HintDialog> hints = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof HintDialog) hints.add((HintDialog) f);
        }
        return hints;
    }

    static void confirm(FragmentActivity screen) {
        hints(screen).get(0).requireView().findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The logged-in user's referral code, as the share page shows it. */
    static String referralCode() throws IOException {
        BaseResponse<String> token = call(NetUtil::getH5Token);
        try (InputStream in = new URL(Commont.BASE_BSS_URL + "h5/share.html?token=" + token.getData()).openStream()) {
            Matcher code = Pattern.compile("<b>(\\w+)</b>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            code.find();
            return code.group(1);
        }
    }

    /** The standard month on line 101, paid on the pay screen; the plan kept as the home screen keeps it. */
    void buyStandardMonth() {
        buyPlan();
        keepPlan();
    }

    /** The user's plan, or the lack of one, kept as the home screen keeps it. */
    static void keepPlan() {
        BaseResponse<VpnConnMessage> vpn = call(NetUtil::getVpnMessage);
        UserModel.INSTANCE.saveVpnInfo(vpn.getData());
    }
}
