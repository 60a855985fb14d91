/*
 * Keeps one binding from a context to ShadowsocksVpnService and hands a state callback to it.
 * attachService stores the callback and binds. When the system connects, the binder is watched for
 * death, wrapped as IShadowsocksService and given the callback, all before subclasses hear
 * onServiceConnected. The callbackRegistered flag limits registration to one per connection, and
 * detachService unregisters, unlinks, clears and unbinds.
 */
package com.weldeno.flygonetwork

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.bige0.shadowsocksr.aidl.IShadowsocksService
import com.bige0.shadowsocksr.aidl.IShadowsocksServiceCallback

/**
 * Binds to ShadowsocksVpnService and holds its interface. The callback given to attachService is
 * registered with the service whenever it is connected, until unregisterCallback or detachService.
 */
abstract class ServiceBoundContext(base: Context) : ContextWrapper(base), IBinder.DeathRecipient {

    private val TAG = "ServiceBoundContext"

    private var bgService: IShadowsocksService? = null
    private var binder: IBinder? = null
    private var callback: IShadowsocksServiceCallback? = null
    /**
     * True only after registerCallback succeeded on the current service. This stops a second
     * registration and lets unregisterCallback skip a service that never got the callback.
     */
    private var callbackRegistered = false
    private var connection: ServiceConnection? = null

    fun getBgService(): IShadowsocksService? = bgService

    open fun onServiceConnected() {}

    open fun onServiceDisconnected() {}

    override fun binderDied() {}

    /**
     * Without an argument, binds again with the callback given last time.
     */
    fun attachService(callback: IShadowsocksServiceCallback? = this.callback) {
        this.callback = callback
        // A stored connection means the bind was already made, so a repeated call only replaces
        // the stored callback.
        if (connection != null) {
            return
        }
        val conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service == null) {
                    return
                }
                binder = service
                try {
                    service.linkToDeath(this@ServiceBoundContext, 0)
                } catch (e: RemoteException) {
                    Log.e(TAG, "linkToDeath", e)
                }
                bgService = IShadowsocksService.Stub.asInterface(service)
                registerCallback()
                this@ServiceBoundContext.onServiceConnected()
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // The service's process is gone along with its registrations; clearing the flag
                // lets registerCallback run again when the system reconnects.
                callbackRegistered = false
                bgService = null
                binder = null
                this@ServiceBoundContext.onServiceDisconnected()
            }
        }
        connection = conn
        bindService(Intent(this, ShadowsocksVpnService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    fun registerCallback() {
        val service = bgService
        val cb = callback
        if (service != null && cb != null && !callbackRegistered) {
            try {
                service.registerCallback(cb)
                callbackRegistered = true
            } catch (e: RemoteException) {
                Log.e(TAG, "registerCallback", e)
            }
        }
    }

    fun unregisterCallback() {
        val service = bgService
        val cb = callback
        if (service != null && cb != null && callbackRegistered) {
            try {
                service.unregisterCallback(cb)
            } catch (e: RemoteException) {
                Log.e(TAG, "unregisterCallback", e)
            }
        }
        // Cleared even when the remote call fails, so the next registerCallback tries again.
        callbackRegistered = false
    }

    fun detachService() {
        // Runs while bgService is still set; clearing bgService first would make
        // unregisterCallback skip the remote call.
        unregisterCallback()
        binder?.unlinkToDeath(this, 0)
        binder = null
        bgService = null
        connection?.let {
            try {
                unbindService(it)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "unbindService", e)
            }
        }
        connection = null
    }
}
