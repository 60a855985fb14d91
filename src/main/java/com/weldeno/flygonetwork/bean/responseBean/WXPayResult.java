package com.weldeno.flygonetwork.bean.responseBean;

// data of bill/payment; nothing of it is read
public class WXPayResult {
}
