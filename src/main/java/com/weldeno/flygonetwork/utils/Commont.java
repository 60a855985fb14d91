/*
 * Shared static configuration for the app: server host roots, fixed web page addresses, preference
 * key names and relative request paths. initUrl turns one host root into the two service bases
 * BASE_SSO_URL and BASE_BSS_URL, falling back to the first BASEURLS entry. The path constants
 * carry no leading slash and are joined onto one of those bases, which end in '/'. The fields that
 * are not final can be reassigned by any caller at run time.
 */
package com.weldeno.flygonetwork.utils;

import android.text.TextUtils;
import android.util.Log;

public class Commont {
    /**
     * PAYPAL and billId have no initial value, so they read null until some caller assigns them.
     */
    public static String PAYPAL;
    public static String billId;
    /**
     * Each entry is a bare scheme-and-host root with no port or path; initUrl adds both. Index 0
     * is the fallback.
     */
    public static final String[] BASEURLS = {
            "https://backend.example",
            "https://backend.example",
            "https://backend.example",
            "https://backend.example"
    };
    /**
     * Until initUrl runs, both bases are the bare first root without ":443/ego/..." or a trailing
     * slash, so initUrl must run before the path constants are appended.
     */
    public static String BASE_SSO_URL = BASEURLS[0];
    public static String BASE_BSS_URL = BASEURLS[0];
    //微信
    public static String VXAPPID = "YOUR_WECHAT_APP_ID";

    public static String SYMBOL2 ="2";//vpn VOD
    public static String SYMBOL1 ="1";//vpn VOD
    public static String SYMBOL4 ="4";//vpn VOD

    public static String IS_FIRST ="is_first";//判断是否第一次进入

    public static String CONFIRM_PRIVACY= "confirm_privacy";

    /**
     * These page addresses are absolute and are not touched by initUrl, so switching hosts does
     * not move them.
     */
    public static String HELPPAGE_URL ="http://203.0.113.10:20090/E-goAndroidH5AppPages/helpPage/index.html";

    public static String LINKPAGE_URL ="http://203.0.113.10:20090/E-goAndroidH5AppPages/linkPage/index.html";//连接失败页面
    public static String SHAREPAGE_URL ="http://203.0.113.10:20090/E-goAndroidH5AppPages/sharePage/index.html";//设置页面


    public static String PROTOCOL="https://www.official-site.example/protocol.html";//用户协议
    public static String SERVICE="https://www.official-site.example/service.html";//服务协议

    public static String OFFICIAL_URL="https://www.official-site.example";//官方网站

    /**
     * 登录隐私合规
     */
    public static  final  String  LOGIN_GLOBAL="notices/login-global";

    /**
     * baseUrl must be a scheme and host with no port or trailing slash. For example, with root R
     * the result is BASE_SSO_URL = R + ":443/ego/vpn-sso/" and BASE_BSS_URL = R +
     * ":443/ego/vpn-bss/".
     */
    public static void initUrl(String baseUrl) {
        Log.e("initUrl","baseUrl=="+baseUrl);
        // isEmpty treats null and "" alike, so both fall back to BASEURLS[0].
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = Commont.BASEURLS[0];
        }
        BASE_SSO_URL = baseUrl + ":443/ego/vpn-sso/";
        BASE_BSS_URL = baseUrl + ":443/ego/vpn-bss/";
    }

    public static final String VERIFY_SEND = "verify/send"; // 发送验证码
    /**
     * 境外
     */
    public static final String VERIFY_SEND2 = "verify/oversea/send"; // 发送验证码
    /**
     * Unlike its neighbours, this path ends in '/', so a segment appended after it needs no
     * separator of its own.
     */
    public static final String USER_REGISTER = "user/register/"; // 注册
    public static final String USER_LOGIN = "user/login"; // 登录
    public static final String USER_RESET = "user/reset"; // 重置密码
    public static final String EDIT_PWD = "user/token"; // 修改密码
    public static final String ROLLING = "notices/rolling"; //公告滚动
    public static final String USER_DIALOG = "notices/user"; //公告弹窗
    public static final String CLIENT_DEVICE = "client-device";
    public static final String CLIENT_DEVICE_ADD = "client-device/add";
    public static final String CLIENT_DEVICE_USER_ID = "client-device/user-id";
    public static final String REFERRAL_SETTLE_ACCOUNTS_USER_ID = "referral-settle-accounts/user-id"; //佣金列表，佣金提现
    /**
     * The query string is built in, so any extra parameter must be added with '&', not '?'. APP_H5
     * is the same.
     */
    public static final String PRICE_PACKAGES_REGION = "price-packages/region?region=ego";
    public static final String SUPPORT_INFO = "price-packages/support-info";
    public static final String PACKAGE_LINE = "region-configs/size"; //查询当前账号所属区域
    public static final String SWITCH_REGION = "region-configs/switch";
    public static final String REGION_CONFIGS = "region-configs"; //查询线路
    public static final String BILL = "bill/new-pay"; //查询订单
    public static final String BILL_PAYMENT = "bill/payment"; //订单支付信息
    public static final String BILL_USE_ID = "bills/user-id";
    /**
     * This path starts with a port rather than a path segment, so it only forms a valid address
     * when appended to a bare root, not to the SSO or BSS bases.
     */
    public static final String DEVICE_INFO = ":20000/server/api/v1/device/info";
    public static final String COUPONS = "coupons";   // 获取充值验证码
    public static final String SERVE_ACCOUNT = "serve-account-region"; // 查询服务节点
    public static final String CLEAR_ACCOUNT = "user/admin/userId"; // 注销账号
    public static final String GETWECHATINFO = "bills/wechat/app-info"; // 微信支付
    public static final String LOGIN_ROLLING = "notices/login-rolling"; //登录页公告滚动

    public static final String RPGRADEAPP = "version/version-upgrade/android";

    /**
     * 升级判断剩余流量
     */
    public static final String RPGRADE = "bills/upgrade/remain-time-transfer";


    public static final String APP_H5 = "h5-page?clientType=1";

    /**
     * h5 token
     */
    public static final String APP_H5_TOKEN = "user/token/h5";


}
