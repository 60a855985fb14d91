/*
 * Wraps one private SharedPreferences file named "vpn_sp" that holds the session token, base URL,
 * account, user detail and VPN info as plain strings. init must run first. Before it, setters do
 * nothing, getters return "", and clear fails because it has no null check. Each setter commits
 * synchronously, and clear wipes every stored key at once.
 */
package com.weldeno.flygonetwork.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

public class Engine {

    /**
     * These strings are the stored key names. Renaming one leaves values already saved under the
     * old key unread. VPN_INFO lacks the SP_ prefix the others share.
     */
    public final static String USER_TOKEN = "SP_USER_TOKEN";
    public final static String BASEURL = "SP_BASEURL";
    public final static String USER_DETAIL = "SP_USER_DETAIL";
    public final static String ACCOUNT = "SP_ACCOUNT";
    public final static String VPN_INFO = "VPN_INFO";

    public Typeface fromAsset;
    /**
     * This is the last Context passed to init, and getContext returns null before init.
     */
    Context mContext;

    SharedPreferences mSharedPreferences;
    String name = "vpn_sp";

    /**
     * The Context is replaced on every call, but the preferences handle is opened only on the
     * first call, so later contexts reuse it.
     */
    public void init(Context context) {
        mContext = context;
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return mContext;
    }

    public void setUserToken(String userToken) {
        if (mSharedPreferences != null) {
            // commit writes to disk synchronously and blocks the calling thread until the write
            // finishes. Every setter here does the same.
            mSharedPreferences.edit().putString(USER_TOKEN, userToken).commit();
        }
    }

    /**
     * "" is returned both when the key was never set and when init has not run, so callers cannot
     * tell these apart.
     */
    public String getUserToken() {
        if (mSharedPreferences != null)
            return mSharedPreferences.getString(USER_TOKEN, "");
        return "";
    }

    public String getBaseUrls() {
        if (mSharedPreferences != null)
            return mSharedPreferences.getString(BASEURL, "");
        return "";
    }

    public void setBaseUrls(String baseUrl) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(BASEURL, baseUrl).commit();
        }
    }


    public void setAccount(String account) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(ACCOUNT, account).commit();
        }
    }

    public String getAccount() {
        if (mSharedPreferences != null)
            return mSharedPreferences.getString(ACCOUNT, "");
        return "";
    }

    /**
     * This removes every key in the file, including the base URL, not just the user's data.
     */
    public void clear() {
        mSharedPreferences.edit().clear().commit();
    }

    public void setUserInfo(String userInfo) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(USER_DETAIL, userInfo).commit();
        }
    }


    public String getUserInfo() {
        if (mSharedPreferences != null)
            return mSharedPreferences.getString(USER_DETAIL, "");
        return "";
    }



    public void setVpnInfo(String vpninfo) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(VPN_INFO, vpninfo).commit();
        }
    }


    public String getVpnInfo() {
        if (mSharedPreferences != null)
            return mSharedPreferences.getString(VPN_INFO, "");
        return "";
    }


}
