/*
 * Drives the home screen of a VPN client. It binds to the background VPN service, asks the server
 * for the user's plan and node account, stores that account as a local Profile, and starts or
 * stops the tunnel from one connect button. getVpnState calls isDeadLine, whose callback fills the
 * new* fields, deadline, tokeIsValid and serveConfigDTO, then runs a follow-up that either stops
 * the tunnel and deletes the user's profiles or creates or updates the profile through
 * upDataProfile. A tap goes through addDeviceId, prepareStartService, onActivityResult and
 * serviceLoad, which passes the stored profile's id to the bound service, while serviceStop passes
 * -1. updateState and changeSwitch keep serviceStarted and the button in step with the state
 * reported through mServiceBoundContext, which onAttach must create before any other method uses
 * it.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.VpnService
import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.aliya.permission.IPermissionDialog
import com.aliya.permission.PermissionCallback
import com.aliya.permission.PermissionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.ServiceBoundContext
import com.weldeno.flygonetwork.ShadowsocksApplication
import com.weldeno.flygonetwork.ShadowsocksVpnService
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.Rolling
import com.weldeno.flygonetwork.bean.responseBean.UpDataApp
import com.weldeno.flygonetwork.bean.responseBean.VpnConnMessage
import com.weldeno.flygonetwork.database.Profile
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.job.SSRSubUpdateJob
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.activity.ChangeLineActivity
import com.weldeno.flygonetwork.ui.activity.HomeLeftActivity
import com.weldeno.flygonetwork.ui.activity.LoginActivity
import com.weldeno.flygonetwork.ui.activity.MainActivity
import com.weldeno.flygonetwork.ui.activity.ReferrerCodeActivity
import com.weldeno.flygonetwork.utils.DateUtils
import com.weldeno.flygonetwork.utils.GlideUtils
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.NetWorkUtils
import com.weldeno.flygonetwork.utils.StringUtils
import com.weldeno.flygonetwork.utils.Task
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.UserModel
import com.weldeno.flygonetwork.utils.VayLog
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.utils.confirmHandle

import java.text.ParseException

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.HintDialog

/**
 * Follows the fragment lifecycle: onAttach builds mServiceBoundContext, onViewCreated binds the
 * views and posts attachService, onStart and onStop register and unregister the service callback,
 * and onDestroy detaches the service and clears the handler.
 */
class HomeFragment : BaseFragment() {

    companion object {
        /**
         * Request code for the system VPN consent screen. prepareStartService also passes it to a
         * direct onActivityResult call when no consent is needed.
         */
        private const val REQUEST_CONNECT = 1
    }

    private lateinit var mServiceBoundContext: ServiceBoundContext
    /**
     * True while the UI treats the tunnel as running. changeSwitch and updateState set it, and the
     * connect button reads it to choose between starting and stopping.
     */
    internal var serviceStarted = false
    private var packageInfo: PackageInfo? = null
    var packageName: String? = null
    lateinit var connectFab: ImageView
    lateinit var connectStatu: TextView
     /**
      * Bound to the looper of the thread that constructs the fragment. It runs the deferred
      * attachService, the posted consent result and the one-second button re-enable, and onDestroy
      * drops everything still queued on it.
      */
     var handler = Handler(Looper.myLooper()!!)

    var login = false;
    var stopTime: Long = 0
    private lateinit var advText: TextView;

