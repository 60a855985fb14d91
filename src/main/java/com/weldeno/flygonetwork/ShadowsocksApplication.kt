package com.weldeno.flygonetwork

import android.app.Application
import android.util.Log
import com.weldeno.flygonetwork.database.DBHelper
import com.weldeno.flygonetwork.database.ProfileManager
import com.weldeno.flygonetwork.database.SSRSubManager
import com.weldeno.flygonetwork.utils.Task
import ssr.Tunnel

class ShadowsocksApplication : Application() {

    companion object {
        private const val TAG = "ShadowsocksApplication"

        lateinit var app: ShadowsocksApplication
    }

    private val dbHelper by lazy { DBHelper(this) }
    val profileManager by lazy { ProfileManager(dbHelper) }
    val ssrSubManager by lazy { SSRSubManager(dbHelper) }

    override fun onCreate() {
        super.onCreate()
        app = this
        Task.engine().init(this)
    }

    /**
     * Records a throwable that was caught and handled, in the log.
     */
    fun track(t: Throwable) {
        Log.e(TAG, "tracked", t)
    }

    /**
     * Runs once the user has agreed to the privacy terms: creates the local store and its default
     * subscription.
     */
    fun initVariable() {
        if (ssrSubManager.getFirstSSRSub() == null) {
            ssrSubManager.createDefault()
        }
    }

    /**
     * Points the engine that holds the stored login and settings at the application again, before
     * a screen reads from it.
     */
    fun refreshContainerHolder() {
        Task.engine().init(this)
    }

    /**
     * Cleans up after the VPN service died: stops any tunnel it left running.
     */
    fun crashRecovery() {
        Tunnel.stopAll()
    }
}
