/*
 * Pairs the user's own coupon record (id, used_flag, dueTime) with the package that sets its
 * discount and threshold. Both nested classes are Serializable too, which Java serialization needs
 * for the whole object to pass as an extra.
 */
package com.weldeno.flygonetwork.bean.responseBean;

import java.io.Serializable;

// One coupon of the user (coupons); handed between screens as an intent extra
public class Coupon implements Serializable {
    private CouponDTOBean couponDTO;
    private CouponPackageBean couponPackageBean;

    public CouponDTOBean getCouponDTO() {
        return couponDTO;
    }

    public CouponPackageBean getCouponPackageBean() {
        return couponPackageBean;
    }

    // The order price reaches both the threshold and the discount (the same rules as picking one on CouponActivity)
    public boolean isCanUse(float price) {
        // Compares the plain prices only, not the USD ones. Example: with conditionPrice 50 and
        // discountValue 10, a price of 60 gives true and 40 gives false. With conditionPrice 5 and
        // discountValue 10, a price of 8 is refused because the discount exceeds it. Throws
        // NullPointerException when couponPackageBean is null.
        return price >= couponPackageBean.conditionPrice && price >= couponPackageBean.discountValue;
    }

    public static class CouponDTOBean implements Serializable {
        private String id;
        private String used_flag;
        private String dueTime;

        public String getId() {
            return id;
        }

        public String getUsed_flag() {
            return used_flag;
        }

        public String getDueTime() {
            return dueTime;
        }
    }

    public static class CouponPackageBean implements Serializable {
        private String type;
        private String description;
        private float discountValue;
        private float discountUSDValue;
        private float conditionPrice;
        private float conditionUSDPrice;

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public float getDiscountValue() {
            return discountValue;
        }

        public float getDiscountUSDValue() {
            return discountUSDValue;
        }

        public float getConditionPrice() {
            return conditionPrice;
        }

        public float getConditionUSDPrice() {
            return conditionUSDPrice;
        }
    }
}
