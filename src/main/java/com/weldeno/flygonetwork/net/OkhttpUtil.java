/*
 * Sends JSON HTTP requests asynchronously and hands each result to an HttpCallBack on the main
 * thread. get and delet put a Bundle into the query string, while post and put serialise a body
 * object with Gson. All four pass through send, which adds the token and device headers, enqueues
 * the call on the shared client, and turns the answer into either a parsed object or a failure
 * with a status code. The client and the device id are static state shared by every request.
 */
package com.weldeno.flygonetwork.net;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldeno.flygonetwork.inter.HttpCallBack;
import com.weldeno.flygonetwork.utils.Task;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtil {

    /**
     * Filled by deviceId() on the first request and reused afterwards; any value already set here
     * is sent as it is.
     */
    public static String deviceID;
    public static String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * setTimeOut replaces the whole client; calls already enqueued keep the client they were made
     * with.
     */
    private static OkHttpClient client = buildClient(30);

    private static OkHttpClient buildClient(int seconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Affects only requests sent after this call; connect, read and write timeouts all get the
     * same limit.
     */
    public static void setTimeOut(int seconds) {
        client = buildClient(seconds);
    }

    /**
     * When clazz is non-null it is used for parsing; otherwise type is used, which allows generic
     * types such as lists.
     */
    public static <T> void get(String url, Bundle bundle, HttpCallBack<T> callBack, Class<?> clazz, Type type) {
        send(new Request.Builder().url(withQuery(url, bundle)).get(), callBack, clazz, type);
    }

    public static <T> void post(String url, Object body, HttpCallBack<T> callBack, Class<?> clazz, Type type) {
        send(new Request.Builder().url(url).post(RequestBody.create(gson.toJson(body), JSON)), callBack, clazz, type);
    }

    public static <T> void put(String url, Object body, HttpCallBack<T> callBack, Class<?> clazz, Type type) {
        send(new Request.Builder().url(url).put(RequestBody.create(gson.toJson(body), JSON)), callBack, clazz, type);
    }

    public static <T> void delet(String url, Bundle bundle, HttpCallBack<T> callBack, Class<?> clazz, Type type) {
        send(new Request.Builder().url(withQuery(url, bundle)).delete(), callBack, clazz, type);
    }

    /**
     * Each bundle value becomes text through String.valueOf. HttpUrl.get throws on a malformed url
     * before any request is made.
     */
    private static HttpUrl withQuery(String url, Bundle bundle) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                builder.addQueryParameter(key, String.valueOf(bundle.get(key)));
            }
        }
        return builder.build();
    }

    // The id of this install: Android's ANDROID_ID, or a name-based UUID of the build when that is not there
    private static String deviceId() {
        if (TextUtils.isEmpty(deviceID)) {
            Context context = Task.engine().getContext();
            if (context != null) {
                deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(deviceID)) {
                // Name-based, so the same build fingerprint and device name always give the same
                // id.
                deviceID = UUID.nameUUIDFromBytes((Build.FINGERPRINT + deviceName).getBytes()).toString();
            }
        }
        return deviceID;
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(Request.Builder builder, final HttpCallBack<T> callBack, final Class<?> clazz, final Type type) {
        // The stored token already carries its "Bearer " prefix.
        String token = Task.engine().getUserToken();
        // Without a token, the request goes out with no Authorization header.
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", token);
        }
        builder.header("deviceId", deviceId()).header("deviceName", deviceName);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and cancellations report -1 in place of an HTTP status.
                mainHandler.post(() -> callBack.onFailure(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full here, on OkHttp's thread, because it can no longer
                    // be read once the response is closed in finally.
                    String body = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        String message = response.message();
                        try {
                            // For a non-2xx JSON answer such as {"message":"expired"}, the message
                            // becomes expired. A missing or null message, or a body that is not
                            // JSON, keeps the HTTP reason.
                            JsonObject json = gson.fromJson(body, JsonObject.class);
                            if (json != null && json.has("message") && !json.get("message").isJsonNull()) {
                                message = json.get("message").getAsString();
                            }
                        } catch (RuntimeException ignored) {
                            // not a JSON answer: the HTTP reason stays the message
                        }
                        final String failMessage = message;
                        mainHandler.post(() -> callBack.onFailure(response.code(), failMessage));
                        return;
                    }
                    // Gson returns null for an empty body, so an empty 2xx answer reaches
                    // onResponse as null. A malformed body throws a RuntimeException, which is
                    // reported as -1.
                    final T parsed = clazz != null ? (T) gson.fromJson(body, clazz) : (T) gson.fromJson(body, type);
                    mainHandler.post(() -> callBack.onResponse(parsed));
                } catch (IOException | RuntimeException e) {
                    mainHandler.post(() -> callBack.onFailure(-1, e.getMessage()));
                } finally {
                    // Runs on every path, including the early return for non-2xx answers.
                    response.close();
                }
            }
        });
    }
}