    internal var state = ShadowsocksVpnService.STOPPED
    var TAG = "HomeFragment"
    /**
     * Plan state as this class uses it: 0 blocks connecting and shows the buy dialog, while 1 and
     * 2 both allow connecting. isDeadLine rewrites it on each answer, and it starts at 1, so
     * connecting is allowed before the first check.
     */
    var deadline = 1
    /**
     * The new* fields hold the node account from the latest successful getVpnMessage answer.
     * upDataProfile only uses them when the port is non-zero and the password and host are
     * non-empty.
     */
    var newremotePort = 0
    var newpassword = ""
    var newhostIp = ""
    /**
     * Filled by isLogin from Task.engine() whenever both the token and the account are non-empty.
     * account is the key for every profile lookup here.
     */
    var tokenMsg = ""
    var account = ""
    var deadLineTime = ""
    var currentProfile: Profile = Profile()
    /**
     * The old* fields are a snapshot of the first stored profile for the account. hasProfile
     * writes them, and upDataProfile compares them with the new server data.
     */
    var oldRemotePort = 0
    var oldPassword: String? = null
    var oldhostIp: String? = null
    var oldMethod: String? = null
    var oldObfs: String? = null
    var oldObfsParam: String? = null
    var oldProtocolParam: String? = null
    var oldProtocol: String? = null
    var oldUrlGroup: String? = null
    private val PERMISSIONS_STORAGE =
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES
        )
    lateinit var deadLineDateText: TextView
    private lateinit var country_icon: ImageView
    private lateinit var country_name: TextView
    private lateinit var select_count_bg: View
    private lateinit var homeMarqueeBg: View
    /**
     * Overwritten only by a non-empty outerNodeIp from the server, so an answer without one keeps
     * the previous value.
     */
    var outerNodeIp = ""
    /**
     * Installed version code, read in upDateApp and compared with the server's minimum version.
     */
    private var nativeVversionCode: Int = 0
    private var target: String? = null
    private lateinit var select_count_bg_group: Group
    /**
     * Set once the view exists. The getVpnState call at the end of onViewCreated also requires it.
     */
    var isCreatView = false
    /**
     * Lets the first onResume after view creation skip getVpnState, because onViewCreated either
     * already ran it or the fragment was hidden. Each later onResume requests the state again.
     */
    private var isOnResumeRequest = false
    /**
     * Server protocol settings from the last 200 answer, and possibly null. setServeConfigDTOData
     * copies its non-empty fields onto a profile and needs it to be non-null.
     */
    var serveConfigDTO: VpnConnMessage.ServeConfigDTOBean? = null
    /**
     * Stays false until a "200" reply from getVpnMessage, another failure or a request that cannot
     * be set up, and is set back to false by a 508 failure. While it is false, the connect button
     * sends the user to login instead of connecting.
     */
    var tokeIsValid = false

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the view as created before the getVpnState check at the end of this method.
        isCreatView = true
        Log.e(TAG, "onCreate")
        // Runs the version check first. upDateApp reads the installed version and may show an
        // update dialog.
        upDateApp()

        // Lifts every StrictMode thread check for the current thread, so disk or network calls
        // made on it are not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            val policy =
                StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        view.findViewById<View>(R.id.home_menu).setOnClickListener {
            startActivity(Intent(activity!!, HomeLeftActivity::class.java));
        }
        connectStatu = view.findViewById<TextView>(R.id.connect_statu)
        country_icon = view.findViewById<ImageView>(R.id.country_icon)
        country_name = view.findViewById<TextView>(R.id.country_name)
        select_count_bg = view.findViewById<View>(R.id.select_count_bg)
        homeMarqueeBg = view.findViewById<View>(R.id.home_marquee_bg)
        ViewColorUtils.setShapeStoreBg180(
            select_count_bg,
            ContextCompat.getColor(requireActivity(), R.color.color_F6F8FF),
            ContextCompat.getColor(requireActivity(), R.color.color_4270FE)
        )
        // isLogin also fills tokenMsg and account as a side effect.
        login = isLogin()
        advText = view.findViewById<TextView>(R.id.test)
        select_count_bg_group = view.findViewById<Group>(R.id.select_count_bg_group)
        val home_share = view.findViewById<ImageView>(R.id.home_share)
        connectFab = view.findViewById<ImageView>(R.id.connectFab)
        Log.e(TAG, "deadline1:" + deadline);
        deadLineDateText = view.findViewById<TextView>(R.id.deadline_date)
        ViewColorUtils.setGradientLeftToRight(
            deadLineDateText, intArrayOf(
                ContextCompat.getColor(mActivity, R.color.color_C0CFFF),
                ContextCompat.getColor(mActivity, R.color.white)
            ), ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_2)
        )
        home_share.setOnClickListener {
          startActivity(Intent(activity!!, ReferrerCodeActivity::class.java))
        }
        // Acts as a link only while enabled. setDeadLineDateText enables it for the expired state,
        // and the plan-date branch of isDeadLine disables it.
        deadLineDateText.setOnClickListener {
            if (activity is MainActivity) {
                (activity as MainActivity).switchBuyFragment()
            }
        }
        select_count_bg.setOnClickListener {
            startActivity(Intent(activity!!, ChangeLineActivity::class.java))
        }
        connectFab.setOnClickListener {
            // The offline check applies only to starting, so a running tunnel can still be stopped
            // without a network.
            if (!serviceStarted && !NetWorkUtils.isNetWorkAvailable(requireContext())) {
                ToastUtils.showCenter(
                    LanguageUtils.getLanguageString(
                        R.string.network_noconnect
                    )
                );
                return@setOnClickListener
            }
            // Checked before login. With an invalid token the user is logged out, any running
            // tunnel is stopped and the login screen opens.
            if (!tokeIsValid) {
                ToastUtils.showCenter(
                    LanguageUtils.getLanguageString(R.string.login_disabled)
                )
                UserModel.exitLogin();
                if (serviceStarted) {
                    serviceStop()
                }
                startActivity(Intent(activity!!, LoginActivity::class.java));
                return@setOnClickListener
            }
            if (isLogin()) {
                Log.e(TAG, "deadline2:" + deadline);
                // Both 1 and 2 allow connecting, so a failed plan check (2) does not block the
                // user. State 0 goes to the else branch below.
                if (deadline == 1 || deadline == 2) {
                    if (serviceStarted) {
                        loadGif(2)
                        stopTime = System.currentTimeMillis()
                        serviceStop()
                    } else {
                        // Connecting needs the bound background service. Without it, the button
                        // only resets the switch after a network check.
                        if (mServiceBoundContext.getBgService() != null) {
                            addDeviceId(true)
                        }else{
                            if (!NetWorkUtils.isNetWorkAvailable(requireContext())) {
                                ToastUtils.showCenter(
                                    LanguageUtils.getLanguageString(
                                        R.string.connect_network
                                    )
                                )
                                return@setOnClickListener;

                            }
                            // There is no service to start, so changeSwitch(false) just clears
                            // serviceStarted and locks the button for one second.
                            changeSwitch(false)
                        }
                    }
                } else {
                    // Plan state 0: starting shows the buy dialog, while an already running tunnel
                    // can still be stopped.
                    if (!serviceStarted) {
                        showDailog()
                    } else {
                        serviceStop()
                    }
                }
            } else {
                Log.e(TAG, "deadline3:" + deadline);
                startActivity(Intent(activity!!, LoginActivity::class.java));
            }
        }

        // Makes sure at least one subscription exists before the update job is scheduled.
        if (ShadowsocksApplication.app.ssrSubManager.getFirstSSRSub() == null) {
            ShadowsocksApplication.app.ssrSubManager.createDefault()
        }
        SSRSubUpdateJob.schedule()
        // Binding is posted, so it runs after onViewCreated returns. The service callbacks still
        // check that connectFab is initialized.
        handler.post { attachService() }
        // Asks the server now only if the fragment is visible. isOnResumeRequest is cleared so the
        // onResume that follows does not ask again.
        if (userVisibleHint &&isCreatView )  {
            isOnResumeRequest=false
            getVpnState()
        }
    }

    /**
     * Plays one of three animations on connectFab: 0 for connecting, 1 for connected and 2 for
     * disconnecting. Any other status leaves the button image unchanged. Each request skips the
     * memory cache.
     */
    private fun loadGif(status: Int) {
        Log.e(TAG, "status==" + status)
        var builder: RequestBuilder<GifDrawable>? = null
        when (status) {
            0 ->
                builder = Glide.with(requireActivity()).asGif().skipMemoryCache(true).load(R.drawable.gif_connecting);
            1 ->
                builder =
                    Glide.with(requireActivity()).asGif()
                        .skipMemoryCache(true).load(R.drawable.gif_connect_success);
            2 ->
                builder =
                    Glide.with(requireActivity()).asGif()
                        .skipMemoryCache(true).load(R.drawable.gif_disconnect);

        }
        if (builder != null) {
            builder.into(connectFab)
        }

    }

    /**
     * Refreshes the plan state and brings the local profile in line with it. When logged out, it
     * hides the date and stops any tunnel. When logged in, the block runs only once isDeadLine
     * calls it back: with deadline 0 it shows the expired text, stops the tunnel and deletes the
     * user's profiles, and otherwise it writes the new node account into a profile.
     */
    fun getVpnState() {
        Log.e(TAG, "getVpnState  getUserVisibleHint==" + userVisibleHint + "    isCreatView==" + isCreatView)
        ShadowsocksApplication.app.refreshContainerHolder()
        if (!isLogin()) {
            deadLineDateText.visibility = View.INVISIBLE
            deadLineDateText.text = ""
            Log.e(TAG, "no login")
            if (serviceStarted) {
                serviceStop();
            }
        } else {
            Log.e(TAG, "is  login");
            isDeadLine {
                if (deadline == 0) {
                    setDeadLineDateText()
                    Log.e(TAG, "isDeadline");
                    if (serviceStarted) {
                        serviceStop()
                    }
                    if (account != null || account.length != 0) {
                        ShadowsocksApplication.app.profileManager.deleteProfileByUser(account)
                    }
                } else {
                    // The lambda reads newhostIp when it runs, so it sees the value onResponse has
                    // just stored.
                    upDataProfile(newhostIp)
                }
            }
        }
    }

    /**
     * Shows the disabled-plan text with its last two characters coloured and underlined; a
     * 10-character string, for example, marks indices 8 to 10. It also enables the view, so a tap
     * opens the buy page.
     */
    private fun setDeadLineDateText() {
        var et = LanguageUtils.getLanguageString(R.string.combo_disabled);
        val span = StringUtils.setSpanColorAndUnLine(et, et.length - 2, et.length, ContextCompat.getColor(mActivity, R.color.color_4270FE), et.length - 2, et.length)
        deadLineDateText.visibility = View.VISIBLE
        deadLineDateText.text = span
        deadLineDateText.isEnabled = true
        deadLineDateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_999999))
    }

    /**
     * Creates or updates the account's first profile from the new* fields. hasProfile must run
     * first, because it fills the old* snapshot that the update branch compares against. The
     * parameter hides the field of the same name.
     */
    fun upDataProfile(newhostIp: String) {
        if (!hasProfile(account)) {
            Log.e(TAG, "no has profile" + "   threadName==" + Thread.currentThread().name)
            // A new profile needs a port, a password and a host. The serveConfigDTO settings are
            // added only if the server sent them.
            if (newremotePort != 0 && !TextUtils.isEmpty(newpassword) && !TextUtils.isEmpty(newhostIp)) {
                val newProfile = Profile()
                newProfile.user_name = account
                newProfile.remotePort = newremotePort
                newProfile.password = newpassword
                newProfile.host = newhostIp
                if (serveConfigDTO != null) {
                    setServeConfigDTOData(newProfile)
                }
                ShadowsocksApplication.app.profileManager.createNewProfile(newProfile)
            }
        } else {
            Log.e(TAG, "has profile" + "   threadName==" + Thread.currentThread().name)
            // Updating also needs a non-empty account and serveConfigDTO, so a 200 answer without
            // protocol settings never changes a stored profile.
            if (newremotePort != 0 && !TextUtils.isEmpty(newpassword) && !TextUtils.isEmpty(newhostIp) && !TextUtils.isEmpty(
                    account
                ) && serveConfigDTO != null
            ) {
                // Nothing to update when the stored profile already matches the server data
                if (TextUtils.equals(oldPassword, newpassword)
                    && (oldRemotePort == newremotePort)
                    && TextUtils.equals(oldhostIp, newhostIp)
                    && TextUtils.equals(oldMethod, serveConfigDTO!!.method)
                    && TextUtils.equals(oldObfs, serveConfigDTO!!.obfs)
                    && TextUtils.equals(oldObfsParam, serveConfigDTO!!.obfsParam)
                    && TextUtils.equals(oldProtocol, serveConfigDTO!!.protocol)
                    && TextUtils.equals(oldProtocolParam, serveConfigDTO!!.protocolParam)
                    && TextUtils.equals(oldUrlGroup, serveConfigDTO!!.urlGroup)
                ) {
                    return
                }
                Log.e(TAG, "has profile222" + "   threadName==" + Thread.currentThread().name)
                // getProfile returns the same first profile that hasProfile took the snapshot
                // from.
                val profile = getProfile(account)
                if (profile != null) {
                    profile.password = newpassword
                    profile.remotePort = newremotePort
                    profile.host = newhostIp
                    setServeConfigDTOData(profile)
                    ShadowsocksApplication.app.profileManager
                        .updateProfile(profile)
                }
            }
        }
    }

    /**
     * Copies only non-empty server settings, so an empty method or obfs from the server keeps the
     * profile's current value. Callers must make sure serveConfigDTO is non-null.
     */
    private fun setServeConfigDTOData(newProfile: Profile) {
        val serveConfigDTO = serveConfigDTO!!
        if (!TextUtils.isEmpty(serveConfigDTO.method)) {
            newProfile.method = serveConfigDTO.method
        }
        if (!TextUtils.isEmpty(serveConfigDTO.obfsParam)) {
            newProfile.obfs_param = serveConfigDTO.obfsParam
        }
        if (!TextUtils.isEmpty(serveConfigDTO.obfs)) {
            newProfile.obfs = serveConfigDTO.obfs
        }
        if (!TextUtils.isEmpty(serveConfigDTO.urlGroup)) {
            newProfile.url_group = serveConfigDTO.urlGroup
        }
        if (!TextUtils.isEmpty(serveConfigDTO.protocol)) {
            newProfile.protocol = serveConfigDTO.protocol
        }
        if (!TextUtils.isEmpty(serveConfigDTO.protocolParam)) {
            newProfile.protocol_param = serveConfigDTO.protocolParam
        }
    }

    /**
     * Returns the first profile stored for the account, or null when the account is empty or has
     * no match.
     */
    fun getProfile(account: String): Profile? {
        if (!TextUtils.isEmpty(account)) {
            val profilesByUserName =
                ShadowsocksApplication.app.profileManager.getProfilesByUserName(account)
            if (!profilesByUserName.isEmpty()) {
                return profilesByUserName[0]
            }
        }
        return null
    }

    /**
     * Reports whether the account has a stored profile. As a side effect it copies the first
     * profile's connection fields into the old* snapshot; when it returns false, the snapshot
     * keeps its earlier values.
     */
    fun hasProfile(account: String): Boolean {

        val profilesByUserName =
            ShadowsocksApplication.app.profileManager.getProfilesByUserName(account)
        if (!profilesByUserName.isEmpty()) {
            val profile = profilesByUserName[0]
            if (profile != null) {
                oldRemotePort = profile.remotePort
                oldPassword = profile.password
                oldhostIp = profile.host
                oldMethod = profile.method
                oldObfs = profile.obfs
                oldObfsParam = profile.obfs_param
                oldProtocolParam = profile.protocol_param
                oldProtocol = profile.protocol
                oldUrlGroup = profile.url_group
                Log.e(TAG, "oldRemotePort" + oldRemotePort + "  oldhostIp==" + oldhostIp)
                return true
            }
        }
        return false
    }

    /**
     * Asks the server for the VPN account and plan, then updates deadline, tokeIsValid, the node
     * account fields and the date and region views before running run. run is called on a 200
     * answer, on any onFailure and when the call throws, but not on a non-200 answer in
     * onResponse.
     */
    fun isDeadLine(run: Runnable) {
        try {
            NetUtil.getVpnMessage(object : HttpCallBack<BaseResponse<VpnConnMessage>> {


                override fun onFailure(code: Int, message: String) {
                    when (code) {
                        // 501 marks the plan expired. 508 invalidates the token and leaves
                        // deadline as it was. Any other code marks the check as failed (2), and
                        // the token stays usable.
                        501 -> {
                            deadline = 0
                        }
                        508 -> {
                            tokeIsValid = false;
                        }
                        else -> {
                            deadline = 2
                            tokeIsValid = true
                        }
                    }
                    Log.e(TAG, "返回失败deadline==" + deadline + ",code:" + code + ",msg:" + message)
                    run.run()
                }


                override fun onResponse(baseResponse: BaseResponse<VpnConnMessage>) {
                    // An answer that arrives after the view is gone is dropped.
                    val view = this@HomeFragment.view ?: return
                    // The region group and plan hint start hidden. The region group is shown again
                    // only when a country name arrives.
                    select_count_bg_group.visibility = View.INVISIBLE
                    view.findViewById<TextView>(R.id.combo_hit).visibility = View.GONE
                    if (baseResponse.code == "200") {
                        // A 200 answer first sets deadline to 0. It becomes 1 only if the user's
                        // serviceFlag is "1", so a 200 answer without that flag blocks connecting.
                        deadline = 0
                        tokeIsValid = true;
                        var serviceFlag = ""
                        deadLineTime = ""
                        val data: VpnConnMessage = baseResponse.data
                        UserModel.saveVpnInfo(data)
                        if (data.regionConfigDTO != null) {
                            var  countryS=data.regionConfigDTO.country
                            if(!TextUtils.isEmpty( countryS )) {
                                country_name.text = countryS + "-" + data.regionConfigDTO.location
                                // The country is matched against localized strings, so it must
                                // equal the text in the current language. With no match, imageRes
                                // stays 0 and is still passed to GlideUtils.
                                var imageRes =0;
                                if (TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.america))  ){
                                    imageRes=R.drawable.icon_america
                                }
                                else if ( TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.australian))
                                ) {
                                    imageRes=R.drawable.icon_australian
                                } else if (  TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.russia))
                                    ) {
                                    imageRes=R.drawable.icon_russia
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.hanguo))
                                    ) {
                                    imageRes=(R.drawable.icon_hanguo)
                                } else if (    TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.canida))
                                    ) {
                                    imageRes=(R.drawable.icon_canida)
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.jpan))
                                    ) {
                                    imageRes=(R.drawable.icon_jpan)
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.swit))
                                    ) {
                                    imageRes=(R.drawable.icon_swit)
                                } else if (    TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.taiwan))
                                    ) {
                                    imageRes=(R.drawable.icon_taiwan)
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.taiguo))
                                    ) {
                                    imageRes=(R.drawable.icon_taiguo)
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.xingjiapo))) {
                                    imageRes=(R.drawable.icon_xingjiapo)
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.xianggang))
                                    ) {
                                    imageRes=(R.drawable.icon_xianggang)
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.english))
                                    ) {
                                    imageRes=(R.drawable.icon_english)
                                } else if (   TextUtils.equals( countryS,LanguageUtils.getLanguageString(R.string.chain))
                                    ) {
                                    imageRes=(R.drawable.icon_chain)
                                }
                                GlideUtils.loadPortraitImageUrl(imageRes, country_icon)
                                select_count_bg_group.visibility = View.VISIBLE
                            }
                        }
                        // Stored even when null, and a null value then keeps upDataProfile from
                        // updating an existing profile.
                        serveConfigDTO = data.serveConfigDTO
                        if (data.serveAccountDTO != null) {
                            if (data.serveAccountDTO.userDTO != null) {
                                serviceFlag = data.serveAccountDTO.userDTO.serviceFlag
                                deadLineTime = data.serveAccountDTO.userDTO.deadline
                                // Writes nodeSize and serviceFlag back into the stored user model.
                                val userInfo = UserModel.userInfo
                                userInfo.nodeSize = data.serveAccountDTO.userDTO.nodeSize
                                userInfo.serviceFlag = data.serveAccountDTO.userDTO.serviceFlag
                                UserModel.saveUserModel(userInfo)
                            }

                            if (data.serveAccountDTO.nodeAccountDTO != null) {
                                if (data.serveAccountDTO.nodeAccountDTO.account != null && !TextUtils.isEmpty(
                                        data.serveAccountDTO.nodeAccountDTO.account
                                    )
                                ) {
                                    // The node account string is the remote port, so "8388"
                                    // becomes port 8388. The password is taken even when the
                                    // account is empty.
                                    newremotePort =
                                        Integer.parseInt(data.serveAccountDTO.nodeAccountDTO.account)
                                }
                                newpassword = data.serveAccountDTO.nodeAccountDTO.password
                            }
                            // The host is overwritten only by a non-empty nodeIp, so an empty one
                            // keeps the previous host.
                            if (!TextUtils.isEmpty(data.serveAccountDTO.nodeIp)) {
                                newhostIp = data.serveAccountDTO.nodeIp
                            }
                            if (!TextUtils.isEmpty(data.serveAccountDTO.outerNodeIp)) {
                                outerNodeIp = data.serveAccountDTO.outerNodeIp
                            }
                        }
                        // The date text is rewritten only when the server sent a deadline;
                        // otherwise it keeps its previous content.
                        if (!TextUtils.isEmpty(deadLineTime)) {
                            var timestamp: Long = 0
                            if (TextUtils.equals(UserModel.userInfo.nodeSize, "3")) {
                                view.findViewById<TextView>(R.id.combo_hit).visibility = View.GONE
                            }
                            try {
                                // A parse failure or a null date leaves timestamp at 0, which
                                // selects the expired text below.
                                timestamp = DateUtils.sdf.parse(deadLineTime)?.time ?: 0
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            Log.e(TAG, "试用版  $timestamp 到期")
                            deadLineDateText.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.black
                                )
                            )
                            deadLineDateText.visibility = View.VISIBLE
                            // Disabled so the plan date does not act as a link, unlike the text
                            // set by setDeadLineDateText.
                            deadLineDateText.isEnabled = false
                            val str: String
                            if (timestamp <= 0) {
                                str =
                                    LanguageUtils.getLanguageString(R.string.combo_time_expire)
                            } else {
                                // Otherwise the text is the time from StringUtils.secondToTime
                                // followed by the expiry suffix.
                                str = StringUtils.secondToTime(timestamp) + LanguageUtils.getLanguageString(R.string.time_expire)
                            }
                            // The last two characters get the highlight colour; a 14-character
                            // text, for example, marks indices 12 to 14.
                            val span = StringUtils.setSpanColor(
                                str,
                                str.length - 2,
                                str.length,
                                ContextCompat.getColor(mActivity, R.color.color_ED6A0C)
                            )
                            deadLineDateText.text = span
                        }
                        Log.e(TAG, "deadLineTime$deadLineTime")
                        if (TextUtils.equals(serviceFlag, "1")) {
                            deadline = 1
                        }
                        run.run()
                    } else {
                        // On a non-200 answer, the follow-up is not run, and deadline and
                        // tokeIsValid keep their values. Only "999.401" logs the user out before
                        // the message is shown.
                        if (   baseResponse.code == "999.401") {
                            UserModel.exitLogin()
                        }
                        ToastUtils.show(baseResponse.message)
                    }
                }
            })
        } catch (e: Exception) {
            // If the call itself throws, connecting stays allowed and the follow-up still runs.
            deadline = 1;
            tokeIsValid = true
            Log.e(TAG, "isDeadLine", e)
            ShadowsocksApplication.app.track(e)
            run.run();
        }

    }

    /**
     * Tells the user the plan has expired. Confirming dismisses the dialog and opens MainActivity
     * with ext set to buy.
     */
    private fun showDailog() {
        confirmHandle(
            childFragmentManager,
            LanguageUtils.getLanguageString(R.string.combo_time_expire_buy_use), LanguageUtils.getLanguageString(
                R.string.i_know),
            canceledOnTouchOutside = true
        ) { dailog: HintDialog ->
            dailog.dismiss();
            AnkoInternals.internalStartActivity(requireActivity(), MainActivity::class.java, arrayOf("ext" to "buy"))
        }
    }

    /**
     * Starts the connecting animation. When isRequestAcl is true, it also locks the button and
     * shows the connecting status before preparing the VPN; with false, only the animation and the
     * preparation run.
     */
    private fun addDeviceId(isRequestAcl: Boolean) {
        loadGif(0);
        if (isRequestAcl) {
            connectFab.setEnabled(false)
            connectStatu.setText(R.string.connecteding)
            connectStatu.setTextColor(ContextCompat.getColor(mActivity, R.color.color_32C5FF))
            connectStatu.setSelected(false)
            prepareStartService()
        } else {
            prepareStartService()
        }
    }

    /**
     * The user counts as logged in when Task.engine() holds both a non-empty token and a non-empty
     * account. On success both are cached in tokenMsg and account; on failure the cached values
     * are left as they were.
     */
    fun isLogin(): Boolean {
        var userToken = Task.engine().userToken
        var account = Task.engine().account
        if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(account)) {
            tokenMsg = userToken
            this.account = account
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Service callbacks can arrive before the views exist, so each one checks that connectFab
        // is initialized before touching it.
        mServiceBoundContext = object : ServiceBoundContext(context) {
            override fun onServiceConnected() {
                if (this@HomeFragment::connectFab.isInitialized) {
                    connectFab.setEnabled(true)
                    updateState()
                }
            }

            override fun onServiceDisconnected() {
                if (this@HomeFragment::connectFab.isInitialized) {
                    connectFab.setEnabled(false)
                }
            }

            // When the binder dies, the service is detached, the application runs crashRecovery,
            // and the same callback is attached again.
            override fun binderDied() {
                detachService()
                ShadowsocksApplication.app.crashRecovery()
                attachService()
            }
        }
    }

    /**
     * Created once on first use, so every attachService call, including the one after binderDied,
     * passes the same callback.
     */
    private val callback: HomeFragmentCallback by lazy {
        HomeFragmentCallback(this)
    }

    private fun attachService() {
        mServiceBoundContext.attachService(callback)
    }

    /**
     * Records the switch state and, if the button is enabled, locks it for 1000 ms so a second tap
     * within that second has no effect. A button that is already disabled, for example by
     * addDeviceId, stays disabled until updateState or onServiceConnected enables it.
     */
    internal fun changeSwitch(checked: Boolean) {
        serviceStarted = checked
        if (connectFab.isEnabled) {
            connectFab.isEnabled = false;
            handler.postDelayed({ connectFab.isEnabled = true }, 1000L)
        }
    }

    private fun cancelStart() = this.changeSwitch(checked = false)

    /**
     * Asks the system for VPN permission. If consent is still needed, the button is reset and the
     * consent screen opens, returning through onActivityResult. If permission is already granted,
     * the same RESULT_OK path is posted to the handler directly.
     */
    private fun prepareStartService() {
        Log.e(TAG, "prepareStartService==")
        val intent = VpnService.prepare(mServiceBoundContext)
        if (intent != null) {
            connectFab.isEnabled = true
            connectFab.setImageResource(R.drawable.home_start)
            startActivityForResult(intent, REQUEST_CONNECT)
        } else {
            handler.post { onActivityResult(REQUEST_CONNECT, Activity.RESULT_OK, null) }
        }
    }

    /**
     * Copies the background service state onto the UI. CONNECTING and STOPPING only clear
     * serviceStarted and leave the button as it is. CONNECTED shows the connected look and calls
     * changeSwitch(true), which locks the just-enabled button for one second. Any other state
     * shows the start look. Nothing happens when no service is bound.
     */
    private fun updateState() {
        if (mServiceBoundContext.getBgService() != null) {
            try {
                Log.e("Shadowsocks", "mServiceBoundContext.bgService!!.state==" + mServiceBoundContext.getBgService()!!.state)
                when (mServiceBoundContext.getBgService()!!.state) {
                    ShadowsocksVpnService.CONNECTING, ShadowsocksVpnService.STOPPING -> {
                        serviceStarted = false
                    }
                    ShadowsocksVpnService.CONNECTED -> {
                        serviceStarted = true
                        connectFab.isEnabled = true
                        connectStatu.isSelected = true;
                        connectStatu.setTextColor(ContextCompat.getColor(mActivity, R.color.color_4270FE))
                        connectStatu.setText(LanguageUtils.getLanguageString(R.string.connected_text))
                        connectFab.setImageResource(R.drawable.home_connect)
                        changeSwitch(true);
                    }
                    else -> {
                        serviceStarted = false
                        connectFab.setImageResource(R.drawable.home_start)
                        connectFab.isEnabled = true
                        changeSwitch(false)
                        connectStatu.setTextColor(ContextCompat.getColor(mActivity, R.color.black))
                        connectStatu.setText(LanguageUtils.getLanguageString(R.string.disconnected_text))
                        connectStatu.setSelected(false)
                    }
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e(TAG, "HomeFragmentResume")
        // On the first resume after view creation this only sets the flag. On the second and later
        // resumes getVpnState runs.
        if(isOnResumeRequest) {
            getVpnState()
        }else{
            isOnResumeRequest=true
        }
        // Shows the first rolling message in the marquee text. Failures and empty lists leave the
        // text unchanged.
        NetUtil.rolling(object : HttpCallBack<BaseResponse<List<Rolling>>?> {


            override fun onFailure(code: Int, message: String) {
            }


            override fun onResponse(response: BaseResponse<List<Rolling>>?) {
                if (response != null) {
                    var data: List<Rolling>? = response.data
                    if (data != null && !data.isEmpty()) {
                        var rolling: Rolling = data[0]
                        // The text set here is whatever StringUtils.isEmpty returns for the
                        // message content.
                        advText.setText(StringUtils.isEmpty(rolling.messageContent));
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Service callbacks are registered only while the fragment is started, and onStop removes
        // them.
        mServiceBoundContext.registerCallback()
    }

    override fun onStop() {
        super.onStop()
        mServiceBoundContext.unregisterCallback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds first, then tells BackupManager that data changed and drops every queued handler
        // task, including a pending button re-enable.
        mServiceBoundContext.detachService()
        BackupManager(requireContext()).dataChanged()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so both a real consent result and the one posted by
        // prepareStartService lead to serviceLoad. A refusal resets the switch.
        if (resultCode == Activity.RESULT_OK) {
            serviceLoad()
        } else {
            cancelStart()
            VayLog.e("Shadowsocks", "Failed to start VpnService")
        }
    }

    /**
     * Stops the tunnel by calling use with -1 in place of a profile id. Without a bound service
     * nothing happens, and a RemoteException is only printed.
     */
    private fun serviceStop() {
        if (mServiceBoundContext.getBgService() != null) {
            try {
                mServiceBoundContext.getBgService()!!.use(-1)

            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Reads the account again from Task.engine(). Without a stored profile nothing is started, the
     * button shows the service's state again, and the switch is still reset.
     */
    private fun serviceLoad() {
        try {
            // Reads the account from Task.engine() at this moment rather than using the cached
            // field.
            val account=Task.engine().getAccount()
            val startProfile = getProfile(account)
            if (startProfile != null) {
                val id = startProfile.id
                mServiceBoundContext.getBgService()!!.use(id)
            } else {
                updateState()
            }


        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        // serviceStarted is false right after a start; only updateState sets it back to true.
        changeSwitch(false)
    }


    /**
     * Reads the installed version code, then fetches the minimum supported version. If the minimum
     * is higher, for example 12 against an installed 10, a dialog offers the update through
     * UpdateAppDialogAction. An exception while handling the answer is printed and no dialog
     * appears, and request failures are ignored.
     */
    fun upDateApp() {
        val pm = requireActivity().packageManager;

        try {
            packageInfo = pm.getPackageInfo(requireActivity().packageName, 0);
        } catch (e: Exception) {
            e.printStackTrace();
        } finally {
            nativeVversionCode = packageInfo?.versionCode!!;//得到软件版本号
        }
        NetUtil.getUpDataApp(object : HttpCallBack<BaseResponse<UpDataApp>> {


            override fun onFailure(code: Int, message: String) {
            }


            override fun onResponse(baseResponse: BaseResponse<UpDataApp>) {
                if (baseResponse.code == "200") {
                    try {
                        val upDataApp = baseResponse.data
                        val minimum_version = upDataApp.minimumVersion
                        if (Integer.parseInt(minimum_version) > nativeVversionCode) {
                            confirmHandle(
                                childFragmentManager,
                                LanguageUtils.getLanguageString(R.string.app_version_disabled),
                                "",
                                LanguageUtils.getLanguageString(R.string.immediately_updata),
                                canceledOnTouchOutside = true,
                                cancele = false
                            ) {
                                UpdateAppDialogAction(upDataApp, this@HomeFragment).invoke(it)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        });
    }


    /**
     * Requests storage permissions only while the fragment is attached to an activity.
     */
    private fun openPerssion() {
        activity?.let {
            verifyStoragePermissions(it)
        }
    }

    /**
     * Requests read and write storage permission through PermissionManager. Every callback is
     * empty, so the outcome is not acted on here.
     */
    fun verifyStoragePermissions(activity: Activity) {
        PermissionManager.request(
            activity, object : PermissionCallback {
                override fun onConfirmClick(dialog: IPermissionDialog, allGranted: Boolean) {}

                override fun onDenyClick(dialog: IPermissionDialog, doNotAskAgain: Boolean) {}

                override fun onAllGranted() {}

                override fun onAnyDenied(
                    deniedPermissions: MutableList<String>, doNotAskAgainPermissions: MutableList<String>
                ) {

                }
            }, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
    }


}
