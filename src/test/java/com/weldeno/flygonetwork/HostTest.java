package com.weldeno.flygonetwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.UserBean;
import com.weldeno.flygonetwork.inter.HttpCallBack;
import com.weldeno.flygonetwork.net.NetUtil;
import com.weldeno.flygonetwork.utils.Commont;
import com.weldeno.flygonetwork.utils.Task;
import com.weldeno.flygonetwork.utils.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import bss.BssServer;

/**
 * The host's part for the app's own code: the backend stand-in on this machine (the app always calls port 443, so
 * runs at once on one machine each take their own loopback address, BSS_HOST), the VPN service's binder for
 * bindService, and a main looper to wait on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected static final String HOST = System.getenv().getOrDefault("BSS_HOST", "127.0.0.1");
    protected BssServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BssServer(HOST, 443).start();
        Arrays.fill(Commont.BASEURLS, "http://" + HOST);
        Commont.initUrl(Commont.BASEURLS[0]);
        PayTask.paid = false;
        UserModel.INSTANCE.exitLogin(); // the one Engine outlives each test's application
        Intent bind = new Intent(app, ShadowsocksVpnService.class);
        ShadowsocksVpnService service = Robolectric.setupService(ShadowsocksVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ShadowsocksVpnService.class), service.onBind(bind));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The text a screen shows in view id. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Signs the number up (or in) by a code, and keeps the login as the code screen does. */
    protected UserBean logIn(String phone) {
        call(cb -> NetUtil.getVerfiyCode(phone, 0, cb));
        BaseResponse<UserBean> login = call(cb -> NetUtil.login("", phone, "", server.lastCode(phone), cb));
        UserBean user = login.getData();
        Task.engine().setUserToken(user.getToken());
        Task.engine().setAccount(phone);
        UserModel.INSTANCE.saveUserModel(user);
        return user;
    }

    /** The texts of the shown TextViews under root, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Sends a request through the app's net layer and waits for its answer. */
    protected static <T> T call(Consumer<HttpCallBack<T>> request) {
        AtomicReference<T> answer = new AtomicReference<>();
        request.accept(new Answer<>(answer));
        waitFor("answer", () -> answer.get() != null);
        return answer.get();
    }

    /** Keeps the answer, or fails with the error. */
    protected static class Answer<T> implements HttpCallBack<T> {
        private final AtomicReference<T> to;

        public Answer(AtomicReference<T> to) {
            this.to = to;
        }

        @Override
        public void onResponse(T response) {
            to.set(response);
        }

        @Override
        public void onFailure(int code, String message) {
            throw new AssertionError(code + " " + message);
        }
    }
}
