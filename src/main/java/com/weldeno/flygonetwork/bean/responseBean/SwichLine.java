/*
 * Keeps only code, message and success, all read-only and with no data field, so only the outcome
 * of a switch is kept.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// Answer of region-configs/switch
public class SwichLine {
    private String code;
    private String message;
    private boolean success;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
