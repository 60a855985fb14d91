/*
 * Runs OkhttpUtil's get, post and put against a BssServer started fresh for each test on a free
 * port, with Task's engine initialized and its token cleared. Replies are parsed either by a Gson
 * Type passed last or by a Class passed fourth, with the other left null. await idles the main
 * looper between checks so that posted callbacks can run.
 */
package com.weldeno.flygonetwork.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.SwichLine;
import com.weldeno.flygonetwork.bean.responseBean.UserBean;
import com.weldeno.flygonetwork.bean.requestBean.LoginAction;
import com.weldeno.flygonetwork.inter.HttpCallBack;
import com.weldeno.flygonetwork.utils.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import bss.BssServer;

// The net layer against the stand-in backend: parsing by Type and by Class, the token sent, HTTP status to onFailure.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkhttpUtilTest {
    private BssServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and port() reads back the one it got.
        server = new BssServer(0).start();
        base = "http://127.0.0.1:" + server.port() + "/ego/vpn-bss/";
        Task.engine().init(RuntimeEnvironment.getApplication());
        // An empty token starts each test logged out, and statusGoesToOnFailure depends on that.
        Task.engine().setUserToken("");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Records one answer; await runs the main looper until it came. */
    static class Answer<T> implements HttpCallBack<T> {
        T response;
        int code;
        String message;
        /**
         * Set by either callback, so await stops on a failure as well as on an answer.
         */
        boolean done;

        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            // Up to 3000 rounds of 10 ms, about 30 seconds, before the assertion fails.
            for (int i = 0; i < 3000 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals("answered", true, done);
            return this;
        }
    }

    /**
     * Asks the backend for a code, logs in with the code the server recorded for that phone, and
     * returns the token from the reply.
     */
    private String login(String phone) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("telNumber", phone);
        Answer<BaseResponse<Object>> sent = new Answer<>();
        OkhttpUtil.get(base + "verify/send", bundle, sent, null, new TypeToken<BaseResponse<Object>>() {}.getType());
        assertEquals("200", sent.await().response.getCode());
        LoginAction action = new LoginAction();
        action.setAccount(phone);
        action.setLoginType("0");
        action.setVerifyCode(server.lastCode(phone));
        Answer<BaseResponse<UserBean>> login = new Answer<>();
        OkhttpUtil.post(base + "user/login", action, login, null, new TypeToken<BaseResponse<UserBean>>() {}.getType());
        return login.await().response.getData().getToken();
    }

    @Test
    public void parsesByTypeAndSendsTheToken() throws Exception {
        // Once the engine holds the token, the next request carries it.
        Task.engine().setUserToken(login("13900000001"));
        Answer<BaseResponse<Integer>> transfer = new Answer<>();
        Bundle bundle = new Bundle();
        bundle.putString("pricePackageId", "3");
        OkhttpUtil.get(base + "bills/upgrade/remain-time-transfer", bundle, transfer, null,
                new TypeToken<BaseResponse<Integer>>() {}.getType());
        assertEquals(Integer.valueOf(0), transfer.await().response.getData());
    }

    @Test
    public void parsesByClass() throws Exception {
        Task.engine().setUserToken(login("13900000002"));
        Answer<SwichLine> answer = new Answer<>();
        // Parsed by Class with a null Type; a reply whose code is not a success still comes to
        // onResponse.
        OkhttpUtil.put(base + "region-configs/switch?newRegionConfigId=101", "", answer, SwichLine.class, null);
        assertEquals("003.004", answer.await().response.getCode());
        assertFalse(answer.response.isSuccess());
    }

    @Test
    public void statusGoesToOnFailure() throws Exception {
        Answer<BaseResponse<Object>> noToken = new Answer<>();
        // With no token the backend answers with an HTTP error status, and that status arrives as
        // onFailure's code.
        OkhttpUtil.get(base + "serve-account-region", null, noToken, null, new TypeToken<BaseResponse<Object>>() {}.getType());
        assertEquals(508, noToken.await().code);
        Answer<BaseResponse<Object>> down = new Answer<>();
        // Nothing answers on port 1, so the connection fails and onFailure gets -1 instead of a
        // status.
        OkhttpUtil.get("http://127.0.0.1:1/ego/vpn-bss/h5-page", null, down, null, new TypeToken<BaseResponse<Object>>() {}.getType());
        assertEquals(-1, down.await().code);
    }
}
