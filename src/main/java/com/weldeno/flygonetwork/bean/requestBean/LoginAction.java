/*
 * Holds one login request's fields, each set by its own setter, with no getters. Any setter that
 * is not called leaves its field null.
 */
package com.weldeno.flygonetwork.bean.requestBean;

// Body of user/login
public class LoginAction {
    private String account;
    private String regDeviceType;
    private String loginType;
    /**
     * password and verifyCode have separate setters, so a request can carry one, both or neither.
     */
    private String password;
    private String uplineReferralCode;
    private String verifyCode;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRegDeviceType(String regDeviceType) {
        this.regDeviceType = regDeviceType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUplineReferralCode(String uplineReferralCode) {
        this.uplineReferralCode = uplineReferralCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
