package com.weldeno.flygonetwork.bean.responseBean;

// The envelope of every backend answer; code "200" means done
public class BaseResponse<T> {
    private String code;
    private String message;
    private T data;
    private boolean success;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean getSuccess() {
        return success;
    }
}
