/*
 * Both fields are read-only Strings; the minimumVersion text is not parsed or compared here.
 */
package com.weldeno.flygonetwork.bean.responseBean;

// data of version/version-upgrade/android
public class UpDataApp {
    private String minimumVersion;
    private String upgradeUrl;

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
