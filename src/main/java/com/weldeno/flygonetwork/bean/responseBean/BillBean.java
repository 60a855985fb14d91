/*
 * Holds a created bill's id plus the pay data for one channel: alipayOrder as a single string and
 * wechatRetMap as a nested object of separate fields. Every field has a getter only.
 */
package com.weldeno.flygonetwork.bean.responseBean;

import com.google.gson.annotations.SerializedName;

// data of bill/new-pay: the bill and what the chosen pay channel needs to pay it
public class BillBean {
    private String billId;
    private String alipayOrder;
    private WechatRetMapBean wechatRetMap;

    public String getBillId() {
        return billId;
    }

    public String getAlipayOrder() {
        return alipayOrder;
    }

    public WechatRetMapBean getWechatRetMap() {
        return wechatRetMap;
    }

    /**
     * Static, so it is built without a BillBean instance; its field names, prepay_id included, are
     * the keys they are read from.
     */
    public static class WechatRetMapBean {
        private String appid;
        private String partnerid;
        private String prepay_id;
        /**
         * The key is package, a Java keyword, so SerializedName maps that key to the field
         * packageX for Gson.
         */
        @SerializedName("package")
        private String packageX;
        private String nonceStr;
        private String timeStamp;
        private String paySign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPaySign() {
            return paySign;
        }
    }
}
