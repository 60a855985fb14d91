// Stand-in for the OpenInstall SDK's AppWakeUpAdapter: only the member this app overrides.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
