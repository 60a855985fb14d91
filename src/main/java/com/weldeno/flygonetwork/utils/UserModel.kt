/*
 * Keeps the user's profile and VPN connection details in memory, backed by JSON strings in the
 * engine from Task.engine(). The getters fill memory from stored JSON on first access and
 * otherwise return default objects. The VPN getter also starts a server request when nothing is
 * stored. The save methods update memory and storage together, and exitLogin clears both.
 */
package com.weldeno.flygonetwork.utils

import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.weldeno.flygonetwork.ShadowsocksApplication
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.UserBean
import com.weldeno.flygonetwork.bean.responseBean.VpnConnMessage
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.activity.LoginActivity

/**
 *  Cached user info and VPN connection info, persisted through the engine.
 */
object UserModel {

    val gson: Gson by lazy { Gson() }
    val engine: com.weldeno.flygonetwork.utils.Engine by lazy { Task.engine() }

    private var _userInfo: UserBean? = null
    private var _vpnInfo: VpnConnMessage? = null

    val userInfo: UserBean
        get() {
            if(_userInfo == null) {
                // A null or blank stored string leaves the cache empty, so the next access reads
                // storage again.
                engine.userInfo?.run { if(isNotBlank()) { _userInfo = gson.fromJson(this, UserBean::class.java) } }
            }
            // The default is not cached, so a new empty UserBean is returned on each access until
            // one is saved.
            return _userInfo ?: UserBean()
        }

    fun saveUserModel(userDetailBean: UserBean = userInfo) {
        _userInfo = userDetailBean
        engine.userInfo = gson.toJson(userDetailBean)
    }

    fun exitLogin() {
        _userInfo = null
        _vpnInfo = null
        Task.engine().clear()
    }

    fun saveVpnInfo(vpnConnMessage: VpnConnMessage = vpnInfo){
        _vpnInfo = vpnConnMessage
        engine.vpnInfo = gson.toJson(vpnConnMessage)
    }

    val vpnInfo: VpnConnMessage
        get() {
            if (_vpnInfo == null) {
                engine.vpnInfo?.run { if (isNotBlank()) { _vpnInfo = gson.fromJson(this, VpnConnMessage::class.java) } }
            }

            // Nothing cached: fetch it from the server in the background
            if (_vpnInfo == null){
                // Each access while nothing is stored starts another request, and the result is
                // stored only through the callback's saveVpnInfo.
                requestVpnInfo()
            }
            return _vpnInfo ?: VpnConnMessage()
        }

    private fun requestVpnInfo(){
        if (!isLogin()) return
        NetUtil.getVpnMessage(object :HttpCallBack<BaseResponse<VpnConnMessage>>{
            override fun onResponse(baseResponse: BaseResponse<VpnConnMessage>) {
                // Only the string code "200" is saved; any other code shows the server's message
                // as a toast.
                if (baseResponse.code == "200"){
                    saveVpnInfo(baseResponse.data)
                }else{
                    ToastUtils.show(baseResponse.message)
                }
            }

            override fun onFailure(code: Int, message: String) {
                ToastUtils.show("获取连接信息错误${message}")
            }
        })
    }

    /**
     * Logged in means both the stored token and the account are non-empty; the cached profile is
     * not checked.
     */
    fun isLogin(): Boolean {
        val userToken = Task.engine().userToken
        val account = Task.engine().account
        if(TextUtils.isEmpty(userToken)) return false
        if (TextUtils.isEmpty(account)) return false
        return true
    }

    fun checkLogin(): Boolean {
        return if(isLogin()){
            true
        } else {
            val intent = Intent(ShadowsocksApplication.app, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ShadowsocksApplication.app.startActivity(intent)
            // Clears the cached user, the VPN info and the engine storage after the login screen
            // is started.
            UserModel.exitLogin()
            false
        }
    }
}
