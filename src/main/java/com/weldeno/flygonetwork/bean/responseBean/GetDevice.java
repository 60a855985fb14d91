/*
 * A read-only pair of a device's id and name, the same two fields that AddDeviceAction sends.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// One bound device of client-device/user-id
public class GetDevice {
    private String deviceId;
    private String deviceName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
