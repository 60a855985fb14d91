package com.weldeno.flygonetwork.inter;

/**
 * Answer of one OkhttpUtil request, delivered on the main thread.
 */
public interface HttpCallBack<T> {
    // 2xx answer, parsed into the type the request named
    void onResponse(T response);

    // non-2xx answer (code is the HTTP status) or a call that failed (code -1)
    void onFailure(int code, String message);
}
