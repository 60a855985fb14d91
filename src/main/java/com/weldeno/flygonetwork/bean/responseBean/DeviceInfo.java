package com.weldeno.flygonetwork.bean.responseBean;

// Answer of a node's device/info; nothing of it is read
public class DeviceInfo {
}
