package com.bige0.shadowsocksr.aidl;

import com.bige0.shadowsocksr.aidl.IShadowsocksServiceCallback;

interface IShadowsocksService {
    int getState();

    oneway void registerCallback(IShadowsocksServiceCallback cb);
    oneway void unregisterCallback(IShadowsocksServiceCallback cb);

    void use(int profileId);
}
