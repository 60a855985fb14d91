/*
 * Wraps each backend endpoint the app calls in a static method. It builds the URL from
 * BASE_BSS_URL and a Commont endpoint constant, packs the arguments into a Bundle, a request bean
 * or a map, and passes them with the caller's HttpCallBack to an OkhttpUtil get, post, put or
 * delet call. The expected reply type goes either as a raw Class in the fourth argument or as a
 * Gson TypeToken Type in the fifth, and the other slot is always null. No state is held here.
 * rolling and getDialog read the user token from Task.engine() to choose an endpoint, addDeviceId
 * reads device fields stored in OkhttpUtil, and deviceInfo alone targets an address given by the
 * caller.
 */
package com.weldeno.flygonetwork.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.weldeno.flygonetwork.bean.requestBean.AddDeviceAction;
import com.weldeno.flygonetwork.bean.requestBean.BillAction;
import com.weldeno.flygonetwork.bean.requestBean.ForgetPasswordAction;
import com.weldeno.flygonetwork.bean.requestBean.LoginAction;
import com.weldeno.flygonetwork.bean.responseBean.AgentPrice;
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse;
import com.weldeno.flygonetwork.bean.responseBean.BillBean;
import com.weldeno.flygonetwork.bean.responseBean.BuyRegionBean;
import com.weldeno.flygonetwork.bean.responseBean.BuySupportBean;
import com.weldeno.flygonetwork.bean.responseBean.Coupon;
import com.weldeno.flygonetwork.bean.responseBean.DeviceInfo;
import com.weldeno.flygonetwork.bean.responseBean.GetAllLine;
import com.weldeno.flygonetwork.bean.responseBean.GetDevice;
import com.weldeno.flygonetwork.bean.responseBean.H5Data;
import com.weldeno.flygonetwork.bean.responseBean.HistoryOrder;
import com.weldeno.flygonetwork.bean.responseBean.Rolling;
import com.weldeno.flygonetwork.bean.responseBean.SwichLine;
import com.weldeno.flygonetwork.bean.responseBean.UpDataApp;
import com.weldeno.flygonetwork.bean.responseBean.UserBean;
import com.weldeno.flygonetwork.bean.responseBean.VpnConnMessage;
import com.weldeno.flygonetwork.bean.responseBean.WXPayResult;
import com.weldeno.flygonetwork.inter.HttpCallBack;
import com.weldeno.flygonetwork.utils.Commont;
import com.weldeno.flygonetwork.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static request methods and none of them returns a value, so every result has to come
 * through the HttpCallBack handed to OkhttpUtil.
 */
public class NetUtil {


    // 清除用户账号
    public static void clearAccount(HttpCallBack<BaseResponse<Object>> httpCallBack) {
        // A DELETE with no parameters whose reply is parsed as BaseResponse<Object>, so no typed
        // payload comes back.
        OkhttpUtil.delet(Commont.BASE_BSS_URL + Commont.CLEAR_ACCOUNT,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<Object>>(){}.getType());
    }

