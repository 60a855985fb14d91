/*
 * Has setters only: callers fill deviceId and deviceName, and no code here reads them back.
 */
package com.weldeno.flygonetwork.bean.requestBean;

// Body of client-device/add
public class AddDeviceAction {
    private String deviceId;
    private String deviceName;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
