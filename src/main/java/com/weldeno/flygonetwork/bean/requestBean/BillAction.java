/*
 * Carries the fields of one order request, filled through setters only; there is no getter, so
 * nothing here reads them back.
 */
package com.weldeno.flygonetwork.bean.requestBean;

// Body of bill/new-pay
public class BillAction {
    private String payChannel;
    private int pricePackageId;
    private int pricePackageNum;
    private String regionConfigId;
    private int totalPrices;
    private String type;
    /**
     * Stays null when setCouponId is not called, as each String field here does; the int fields
     * stay 0 in the same way.
     */
    private String couponId;

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPricePackageId(int pricePackageId) {
        this.pricePackageId = pricePackageId;
    }

    public void setPricePackageNum(int pricePackageNum) {
        this.pricePackageNum = pricePackageNum;
    }

    public void setRegionConfigId(String regionConfigId) {
        this.regionConfigId = regionConfigId;
    }

    public void setTotalPrices(int totalPrices) {
        this.totalPrices = totalPrices;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
