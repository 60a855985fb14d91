/*
 * Loads each asset typeface once per path and returns the cached instance afterwards, with every
 * lookup serialized on the shared map.
 */
package com.weldeno.flygonetwork.utils

import android.content.Context
import android.graphics.Typeface
import com.weldeno.flygonetwork.ShadowsocksApplication
import java.util.Hashtable

/**
 *  Caches typefaces loaded from assets.
 */

object Typefaces {

    private val cache = Hashtable<String, Typeface>()

    operator fun get(c: Context, assetPath: String): Typeface? {
        synchronized(cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    cache[assetPath] = Typeface.createFromAsset(c.assets, assetPath)
                } catch (e: Exception) {
                    VayLog.e(TAG, "Could not get typeface '" + assetPath + "' because "
                            + e.message)
                    ShadowsocksApplication.app.track(e)
                    // Nothing is stored on failure, so a later call for the same path tries the
                    // load again.
                    return null
                }
            }
            return cache[assetPath]
        }
    }

    private val TAG = "Typefaces"
}