    // 获取H5 token
    public static <T> void getH5Token(HttpCallBack<T> httpCallBack) {
        // T is not bound to the TypeToken, so the caller has to supply a callback typed to match
        // BaseResponse<String> for the parsed value to fit.
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.APP_H5_TOKEN,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<String>>(){}.getType());
    }

    // 获取H5地址
    public static <T> void getH5Url(HttpCallBack<T> httpCallBack) {
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.APP_H5,
                null,
                httpCallBack, null,
                new TypeToken<BaseResponse<List<H5Data>>>(){}.getType());
    }

    // 获取手机验证码
    public static <T> void getVerfiyCode(String telNumber, int resetFlag, HttpCallBack<T> httpCallBack) {
        String url;
        String newTelNumber;
        Bundle bundle = new Bundle();
        // resetFlag is added only when it is positive, so zero or a negative value leaves the
        // parameter out entirely.
        if (resetFlag > 0) {
            bundle.putInt("resetFlag", resetFlag);
        }
        // The endpoint is chosen by prefix: "+8613800000000" becomes "13800000000" on VERIFY_SEND,
        // "+441234567" becomes "441234567" on VERIFY_SEND2, and a number without a plus also goes
        // to VERIFY_SEND2 unchanged. A null telNumber throws here.
        if (telNumber.startsWith("+86")) {
            // replace strips every occurrence of "+86" in the string, not only the leading one.
            newTelNumber = telNumber.replace("+86","");
            url = Commont.VERIFY_SEND;
        }else {
            newTelNumber = telNumber.replace("+","");
            url = Commont.VERIFY_SEND2;
        }
        bundle.putString("telNumber", newTelNumber);
        OkhttpUtil.get(Commont.BASE_BSS_URL + url, bundle, httpCallBack, null, new TypeToken<BaseResponse<Object>>() {
        }.getType());
    }

    // 登录
    public static <T> void login(String uplineReferralCode, String telNumber, String password, String code, HttpCallBack<T> httpCallBack) {
        LoginAction loginAction = new LoginAction();
        loginAction.setAccount(telNumber);
        loginAction.setRegDeviceType("1");
        // An empty or null code selects password login (type "1"). Otherwise this is a
        // register-and-login by verification code (type "0") that sends the referral code and the
        // code, and leaves the password unset.
        if (TextUtils.isEmpty(code)) {
            loginAction.setLoginType("1"); //0（注册登录） 1（账号密码登录）
            loginAction.setPassword(password);
        } else {
            loginAction.setLoginType("0"); //0（注册登录） 1（账号密码登录）
            loginAction.setUplineReferralCode(uplineReferralCode);
            loginAction.setVerifyCode(code);
        }
        OkhttpUtil.post(Commont.BASE_BSS_URL + Commont.USER_LOGIN,
                loginAction, httpCallBack, null,
                new TypeToken<BaseResponse<UserBean>>(){}.getType());

    }

    // 忘记密码接口
    public static <T> void forgetPassword(String telNumber, String verifyCode, String password, HttpCallBack<T> httpCallBack) {
        ForgetPasswordAction forgetPasswordAction = new ForgetPasswordAction();
        forgetPasswordAction.setTelNumber(telNumber);
        forgetPasswordAction.setTelNumber(telNumber);
        forgetPasswordAction.setTelNumber(telNumber);
        forgetPasswordAction.setTelNumber(telNumber);
        forgetPasswordAction.setVerifyCode(verifyCode);
        forgetPasswordAction.setNewPassword(password);

        // A PUT with the bean as body, whose reply is parsed against the raw BaseResponse class,
        // so its payload stays untyped.
        OkhttpUtil.put(Commont.BASE_BSS_URL + Commont.USER_RESET,
                forgetPasswordAction, httpCallBack, BaseResponse.class, null);

    }

    // 添加设备id
    public static <T> void addDeviceId(HttpCallBack<T> httpCallBack) {
        AddDeviceAction addDeviceAction = new AddDeviceAction();
        // The id and name come from static fields of OkhttpUtil, so they must already be filled
        // before this method runs.
        addDeviceAction.setDeviceId(OkhttpUtil.deviceID);
        addDeviceAction.setDeviceName(OkhttpUtil.deviceName);
        OkhttpUtil.post(Commont.BASE_BSS_URL + Commont.CLIENT_DEVICE_ADD,
                addDeviceAction, httpCallBack, BaseResponse.class, null);

    }

    // 解绑某个设备id
    public static <T> void unbindDevice(String id, HttpCallBack<T> httpCallBack) {
        Bundle bundle = new Bundle();
        bundle.putString("clientDeviceId", id);
        // The device id travels as the clientDeviceId parameter of the DELETE rather than in the
        // request body.
        OkhttpUtil.delet(Commont.BASE_BSS_URL + Commont.CLIENT_DEVICE,
                bundle, httpCallBack, BaseResponse.class, null);

    }

    // 已绑定设备列表
    public static <T> void getBindDevice(HttpCallBack<T> httpCallBack) {
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.CLIENT_DEVICE_USER_ID,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<ArrayList<GetDevice>>>(){}.getType());

    }

    // 获取服务套餐
    public static <T> void getCombo(HttpCallBack<T> httpCallBack) {
        // The reply is read as a list of BuyRegionBean entries wrapped in BaseResponse.
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.PRICE_PACKAGES_REGION,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<ArrayList<BuyRegionBean>>>(){}.getType());

    }

    // 获取优惠列表
    public static void getCoupons(HttpCallBack<BaseResponse<ArrayList<Coupon>>> httpCallBack) {
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.COUPONS,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<ArrayList<Coupon>>>(){}.getType());

    }

    // 切换线路
    public static <T> void swichLine(String regionConfigId, HttpCallBack<T> httpCallBack) {
        // The id is concatenated straight into the query string, so "12" yields
        // ?newRegionConfigId=12 and a null id yields the text "null". The body is an empty string,
        // and the reply is parsed directly as SwichLine rather than through BaseResponse.
        OkhttpUtil.put(Commont.BASE_BSS_URL + Commont.SWITCH_REGION + "?newRegionConfigId=" + regionConfigId,
                "", httpCallBack, SwichLine.class, null);

    }

    // 查询线路
    public static void getAllLines(boolean switchable, HttpCallBack<BaseResponse<ArrayList<GetAllLine>>> httpCallBack) {
        Bundle bundbe = new Bundle();
        // Concatenating with an empty string turns the flag into "true" or "false".
        bundbe.putString("switchable", switchable + "");
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.REGION_CONFIGS,
                bundbe, httpCallBack, null,
                new TypeToken<BaseResponse<ArrayList<GetAllLine>>>(){}.getType());

    }

    // 获取代理商收益
    public static void getAgentMonery(HttpCallBack<BaseResponse<AgentPrice>> httpCallBack) {
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.REFERRAL_SETTLE_ACCOUNTS_USER_ID,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<AgentPrice>>(){}.getType());

    }

    // 查询历史订单
    public static void getHistoryOrder(HttpCallBack<BaseResponse<ArrayList<HistoryOrder>>> httpCallBack) {
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.BILL_USE_ID,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<ArrayList<HistoryOrder>>>(){}.getType());

    }

    // 从bss系统获取VPN相关配置
    public static <T> void getVpnMessage(HttpCallBack<T> httpCallBack) {
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.SERVE_ACCOUNT,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<VpnConnMessage>>(){}.getType());

    }

    // 创建订单
    public static <T> void creatOrder(int totalPrice, int id, int pricePackageNum, String payChannel,
                                         String type, String newRegionConfigId, String couponId, HttpCallBack<T> httpCallBack) {
        BillAction billAction = new BillAction();
        // Every argument is copied into the bill bean unchanged. totalPrice is an int, so any
        // fractional amount has to be converted by the caller beforehand.
        billAction.setPayChannel(payChannel);
        billAction.setPricePackageId(id);
        billAction.setPricePackageNum(pricePackageNum);
        billAction.setRegionConfigId(newRegionConfigId);
        billAction.setTotalPrices(totalPrice);
        billAction.setType(type);
        billAction.setCouponId(couponId);
        // The reply payload is parsed as BillBean inside BaseResponse.
        OkhttpUtil.post(Commont.BASE_BSS_URL + Commont.BILL,
                billAction, httpCallBack, null,
                new TypeToken<BaseResponse<BillBean>>(){}.getType());

    }

    // 确认支付情况
    public static <T> void payment(String billId, String clientPayStatus,  HttpCallBack<T> httpCallBack) {
        Bundle bundle = new Bundle();
        bundle.putString("billId", billId);
        bundle.putString("clientPayStatus", clientPayStatus);
        // billId and clientPayStatus go as string parameters of a GET, and the reply is parsed as
        // BaseResponse<WXPayResult>.
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.BILL_PAYMENT, bundle, httpCallBack, null,
                new TypeToken<BaseResponse<WXPayResult>>(){}.getType());

    }

    public static <T> void deviceInfo(String innerIP,int userId, String password, HttpCallBack<T> httpCallBack) {
        HashMap<Object, Object> mapBean = new HashMap<>();
        mapBean.put("id", userId);
        mapBean.put("password", password);

        OkhttpUtil.post( "http://" + innerIP + Commont.DEVICE_INFO,
                mapBean, httpCallBack, DeviceInfo.class, null);

    }

    // 线路支持信息
    public static <T> void getSupportInfo(String size, HttpCallBack<T> httpCallBack) {
        Bundle bundle = new Bundle();
        // size is forwarded exactly as the caller passes it, with no validation.
        bundle.putString("size", size);
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.SUPPORT_INFO,
                bundle, httpCallBack, null,
                new TypeToken<BaseResponse<BuySupportBean>>() {}.getType());

    }

    // 接口,根据套餐大小,找线路
    public static void getPackageLine(String size, HttpCallBack<BaseResponse<ArrayList<GetAllLine>>> httpCallBack) {
        Bundle bundbe = new Bundle();
        bundbe.putString("size",  size);
        // Takes the same size parameter as getSupportInfo, but the reply is a list of GetAllLine
        // like getAllLines.
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.PACKAGE_LINE,
                bundbe, httpCallBack, null,
                new TypeToken<BaseResponse<ArrayList<GetAllLine>>>(){}.getType());
    }

    //个人中心修改密码
    public static void editPwd(String pwd, HttpCallBack<BaseResponse<UserBean>> httpCallBack) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("password", pwd);
        // Unlike forgetPassword, this method sends a map body and parses the reply through a
        // TypeToken as BaseResponse<UserBean>.
        OkhttpUtil.put(Commont.BASE_BSS_URL + Commont.EDIT_PWD,
                paramsMap, httpCallBack, null,
                new TypeToken<BaseResponse<UserBean>>(){}.getType());

    }

    //获取用户滚动广播
    public static void rolling(HttpCallBack<BaseResponse<List<Rolling>>> httpCallBack) {
        String url = Commont.ROLLING;
        // When the stored user token is null or empty, LOGIN_ROLLING replaces ROLLING, so the
        // choice of endpoint depends on the token at the moment of the call.
        if (TextUtils.isEmpty(Task.engine().getUserToken())) {
            url = Commont.LOGIN_ROLLING;
        }
        OkhttpUtil.get(Commont.BASE_BSS_URL + url,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<List<Rolling>>>(){}.getType());
    }

    //获取用户弹窗公告
    public static void getDialog(HttpCallBack<BaseResponse<List<Rolling>>> httpCallBack) {
        String url = Commont.USER_DIALOG;
        // Uses the same token check as rolling: with no token, LOGIN_GLOBAL replaces USER_DIALOG,
        // and either reply is parsed as a list of Rolling.
        if (TextUtils.isEmpty(Task.engine().getUserToken())) {
            url = Commont.LOGIN_GLOBAL;
        }
        OkhttpUtil.get(Commont.BASE_BSS_URL + url,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<List<Rolling>>>(){}.getType());
    }

    // 升级
    public static void upgrade(int oldBillId, HttpCallBack<BaseResponse<Integer>> httpCallBack) {
        Bundle bundle = new Bundle();
        // The argument is sent under the key pricePackageId as a decimal string, so 42 goes out as
        // "42". The reply payload is an Integer.
        bundle.putString("pricePackageId", oldBillId + "");
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.RPGRADE,
                bundle, httpCallBack, null,
                new TypeToken<BaseResponse<Integer>>(){}.getType());
    }

    // 校验用户账号是否合法
    public static <T> void getCheckUser(String telNumber, HttpCallBack<T> httpCallBack) {
        // Applies the same prefix normalization as getVerfiyCode, but the number becomes a path
        // segment, so "+8613800000000" gives USER_REGISTER + "13800000000/check".
        if (telNumber.startsWith("+86")) {
            telNumber = telNumber.replace("+86", "");
        }else {
            telNumber = telNumber.replace("+", "");
        }
        // The reply is parsed as BaseResponse<Boolean>.
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.USER_REGISTER + telNumber + "/check",
                null, httpCallBack, null,
                new TypeToken<BaseResponse<Boolean>>(){}.getType());

    }

    // 检测版本更新
    public static <T> void getUpDataApp(HttpCallBack<T> httpCallBack) {

        // Takes no parameters and parses the reply as BaseResponse<UpDataApp>.
        OkhttpUtil.get(Commont.BASE_BSS_URL + Commont.RPGRADEAPP,
                null, httpCallBack, null,
                new TypeToken<BaseResponse<UpDataApp>>(){}.getType());
    }

}
