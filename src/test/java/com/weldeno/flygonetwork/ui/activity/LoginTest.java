/*
 * Drives LoginActivity, GetVerificationCodeActivity and CountryCodeActivity through UserScreens'
 * open, type, next and dialogWith helpers, reading the codes the test server issued. On the code
 * path, the login screen passes the prefixed number to the code screen, which returns 10002 to the
 * login screen; the login screen then registers the device and finishes. On the password path,
 * login and device registration both happen on LoginActivity. OpenInstall.installData carries a
 * referral into sign-up and is cleared after every test. The last test checks a wrong code and the
 * 60-second resend countdown run on the main looper.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fm.openinstall.OpenInstall;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.bean.responseBean.AgentPrice;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.GetDevice;
import com.weldeno.flygonetwork.bean.responseBean.UserBean;
import com.weldeno.flygonetwork.net.NetUtil;
import com.weldeno.flygonetwork.net.OkhttpUtil;
import com.weldeno.flygonetwork.silder.CountryCodeActivity;
import com.weldeno.flygonetwork.utils.Task;
import com.weldeno.flygonetwork.utils.UserModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

// Jobs 4 and 5: phone login or sign-up by code, and account and password login, on LoginActivity.
public class LoginTest extends UserScreens {

    @After
    public void noInstallData() {
        // Cleared to empty after each test so a referral set by one test does not reach the next
        // sign-up.
        OpenInstall.installData = "";
    }

    static void typeCode(GetVerificationCodeActivity screen, String code) {
        ((EditText) ((ViewGroup) screen.findViewById(R.id.verification_code)).getChildAt(1)).setText(code);
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    static ArrayList<GetDevice> devices() {
        // The call goes out with the current token, so it lists the devices of whoever is logged
        // in at that moment.
        BaseResponse<ArrayList<GetDevice>> devices = call(NetUtil::getBindDevice);
        return devices.getData();
    }

    @Test
    public void newNumberSignsUpByCodeWithTheInstallReferral() throws Exception {
        // The upline account is made first so that its referral code exists and its token can be
        // used at the end to check the reward.
        UserBean upline = logIn("13800000010");
        // The install data is JSON holding the upline's referralCode, which the sign-up picks up.
        OpenInstall.installData = "{\"referralCode\":\"" + referralCode() + "\"}";
        // After logout, 13800000004 goes through the screens as a new number.
        UserModel.INSTANCE.exitLogin();

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_number, "13800000004");
        login.findViewById(R.id.loginButton).performClick(); // the agreement is not ticked yet
        // Confirming the agreement dialog ticks the checkbox, so the second loginButton click goes
        // on to the code screen.
        dialogWith(R.id.priavc_text).findViewById(R.id.confirm).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.private_agreement)).isChecked());
        login.findViewById(R.id.loginButton).performClick();
        Intent toCode = next(login);
        // The number goes on with the +86 prefix in front of what was typed.
        assertEquals("+8613800000004", toCode.getStringExtra("phone_number"));

        GetVerificationCodeActivity codeScreen = open(toCode);
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the issued code under the number without its prefix.
        typeCode(codeScreen, server.lastCode("13800000004"));
        Dialog done = dialogWith(R.id.message);
        assertEquals("登录成功", message(done));
        done.findViewById(R.id.confirm).performClick();
        // 10002 is the code screen's result on success, and receiveResult below hands it to the
        // login screen.
        assertEquals(10002, shadowOf(codeScreen).getResultCode());
        assertEquals("13800000004", Task.engine().getAccount());
        assertTrue(UserModel.INSTANCE.isLogin());

        shadowOf(login).receiveResult(toCode, 10002, null);
        waitFor("device registered", login::isFinishing);
        // The login screen registers this device before it finishes, so the first bound device is
        // OkhttpUtil.deviceID.
        assertEquals(OkhttpUtil.deviceID, devices().get(0).getDeviceId());

        Task.engine().setUserToken(upline.getToken()); // the friend who shared the install link got the reward
        BaseResponse<AgentPrice> agent = call(NetUtil::getAgentMonery);
        // Type 1 with 72 unused referral hours is the reward the upline is expected to hold after
        // one referred sign-up.
        assertEquals("1", agent.getData().getType());
        assertEquals(72, agent.getData().getUnusedReferralTime());
    }

    @Test
    public void accountAndPasswordLogIn() {
        signedUpWithPassword("13800000005", "secret123"); // a code sign-up has no password until one is set

        LoginActivity login = open(LoginActivity.class);
        // login_mode switches the screen to account and password. The box is ticked directly
        // because the dialog path is covered by the first test.
        login.findViewById(R.id.login_mode).performClick();
        ((CheckBox) login.findViewById(R.id.private_agreement)).setChecked(true);
        type(login, R.id.account, "13800000005");
        type(login, R.id.password, "secret123");
        login.findViewById(R.id.loginButton).performClick();
        Dialog done = dialogWith(R.id.message);
        assertEquals("登录成功", message(done));
        done.findViewById(R.id.confirm).performClick();
        waitFor("device registered", login::isFinishing);
        assertTrue(UserModel.INSTANCE.isLogin());
        assertEquals("13800000005", Task.engine().getAccount());
        assertEquals(OkhttpUtil.deviceID, devices().get(0).getDeviceId());
    }

    @Test
    public void passwordLoginChecksFieldsAndJoinsAnotherPrefix() throws Exception {
        // 85261234567 is the +852 prefix joined to the 61234567 that is typed into the account
        // field.
        signedUpWithPassword("85261234567", "secret852");

        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_mode).performClick();
        ((CheckBox) login.findViewById(R.id.private_agreement)).setChecked(true);
        // The account is checked before the password: with both empty the toast asks for the
        // account, and with only the account typed it asks for the password.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(app.getString(R.string.app_login_input_account_hit), ShadowToast.getTextOfLatestToast());
        type(login, R.id.account, "61234567");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(app.getString(R.string.app_edit_input_password), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.phone_prefix).performClick();
        Intent toPicker = next(login);
        CountryCodeActivity picker = open(toPicker);
        // The position is found by looking up +852 in country_code_values, so it does not depend
        // on where that entry sits in the list.
        int hk = Arrays.asList(app.getResources().getStringArray(R.array.country_code_values)).indexOf("+852");
        ((ListView) picker.findViewById(R.id.country_list)).performItemClick(null, hk, hk);
        // The picker's result is handed back by hand because the two activities are built
        // separately.
        shadowOf(login).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+852", text(login, R.id.phone_prefix));

        type(login, R.id.password, "wrong852");
        login.findViewById(R.id.loginButton).performClick();
        Dialog refused = dialogWith(R.id.message);
        assertEquals("账号或密码错误", message(refused));
        refused.findViewById(R.id.confirm).performClick();
        assertFalse(UserModel.INSTANCE.isLogin());
        // A refused login leaves the engine's account as an empty string and keeps the screen
        // open.
        assertEquals("", Task.engine().getAccount());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret852");
        login.findViewById(R.id.loginButton).performClick();
        // The token becomes non-empty before the success dialog is read.
        waitFor("logged in as 85261234567", () -> !Task.engine().getUserToken().isEmpty());
        assertEquals("登录成功", message(dialogWith(R.id.message)));
    }

    @Test
    public void wrongCodeFailsAndTheCountdownEndsInAResend() throws Exception {
        // logIn creates the account and exitLogin logs it out, so the code screen works with an
        // existing number.
        logIn("13800000006");
        UserModel.INSTANCE.exitLogin();
        GetVerificationCodeActivity codeScreen = open(new Intent(app, GetVerificationCodeActivity.class)
                .putExtra("phone_number", "+8613800000006"));
        waitFor("code sent", () -> server.lastCode("13800000006") != null);
        String first = server.lastCode("13800000006");
        // The first digit is swapped between 1 and 2 so the typed code differs in exactly one
        // place: 123456 becomes 223456, and 456789 becomes 156789.
        typeCode(codeScreen, first.charAt(0) == '1' ? "2" + first.substring(1) : "1" + first.substring(1));
        Dialog refused = dialogWith(R.id.message);
        assertEquals("验证码错误或已过期", message(refused));
        refused.findViewById(R.id.confirm).performClick();
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(codeScreen.isFinishing() || UserModel.INSTANCE.isLogin());

        TextView resend = codeScreen.findViewById(R.id.verification_time);
        // The countdown starts when the screen opens, so resend is disabled from the start.
        assertFalse(resend.isEnabled());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // After 30 of the 60 seconds the text shows 30 left. After another 30 it turns back into
        // the resend label and is enabled again.
        assertEquals("30" + app.getString(R.string.verification_time), resend.getText().toString());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.app_rest_getverification_code), resend.getText().toString());
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertFalse(resend.isEnabled());
        // A resend restarts the count at 60.
        assertEquals("60" + app.getString(R.string.verification_time), resend.getText().toString());
        // The resend gets a new code that differs from the first one.
        waitFor("code sent again", () -> !first.equals(server.lastCode("13800000006")));
    }
}
