// Stand-in for the OpenInstall SDK's AppInstallAdapter: only the member this app overrides.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
