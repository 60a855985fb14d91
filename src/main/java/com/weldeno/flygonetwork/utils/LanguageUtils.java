/*
 * Looks up a string resource by id through the static ShadowsocksApplication.app instance.
 */
package com.weldeno.flygonetwork.utils;

import com.weldeno.flygonetwork.ShadowsocksApplication;

/**
 * 获取语言文字
 */

public class LanguageUtils {

    public static String getLanguageString(int id){
        return ShadowsocksApplication.app.getString(id);
    }
}
