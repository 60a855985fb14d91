/*
 * Holds the phone number, the verification code and the new password of one reset request, set
 * through setters and never read here.
 */
package com.weldeno.flygonetwork.bean.requestBean;

// Body of user/reset
public class ForgetPasswordAction {
    private String telNumber;
    private String verifyCode;
    private String newPassword;

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
