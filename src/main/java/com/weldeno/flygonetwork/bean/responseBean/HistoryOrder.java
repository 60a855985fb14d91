/*
 * Joins one bill record with the package bought in it, each as a nested static class with getters
 * only. The bill fields are all Strings, status and createdTime included, so any formatting or
 * comparison happens in the code that reads them.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// One bill of bills/user-id with its package
public class HistoryOrder {
    private BillingDTOBean billingDTO;
    private PricePackageDTOBean pricePackageDTO;

    public BillingDTOBean getBillingDTO() {
        return billingDTO;
    }

    public PricePackageDTOBean getPricePackageDTO() {
        return pricePackageDTO;
    }

    public static class BillingDTOBean {
        private String tradeNo;
        private String status;
        private String createdTime;
        private String payChannel;
        /**
         * A String here, while the package prices below are floats; turning it into a number is
         * left to the reader.
         */
        private String totalPrices;

        public String getTradeNo() {
            return tradeNo;
        }

        public String getStatus() {
            return status;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public String getTotalPrices() {
            return totalPrices;
        }
    }

    public static class PricePackageDTOBean {
        private String name;
        private float discountPrice;
        private float discountUSDPrice;

        public String getName() {
            return name;
        }

        public float getDiscountPrice() {
            return discountPrice;
        }

        public float getDiscountUSDPrice() {
            return discountUSDPrice;
        }
    }
}
