// Stand-in for the OpenInstall SDK (install attribution): no attribution service here, so there is no data.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    /** The data bound to the link the app was installed from (JSON); none here. Only tests set it. */
    public static volatile String installData = "";

    public static void init(Context context) {
    }

    /** Only an app opened from an attribution link is woken with data, which never happens here. */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
    }

    /** Answers at once with an install that came through no channel and carries installData. */
    public static void getInstall(AppInstallAdapter adapter) {
        adapter.onInstall(new AppData("", installData));
    }

    public static void reportRegister() {
    }
}
