/*
 * Receives connection-state changes from the VPN service through the AIDL callback interface and
 * shows them on HomeFragment's connect button and status label. Each call is posted to the
 * fragment's handler. There, one branch per state sets the button's image and enabled flag, the
 * label's text, colour and selected flag, and the switch through changeSwitch. The state is then
 * stored in fragment.state. Traffic updates are ignored.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.util.Log
import androidx.core.content.ContextCompat
import com.bige0.shadowsocksr.aidl.IShadowsocksServiceCallback
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.ShadowsocksVpnService
import com.weldeno.flygonetwork.utils.GlideUtils
import com.weldeno.flygonetwork.utils.LanguageUtils

class HomeFragmentCallback(private val fragment: HomeFragment) : IShadowsocksServiceCallback.Stub() {
    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        Log.e(fragment.TAG, "state==${state}")
        // Stub callbacks arrive on a binder thread, so every view change is posted to the handler
        // rather than made here.
        fragment
            .handler
            .post {
                when (state) {
                    // The button is disabled while connecting so a second tap is not taken, and
                    // the label keeps the disconnected text until CONNECTED arrives.
                    ShadowsocksVpnService.CONNECTING -> {
                        fragment.connectFab.isEnabled = false
                        fragment.connectFab.setImageResource(R.drawable.home_start)
                        fragment.connectStatu.setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.black))
                        fragment.connectStatu.text = LanguageUtils.getLanguageString(R.string.disconnected_text)
                        fragment.connectStatu.isSelected = false
                    }

                    ShadowsocksVpnService.CONNECTED -> {
                        fragment.connectFab.isEnabled = true
                        // GlideUtils is given a lambda that puts the static connected image on the
                        // button.
                        GlideUtils.loadOneTimeGif(R.drawable.gif_connect_success, fragment.connectFab) {
                            fragment.connectFab.setImageResource(R.drawable.home_connect)
                        }
                        fragment.connectStatu.text = LanguageUtils.getLanguageString(R.string.connected_text)
                        fragment.connectStatu.setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.color_4270FE))
                        fragment.connectStatu.isSelected = true
                        fragment.changeSwitch(true)
                    }

                    ShadowsocksVpnService.STOPPING -> fragment.connectFab.isEnabled = false

                    ShadowsocksVpnService.STOPPED -> {
                        // The stopped look appears no sooner than 1500 ms after fragment.stopTime.
                        // If the stop happened 400 ms ago, the delay is 1100 ms. If it happened
                        // 2000 ms ago, coerceAtLeast raises -500 to 0 and the views update at
                        // once.
                        val deltaTime = System.currentTimeMillis() - fragment.stopTime
                        fragment.connectFab.postDelayed({
                            fragment.connectFab.setImageResource(R.drawable.home_start)
                            fragment.connectFab.isEnabled = true
                            fragment.changeSwitch(false)
                            fragment.connectStatu.setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.black))
                            fragment.connectStatu.text = LanguageUtils.getLanguageString(R.string.disconnected_text)
                            fragment.connectStatu.isSelected = false
                        }, (1500 - deltaTime).coerceAtLeast(0))
                    }

                    else -> {
                        // Any unlisted state value resets every view to idle and also clears
                        // serviceStarted.
                        fragment.serviceStarted = false
                        fragment.connectFab.setImageResource(R.drawable.home_start)
                        fragment.connectFab.isEnabled = true
                        fragment.changeSwitch(false)
                        fragment.connectStatu.setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.black))
                        fragment.connectStatu.text = LanguageUtils.getLanguageString(R.string.disconnected_text)
                        fragment.connectStatu.isSelected = false
                    }
                }
                // Set for every state, including STOPPED, whose view changes may still be waiting
                // in postDelayed.
                fragment.state = state
            }
    }

    override fun trafficUpdated(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) = Unit
}
