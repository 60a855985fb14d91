/*
 * Walks the forgotten-password flow from number entry through the code screen to the reset screen,
 * and the change-password screen of a logged-in user. After each flow, a direct backend login
 * confirms whether the password really changed. The helpers open, type, next and dialogWith come
 * from UserScreens, and server, logIn, call and waitFor from the base test. The login state in
 * UserModel.INSTANCE and the token in Task.engine() are shared by every screen, so the tests log
 * out or swap the token before the step that needs it.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.UserBean;
import com.weldeno.flygonetwork.net.NetUtil;
import com.weldeno.flygonetwork.utils.Task;
import com.weldeno.flygonetwork.utils.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Jobs 6 and 7: a forgotten password reset by code, and a password changed from the account.
public class PasswordTest extends UserScreens {

    /**
     * The button's look is the only sign of its state here: one colour resource before a valid
     * password, the other after. Any background that is not a GradientDrawable makes the cast
     * throw.
     */
    static int colour(View button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    /** Whether the backend takes this account and password. */
    static boolean takes(String account, String password) {
        // call hands back the response passed to the callback, so the result is the backend's
        // answer and not the app's stored login. The empty strings fill the login call's other
        // arguments.
        BaseResponse<UserBean> login = call(cb -> NetUtil.login("", account, password, "", cb));
        return login.getSuccess();
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        // logIn creates the account by code, and logging out afterwards lets the reset run as a
        // logged-out user would.
        logIn("13800000007");
        UserModel.INSTANCE.exitLogin();

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.phone_number, "13800000007");
        // With a number typed, the tap starts the code screen; next fails the test if no screen
        // was started.
        forget.findViewById(R.id.getVerfiyCode).performClick();
        Intent toCode = next(forget);
        assertTrue(toCode.getBooleanExtra("isForgetPassword", false));

        GetVerificationCodeActivity codeScreen = open(toCode);
        assertEquals(app.getString(R.string.app_getverification_code), text(codeScreen, R.id.verification_hint));
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this number before typing it.
        waitFor("code sent", () -> server.lastCode("13800000007") != null);
        LoginTest.typeCode(codeScreen, server.lastCode("13800000007"));

        ResetPasswordActivity reset = open(next(codeScreen));
        View button = reset.findViewById(R.id.loginButton);
        // Before any typing the button shows the first colour; an eight-character password
        // switches it to the second.
        assertEquals(ContextCompat.getColor(app, R.color.color_dae3ff), colour(button));
        type(reset, R.id.password, "newpass8");
        assertEquals(ContextCompat.getColor(app, R.color.color_4270fe), colour(button));
        button.performClick();
        // The success dialog comes only after the backend answers, so dialogWith waits for a
        // showing dialog that holds the hint view.
        Dialog done = dialogWith(R.id.hint);
        assertEquals("密码重置成功", ((TextView) done.findViewById(R.id.hint)).getText().toString());
        done.findViewById(R.id.confirm).performClick();
        // Confirming the dialog leads to the login screen.
        assertEquals(LoginActivity.class.getName(), next(reset).getComponent().getClassName());
        assertTrue(takes("13800000007", "newpass8"));
    }

    @Test
    public void resetRefusesAnEmptyNumberAShortPasswordAndAWrongCode() throws Exception {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // With the number field left empty, the tap starts no screen and only shows the toast
        // asking for a number.
        forget.findViewById(R.id.getVerfiyCode).performClick();
        assertEquals(app.getString(R.string.app_edit_phonenumber), ShadowToast.getTextOfLatestToast());

        logIn("13800000008");
        UserModel.INSTANCE.exitLogin();
        // The reset screen is opened directly with a prefixed number and a code the server never
        // sent, so the backend must refuse it.
        ResetPasswordActivity reset = open(new Intent(app, ResetPasswordActivity.class)
                .putExtra("phone_number", "+8613800000008").putExtra("verifictionCode", "000000"));
        EditText password = reset.findViewById(R.id.password);
        // A valid password followed by a seven-character one checks that the button colour follows
        // the latest text, not only a growing one.
        password.setText("newpass8");
        password.setText("newpas7");
        assertEquals(ContextCompat.getColor(app, R.color.color_dae3ff), colour(reset.findViewById(R.id.loginButton)));
        // The tap still reaches the backend, and the toast awaited next is its refusal of the
        // code.
        reset.findViewById(R.id.loginButton).performClick();
        waitFor("refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // The refused reset leaves the old password in force, so the short one cannot log in.
        assertFalse(takes("13800000008", "newpas7"));
    }

    @Test
    public void changePassword() {
        logIn("13800000009");
        EditPwdActivity edit = open(EditPwdActivity.class);
        // An empty field is caught on the screen itself, with a toast and no request.
        edit.findViewById(R.id.button2).performClick();
        assertEquals(app.getString(R.string.app_edit_input_password), ShadowToast.getTextOfLatestToast());

        // The real token is saved so the refused step can run with a bad one and then be undone.
        String token = Task.engine().getUserToken();
        Task.engine().setUserToken("Bearer gone");
        type(edit, R.id.editTextTextPassword, "refused9");
        edit.findViewById(R.id.button2).performClick();
        waitFor("refused", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change keeps the screen open; only success finishes it.
        assertFalse(edit.isFinishing());
        Task.engine().setUserToken(token);

        // The surrounding spaces are trimmed before sending, since the login below succeeds with
        // the bare password.
        type(edit, R.id.editTextTextPassword, " changed99 ");
        edit.findViewById(R.id.button2).performClick();
        waitFor("changed", edit::isFinishing);
        assertEquals(app.getString(R.string.app_edit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(takes("13800000009", "changed99"));
    }
}
