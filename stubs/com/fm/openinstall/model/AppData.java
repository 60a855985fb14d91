// Stand-in for the OpenInstall SDK's AppData: only the members this app calls.
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    /** The channel the install came through. */
    public String getChannel() {
        return channel;
    }

    /** The data bound to the install link, as JSON. */
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AppData{channel='" + channel + "', data='" + data + "'}";
    }
}
