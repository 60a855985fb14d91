/*
 * Read-only holder with no setters: the two counts are ints and profitNum is a float, all filled
 * from outside these methods.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// data of referral-settle-accounts/user-id: the referral figures
public class AgentPrice {
    private String type;
    private int usedReferralTime;
    private int unusedReferralTime;
    private float profitNum;

    public String getType() {
        return type;
    }

    public int getUsedReferralTime() {
        return usedReferralTime;
    }

    public int getUnusedReferralTime() {
        return unusedReferralTime;
    }

    public float getProfitNum() {
        return profitNum;
    }
}
