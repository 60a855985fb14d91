/*
 * Runs the VPN for stored profiles and reports its state to bound clients. Clients get the
 * IShadowsocksService binder, register callbacks and call use. use makes startRunner load a
 * Profile, open an interface and start a Tunnel on its descriptor, or makes stopRunner close them.
 * Every step goes through changeState, which stores the state and broadcasts it with the profile's
 * user_name.
 */
package com.weldeno.flygonetwork

import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.bige0.shadowsocksr.aidl.IShadowsocksService
import com.bige0.shadowsocksr.aidl.IShadowsocksServiceCallback
import com.weldeno.flygonetwork.database.Profile
import ssr.Tunnel
import java.net.InetAddress

/**
 * The VPN service. use(id) connects with a stored Profile and use(-1) disconnects; every change of
 * state is reported to each registered callback.
 */
class ShadowsocksVpnService : VpnService() {

    companion object {
        private const val TAG = "ShadowsocksVpnService"

        /**
         * A connect reports CONNECTING, then CONNECTED or STOPPED; a disconnect reports STOPPING,
         * then STOPPED.
         */
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val STOPPING = 3
        const val STOPPED = 4

        private const val VPN_MTU = 1500
        private const val VPN_ADDRESS = "172.19.0.1"
        private const val VPN_PREFIX = 30
    }

    /**
     * Volatile because getState reads it from binder threads without the lock that changeState
     * holds.
     */
    @Volatile
    var state = STOPPED
        private set

    /** The tunnel started for the current connection, null while stopped. */
    var tunnel: Tunnel? = null
        private set

    private var profile: Profile? = null
    private var conn: ParcelFileDescriptor? = null
    private val callbacks = RemoteCallbackList<IShadowsocksServiceCallback>()

    private val binder = object : IShadowsocksService.Stub() {
        override fun getState(): Int = this@ShadowsocksVpnService.state

        override fun registerCallback(cb: IShadowsocksServiceCallback?) {
            if (cb != null) {
                callbacks.register(cb)
            }
        }

        override fun unregisterCallback(cb: IShadowsocksServiceCallback?) {
            if (cb != null) {
                callbacks.unregister(cb)
            }
        }

        override fun use(profileId: Int) {
            // This is the same lock that onRevoke and onDestroy take, so starting, stopping and
            // destroying never interleave.
            synchronized(this@ShadowsocksVpnService) {
                // Any negative id disconnects; 0 and above is looked up as a profile id.
                if (profileId < 0) {
                    stopRunner()
                } else {
                    startRunner(profileId)
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with this action to reach the VPN itself; the app binds for the interface.
        if (intent != null && SERVICE_INTERFACE == intent.action) {
            return super.onBind(intent)
        }
        return binder
    }

    override fun onRevoke() {
        synchronized(this) {
            stopRunner()
        }
    }

    override fun onDestroy() {
        synchronized(this) {
            closeTunnel()
        }
        callbacks.kill()
        super.onDestroy()
    }

    private fun startRunner(profileId: Int) {
        // Closing first lets use switch from one profile to another without a stop in between.
        closeTunnel()
        val profile = ShadowsocksApplication.app.profileManager.getProfile(profileId)
        // Set before the first changeState so callbacks get this profile's user_name, or null for
        // an unknown id.
        this.profile = profile
        changeState(CONNECTING)
        if (profile == null) {
            changeState(STOPPED, "No profile with id $profileId")
            return
        }
        // Example: a profile with a host and password but remotePort 0 ends here as STOPPED,
        // before any interface is opened.
        if (TextUtils.isEmpty(profile.host) || profile.remotePort == 0 || TextUtils.isEmpty(profile.password)) {
            changeState(STOPPED, "The profile has no host, port or password")
            return
        }
        try {
            conn = establish(profile)
            val tunnel = Tunnel(
                profile.host, profile.remotePort, profile.password, profile.method,
                profile.obfs, profile.obfs_param, profile.protocol, profile.protocol_param,
                conn?.fd ?: -1
            )
            tunnel.start()
            this.tunnel = tunnel
        } catch (e: Exception) {
            Log.e(TAG, "startRunner", e)
            // Closes whatever part was opened, interface or tunnel, and reports the exception's
            // message with STOPPED.
            closeTunnel()
            changeState(STOPPED, e.message)
            return
        }
        // Keeps the service running while connected, after the screens have unbound.
        startService(Intent(this, ShadowsocksVpnService::class.java))
        changeState(CONNECTED)
    }

    private fun stopRunner() {
        changeState(STOPPING)
        closeTunnel()
        changeState(STOPPED)
        // Ends the started state; while a client is still bound, Android keeps the service alive
        // until it unbinds.
        stopSelf()
    }

    /**
     * Sets up the VPN interface for all traffic. The host may give no interface (establish returns
     * null), and the tunnel then runs without one.
     */
    private fun establish(profile: Profile): ParcelFileDescriptor? {
        val builder = Builder()
            .setSession(profile.host ?: "")
            .setMtu(VPN_MTU)
            .addAddress(InetAddress.getByName(VPN_ADDRESS), VPN_PREFIX)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
        val fd = builder.establish()
        if (fd == null) {
            Log.w(TAG, "establish gave no interface")
        }
        return fd
    }

    private fun closeTunnel() {
        tunnel?.stop()
        tunnel = null
        try {
            conn?.close()
        } catch (e: Exception) {
            Log.e(TAG, "close", e)
        }
        conn = null
    }

    private fun changeState(s: Int, msg: String? = null) {
        // RemoteCallbackList allows one broadcast at a time, so this lock also keeps the stored
        // state and each broadcast in step.
        synchronized(callbacks) {
            state = s
            val n = callbacks.beginBroadcast()
            for (i in 0 until n) {
                try {
                    callbacks.getBroadcastItem(i).stateChanged(s, profile?.user_name, msg)
                } catch (e: RemoteException) {
                    Log.e(TAG, "stateChanged", e)
                }
            }
            callbacks.finishBroadcast()
        }
    }
}
