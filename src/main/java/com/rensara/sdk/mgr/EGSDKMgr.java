/*
 * Lazily created singleton that drives the SDK's login, payment and account-binding flows. Most
 * show methods open NewMainDialogActivity from the activity that EGSDKImpl supplies, and an
 * "Action" string extra picks the screen. Login, pay and bind requests store the caller's callback
 * in a field, which replaces any earlier one. notifyLoginDone, notifyPayFinalResult and
 * notifyBindFinalResult later fire that callback. EGPreference holds an auto-login flag and the
 * last login type, and login() uses them to decide whether to replay a saved account or open a
 * login screen.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EGSDKMgr {

    /**
     * Result codes passed to LoginCallback.onLoginResult; CODE_LOGOUT is the code doLogout sends,
     * with null user info.
     */
    public static final int CODE_LOGIN_SUCCESS = 0;
    public static final int CODE_LOGIN_CANCEL = 1;
    public static final int CODE_LOGIN_FAIL = 2;
    public static final int CODE_LOGOUT = 3;
    // fortumo支付
    protected static final int PAY_PROVIDER_FORTUMO = 0x2711;//10001
    // mol支付
    protected static final int PAY_PROVIDER_MOL = 0x2713;
    // bluepay支付
    protected static final int PAY_PROVIDER_BLUEPAY = 0x2715;
    //Upay
    protected static final int PAY_PROVIDER_UPAY = 0x271D;
    //mycard
    protected static final int PAY_PROVIDER_MYCARD = 0x271F;
    //MimoPay
    protected static final int PAY_PROVIDER_MIMOPAY = 0x271A;
    /**
     * Payment result codes; checkAndEnsureGGPayInfo returns CODE_PAY_FAIL (2) for any missing
     * order field, and preparePay forwards it to the pay callback.
     */
    public static final int CODE_PAY_SUCCESS = 0;
    public static final int CODE_PAY_CANCEL = 1;
    public static final int CODE_PAY_FAIL = 2;
    //绑定账号
    public static final int CODE_BIND_EMAIL_SUCCESS = 3;
    /**
     * Both CODE_BIND_EG_SUCCESS (0) and CODE_BIND_EMAIL_SUCCESS (3) mean success in checkIsBind;
     * the value tells the caller whether the account or the email binding was confirmed.
     */
    public static final int CODE_BIND_EG_SUCCESS = 0;
    public static final int CODE_BIND_CANCEL = 1;
    public static final int CODE_BIND_FAIL = 2;
    /**
     * Negative codes for network, server and parameter failures, kept apart from the positive
     * server status codes below.
     */
    public static final int NETWORK_ERROR = -3;
    public static final int SERVER_ERROR = -1;
    public static final int PARAM_ERROR = -2;

    /**
     * Server status codes; this file itself compares OPERATOR_SUCCESS, NOT_BIND_EMAIL and
     * NOT_BIND_EGACCOUNT in checkIsBind and PASSWORD_ERROR in login.
     */
    public static final int OPERATOR_SUCCESS = 0;
    public static final int CODE_TYPE_ERROR = 6003;
    public static final int INTERFACE_IS_NOT_ALLOW = 7001;
    public static final int APPID_EMPTY_ERROR = 7002;
    public static final int PLATFORMID_EMPTY_ERROR = 7003;
    public static final int BIND_KEY_ERROR = 2011;
    public static final int BIND_CODE_ERROR = 2012;
    public static final int BIND_CODE_EXPIRY = 2013;
    public static final int NOT_BIND_PHONENUMBER = 2014;
    public static final int PHONE_NUMBER_ERROR = 2015;
    public static final int NOT_BIND_EMAIL = 2016;
    public static final int EMAIL_ERRRO = 2017;
    public static final int PHONE_CODE_ERROR = 6001;
    public static final int SEND_PHONE_CODE_ERROR = 6002;
    public static final int SEND_CODE_OVER_LIMIT = 6005;
    public static final int CACHE_ERROR = 5001;

    public static final int STATUS_CHANGE_ERROR = 4004;
    public static final int UNSURPPORTED_CURRENCY = 4006;
    public static final int CHECK_SIGN_ERROR = 4007;
    public static final int EG_NOT_ENOUGH = 4003;
    public static final int ORDER_STATUS_ERROR = 4002;
    public static final int ORDER_TYPE_ERROR = 4000;
    public static final int NO_SUCH_ORDER = 4001;
    public static final int NO_SUCH_APPINFO = 4008;
    public static final int GOOGLE_VERIFY_ERROR = 4010;
    public static final int GOODS_PAY_FAIL = 4012;
    public static final int ADD_EG_POINT_ERROR = 4005;
    public static final int SIGN_ERROR = 3001;
    /**
     * ACCESSTOKEN 校验失败
     */
    public static final int ACCESSTOKEN_ERROR = 3000;
    public static final int USER_NO_EXISTS_ERROR = 2002;
    public static final int ALEADY_EXISTED = 2003;
    public static final int USERNAME_ALEADY_EXISTED = 2004;

    public static final int PHONENUM_ALEADY_EXISTED = 2005;
    public static final int EMAIL_ALEADY_EXISTED = 2006;
    public static final int USER_TYPE_ERROR = 2008;
    public static final int ALREADY_BINDED = 2009;
    public static final int NOT_BIND_EGACCOUNT = 2010;

    public static final int LONGIN_PARAM_ERROR = 20001;

    public static final int PHONE_CODE_ERROR_WIFI = 30001;
    public static final int REGISTER_PHONENUM_REPEAT_ERROR = 30002;
    public static final int NO_SUCH_RECORD = 4015;

    //goodsPay
    public static final int GOODS_PRICE_NOT_SET = 4017;
    public static final int PRICE_ERROR = 4016;

    public static final int PHONE_LOGIN_LOCK_NATIONAL_CODE = 2018;
    public static final int GOODS_PRICE_NOT_EQUALS = 4018;


    public static final int PASSWORD_ERROR = 2007;

    /**
     * String forms of the login types; the numeric type stored by setLastLoginType uses the same
     * values (0 EG, 1 device, 2 Facebook, 4 Google) in login().
     */
    public static final String DEVICE_LOGIN_TYPE = "1";
    public static final String EG_LOGIN_TYPE = "0";
    public static final String FB_LOGIN_TYPE = "2";
    public static final String GP_LOGIN_TYPE = "4";

    /**
     * Created on first getInstance call and shared by every caller.
     */
    private static EGSDKMgr mInstance;
    public EGSDK.PayCallback mPayCallback;
    public EGSDK.BindindCallback mBindCallback;
    private EGSDK.LoginCallback mLoginCallback;
    public EGSDK.UserInfo mUserInfo;

    /**
     * Order map from the most recent preparePay call, kept even when validation fails.
     */
    public Map<String, String> mPayInfo;
    private static String TAG = "EGSDKMgr";
    /**
     * Starts empty until setPaymentType is called.
     */
    private String paymentType = "";
    /**
     * Activities registered through addActivity so killProgress can finish them together; entries
     * remain in the list after being finished.
     */
    private List<Activity> activityList = new ArrayList<>();

    public static EGSDKMgr getInstance() {
        if (mInstance == null)
            mInstance = new EGSDKMgr();
        return mInstance;
    }

    /**
     * The contains check keeps duplicates out, so each registered activity is finished once per
     * killProgress call.
     */
    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Finishes every registered activity in insertion order, skipping null entries.
     */
    public void killProgress() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Opens the "GooglePay" screen, the same screen showPayviewByBack returns to when in
     * third-party pay mode.
     */
    public void showChoosePayway(Map<String, String> info, EGSDK.PayCallback callback) {

        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent showIntent = new Intent(mActivity,
                NewMainDialogActivity.class);
        showIntent.putExtra("Action", "GooglePay");
        mActivity.startActivity(showIntent);

    }

    /**
     * Opens the "EGPointEnoughPay" screen; the no-argument overload below opens the same screen.
     */
    public void showEGPointEnoughPayway(Map<String, String> info, EGSDK.PayCallback callback) {

        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent showIntent = new Intent(mActivity,
                NewMainDialogActivity.class);
        showIntent.putExtra("Action", "EGPointEnoughPay");
        mActivity.startActivity(showIntent);

    }

    public void showEGPointEnoughPayway() {

        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent showIntent = new Intent(mActivity,
                NewMainDialogActivity.class);
        showIntent.putExtra("Action", "EGPointEnoughPay");
        mActivity.startActivity(showIntent);

    }

    /**
     * Opens the dialog with the "Banding" action.
     */
    public void showBandingPayway(Map<String, String> info, EGSDK.PayCallback callback) {
        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent showIntent = new Intent(mActivity,
                NewMainDialogActivity.class);
        showIntent.putExtra("Action", "Banding");
        mActivity.startActivity(showIntent);
    }

    /**
     * Opens the dialog with the "Recharge" action.
     */
    public void showRechargePayway() {

        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent showIntent = new Intent(mActivity,
                NewMainDialogActivity.class);
        showIntent.putExtra("Action", "Recharge");
        mActivity.startActivity(showIntent);
    }

    /**
     * Opens the "BindAccount" screen; checkIsBind and isBindEmail come here when the user has no
     * bound account.
     */
    public void showBindEGAccount() {
        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent showIntent = new Intent(mActivity,
                NewMainDialogActivity.class);
        showIntent.putExtra("Action", "BindAccount");
        mActivity.startActivity(showIntent);
    }

    /**
     * Opens the "BindEmail" screen.
     */
    public void showBindEmail() {
        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent showIntent = new Intent(mActivity,
                NewMainDialogActivity.class);
        showIntent.putExtra("Action", "BindEmail");
        mActivity.startActivity(showIntent);
    }

    /**
     * Back handling: when the "thirdpay" param reads "yes" (default "no" if unset), the running
     * dialog swaps back to the GooglePay fragment instead of closing; otherwise the given activity
     * is finished.
     */
    public void showPayviewByBack(Activity context) {
        // 仅当是通过支付调用图形界面的时才允许不完全关闭，回到支付选项列表
        if (EGUtil.getParam(context, "thirdpay", "no").equals("yes")) {
            NewMainDialogActivity.getInstance().createFragmentForDialog(
                    "GooglePay");
        } else
            context.finish();
    }

    /**
     * The flag is stored as an int; only 1 means true, and an unset value reads as 0, so
     * auto-login is off by default.
     */
    public boolean isAutoLogin() {
        Context context = EGSDKImpl.getInstance().getContext();
        return EGPreference.readInt(context, EGPreference.EG_PREF_LOGIN_DIRECTLY, 0) == 1;
    }

    /**
     * Stores 1 for true and 0 for false, matching the check in isAutoLogin.
     */
    public void setAutoLogin(boolean autoLogin) {
        EGUtil.log(TAG, "setAutoLogin " + autoLogin);
        Context context = EGSDKImpl.getInstance().getContext();
        EGPreference.saveInt(context, EGPreference.EG_PREF_LOGIN_DIRECTLY, autoLogin ? 1 : 0);

    }

    /**
     * An unset value reads as 0, which login() treats as an EG account login.
     */
    public int getLastLoginType() {
        Context context = EGSDKImpl.getInstance().getContext();
        return EGPreference.readInt(context, EGPreference.EG_PREF_LOGIN_TYPE, 0);
    }

    /**
     * Clears the cached user and turns auto-login off before showing "Login", so later launches
     * won't replay an account until a successful auto-login or another caller sets the flag again.
     */
    private void showLoginView(EGSDK.LoginCallback callback) {
        mLoginCallback = callback;
        mUserInfo = null;
        EGSDKMgr.getInstance().setAutoLogin(false);
        final Context context = EGSDKImpl.getInstance().getContext();
        Intent i = new Intent(context, NewMainDialogActivity.class);
        i.putExtra("Action", "Login");
        context.startActivity(i);
    }

    /**
     * Only when EG_SDK_ISFIRST holds "nofirst" does this go through showLoginView, which also
     * resets user info and auto-login; any other value opens "Loginentry" and leaves both
     * untouched.
     */
    private void showLoginEntryView(EGSDK.LoginCallback callback) {
        String isFirstLogin = EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
        if (isFirstLogin.equals("nofirst")) {
            showLoginView(callback);
        } else {
            mLoginCallback = callback;
            final Context context = EGSDKImpl.getInstance().getContext();
            Intent i = new Intent(context, NewMainDialogActivity.class);
            i.putExtra("Action", "Loginentry");
            context.startActivity(i);
        }
    }

    /**
     * Opens "Loginentry" without consulting the first-login flag; login() uses it when the
     * phone-state permission is missing.
     */
    private void showLoginEntryViewWithNoPermission(EGSDK.LoginCallback callback) {
        mLoginCallback = callback;
        final Context context = EGSDKImpl.getInstance().getContext();
        Intent i = new Intent(context, NewMainDialogActivity.class);
        i.putExtra("Action", "Loginentry");
        context.startActivity(i);
    }

    /**
     * A failed result calls EGSDKImpl.login() before the stored callback runs. Example: a replay
     * that fails with PASSWORD_ERROR (2007) is not 0, so login() is restarted and the callback
     * still receives 2007.
     */
    public void notifyLoginDone(int result, EGSDK.UserInfo info) {
        EGUtil.log(TAG, "notifyLoginDone code = " + result);
        if (result != CODE_LOGIN_SUCCESS) {
            EGSDKImpl.getInstance().login();
        }
        if (mLoginCallback != null)
            mLoginCallback.onLoginResult(result, info);
    }

    /**
     * The permission check comes first: without the read-phone-state permission, saved accounts
     * and auto-login are skipped entirely.
     */
    public void login(EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "login");
        mLoginCallback = callback;
        Activity context = EGSDKImpl.getInstance().getContext();

        boolean hasPermission = PermissionUtils.hasSelfPermissions(context, PermissionUtils.permissionReadPhoneState);
        if (!hasPermission) {
            showLoginEntryViewWithNoPermission(callback);
            return;
        }

        // Without auto-login, any saved account leads to the full login screen; with zero saved
        // accounts the entry screen is chosen.
        if (!isAutoLogin()) {
            int cnt = AccountMgr.getInstance().getAccCnt();
            if (cnt > 0) {
                showLoginView(callback);
            } else {
                showLoginEntryView(callback);
            }
        } else {
            // 有上次登录保存的账号，直接登录
            UiUtil.showLoading(context, context.getResources().getString(context.getResources().getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
            // 上次登录方式是eg登录
            if (getLastLoginType() == 0) {
                // 登录的为默认账号
                AccountMgr.Account df = AccountMgr.getInstance().getDefault();
                // The default account is gone, so auto-login is turned off and the loading dialog
                // closed before the entry screen opens.
                if (df == null) {
                    // 保存的默认账号没了，取消自动登录
                    getInstance().setAutoLogin(false);
                    UiUtil.dissmissLoading(context);
                    showLoginEntryView(callback);
                } else {
                    // Replays the saved credentials; the result sets auto-login on success (0) and
                    // off for any other code, so one failure stops the next launch from retrying.
                    NetWorkMgr.getInstance().doLogin(df.account, df.new_pwd,
                            df.old_pwd, df.type, new EGSDK.LoginCallback() {
                                @Override
                                public void onLoginResult(int statecode,
                                                          EGSDK.UserInfo info) {
                                    UiUtil.dissmissLoading(context);
                                    if (statecode != EGSDKMgr.CODE_LOGIN_SUCCESS) {
                                        getInstance().setAutoLogin(false);
                                    } else {
                                        getInstance().setAutoLogin(true);
                                    }

                                    // 如果自动登录失败-密码不对,删除默认密码
                                    if (statecode == EGSDKMgr.PASSWORD_ERROR) {
                                        AccountMgr.getInstance().delDefaultPwd();
                                    }

                                    // Routing through notifyLoginDone means a failed replay also
                                    // restarts EGSDKImpl.login() before the caller's callback is
                                    // told.
                                    notifyLoginDone(statecode, info);
                                }

                            });
                }
            } else if (getLastLoginType() == 1) {
                // 登录方式为快速登录，直接调用快速登录接口
                EGSDKImpl.getInstance().loginFastDevice();
            } else if (getLastLoginType() == 2) {
                // facebook登录
                UiUtil.dissmissLoading(context);
                // Facebook and Google replays close the loading dialog first, while the device
                // branch above leaves it showing.
                EGSDKImpl.getInstance().loginFastFb();

            } else if (getLastLoginType() == 4) {
                // Google登录
                UiUtil.dissmissLoading(context);
                EGSDKImpl.getInstance().loginFastGoogle();
            } else {
                // Any other stored type, such as 3, which setLastLoginType accepts, falls back to
                // the entry screen.
                showLoginEntryView(callback);
            }
        }
    }

    /**
     * Both return values are discarded; the lasting effect is that getAdvertiseId saves a usable
     * id under EG_SDK_DEVICEID.
     */
    public void getDeviceIdOrAdvertiseId() {
        Context context = EGSDKImpl.getInstance().getContext();
        getExistSaveDeviceId(context);
        getAdvertiseId(context);
    }

    /**
     * Returns the saved id, or null when the context is null, the stored string is empty, or it
     * contains the "CannotGetDeviceId" marker.
     */
    String getExistSaveDeviceId(Context context) {
        if (context == null)
            return null;
        String deviceId = EGPreference.readString(context,
                EGPreference.EG_SDK_DEVICEID);
        if (deviceId.equals("") || deviceId.contains("CannotGetDeviceId")) {
            return null;
        }
        return deviceId;
    }

    /**
     * Takes the id from EGUtil.getDeviceId and, only when it is non-null, non-empty and lacks the
     * "CannotGetDeviceId" marker, saves it under the key getExistSaveDeviceId reads.
     */
    String getAdvertiseId(Context context) {
        if (context == null)
            return null;
        String deviceId = EGUtil.getDeviceId(context);
        if (deviceId == null || deviceId.contains("CannotGetDeviceId") || deviceId.equals("")) {
            return null;
        }
        EGPreference.saveString(context, EGPreference.EG_SDK_DEVICEID,
                deviceId);
        return deviceId;
    }

    /**
     * Clears the cached user and reports CODE_LOGOUT with null info to the last stored login
     * callback, if any.
     */
    public void doLogout() {
        mUserInfo = null;

        if (mLoginCallback != null)
            mLoginCallback.onLoginResult(CODE_LOGOUT, null);
    }

    /**
     * Clears only mUserInfo; the stored callbacks, pay info and activity list stay set.
     */
    public void destroy() {
        mUserInfo = null;

    }

    /**
     * Only a success code shows a toast. The name is chosen as account, else thirdNickName, else
     * the guest string; e.g. a null account and nickname "Player1" gives "Player1," followed by
     * the welcome-back text.
     */
    public void showWelcome(int statecode, EGSDK.UserInfo info) {
        if (statecode == CODE_LOGIN_SUCCESS) {
            Activity context = EGSDKImpl.getInstance().getContext();
            String name;
            if (info.account != null) {
                name = info.account;
            } else if (info.thirdNickName != null) {
                name = info.thirdNickName;
            } else {
                name = RUtils.getString(context, "eg_string_user_guest");
            }
            String str = name + "," + RUtils.getString(context, "eg_string_welcome_back");
            UiUtil.showToast(context, str);
        }
    }

    /**
     * Accepts 0 to 4 inclusive and silently ignores anything else, so -1 or 5 leaves the stored
     * type unchanged.
     */
    public void setLastLoginType(int type) {
        if (type < 0 || type > 4) {
            return;
        }
        Context mContext = EGSDKImpl.getInstance().getContext();
        EGPreference.saveInt(mContext, EGPreference.EG_PREF_LOGIN_TYPE, type);
    }

    /**
     * Entry point for login screens; it goes through notifyLoginDone, so UI failures also restart
     * EGSDKImpl.login().
     */
    public void onUiLoginDone(int result, EGSDK.UserInfo userInfo) {
        EGUtil.log(TAG, "onUiLoginDone");
        notifyLoginDone(result, userInfo);
    }

    /**
     * The callback is stored before validation so notifyPayFinalResult can reach it; on failure
     * the caller gets CODE_PAY_FAIL both through the callback and as the return value, and 0 means
     * the order is ready.
     */
    public int preparePay(Map<String, String> payInfo, EGSDK.PayCallback callback) {

        mPayInfo = payInfo;
        mPayCallback = callback;
        int ret = this.checkAndEnsureGGPayInfo(payInfo);
        if (ret != 0)
            notifyPayFinalResult(ret);

        return ret;
    }

    /**
     * Does nothing when no pay callback has been stored.
     */
    public void notifyPayFinalResult(int code) {
        EGUtil.log(TAG, "notifyPayFinalResult:" + code);
        if (mPayCallback != null) {
            mPayCallback.onPayResult(code);
        }
    }

    /**
     * Checks pay_description, server_id, role_id, goodsName and then goodsId; the first absent or
     * empty value returns CODE_PAY_FAIL. The local named account holds the goodsId value.
     */
    private int checkAndEnsureGGPayInfo(Map<String, String> payInfo) {
        String account = payInfo.get("goodsId");
        String goodsName = payInfo.get("goodsName");
        String role_id = payInfo.get("role_id");
        String server_id = payInfo.get("server_id");
        String pay_description = payInfo.get("pay_description");
        if (TextUtils.isEmpty(pay_description)) {
            return EGSDKMgr.CODE_PAY_FAIL;
        } else if (TextUtils.isEmpty(server_id)) {
            return EGSDKMgr.CODE_PAY_FAIL;
        } else if (TextUtils.isEmpty(role_id)) {
            return EGSDKMgr.CODE_PAY_FAIL;
        } else if (TextUtils.isEmpty(goodsName)) {
            return EGSDKMgr.CODE_PAY_FAIL;
        } else if (TextUtils.isEmpty(account)) {
            return EGSDKMgr.CODE_PAY_FAIL;
        }

        return 0;
    }

    /**
     * Returns this manager's cached user; checkIsBind reads user info from EGSDKImpl instead.
     */
    public EGSDK.UserInfo getUserInfo() {
        return mUserInfo;
    }


    public void setPaymentType(String type) {
        paymentType = type;
    }

    public String getPaymentType() {
        return paymentType;
    }

    /**
     * "bindAccount".endsWith(type) is true whenever type is a suffix of "bindAccount", e.g.
     * "bindAccount", "Account" or "", and a null type throws; every other value takes the email
     * path.
     */
    public void checkIsBind(String type, EGSDK.BindindCallback callback) {
        mBindCallback = callback;

        final EGSDK.UserInfo mInfo = EGSDKImpl.getInstance().getUserInfo();
        final Activity context = EGSDKImpl.getInstance().getContext();

        if ("bindAccount".endsWith(type)){
            // An already bound account is reported at once as CODE_BIND_EG_SUCCESS with no network
            // call; otherwise the bind screen opens and the callback is not called here.
            if(mInfo.accountBound){
                notifyBindFinalResult(CODE_BIND_EG_SUCCESS, mInfo);
            }else {
                EGSDKMgr.getInstance().showBindEGAccount();
            }

        }else {
            // Asks the server about the email binding. Success marks emailBound and reports code
            // 3. NOT_BIND_EMAIL opens the email screen, and NOT_BIND_EGACCOUNT shows a toast and
            // opens account binding. Any other code shows the message StateCodeUtil maps for it,
            // without calling the bind callback.
            NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int statecode, NetWorkMgr.NetworkResult result) {
                    if (statecode == OPERATOR_SUCCESS){
                        mInfo.emailBound = true;
                        EGSDKMgr.this.notifyBindFinalResult(CODE_BIND_EMAIL_SUCCESS, mInfo);
                    }else if (statecode == EGSDKMgr.NOT_BIND_EMAIL){
                        EGSDKMgr.getInstance().showBindEmail();
                    }else if(statecode == EGSDKMgr.NOT_BIND_EGACCOUNT){
                        UiUtil.showToast(context, context.getResources().getString(context.getResources().getIdentifier("eg_new_account_binding_email_no_acc","string",context.getPackageName())));
                        EGSDKMgr.getInstance().showBindEGAccount();
                    }else{
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, statecode));
                    }
                }
            });
        }

    }

    /**
     * Does nothing when no bind callback has been stored.
     */
    public void notifyBindFinalResult(int code, EGSDK.UserInfo userInfo) {
        EGUtil.log(TAG, "notifyBindFinalResult:" + code);
        if (mBindCallback != null) {
            mBindCallback.onBindResult(code, userInfo);

        }
    }

    /**
     * With an account bound but no email it opens the email screen; with no account it shows a
     * toast and opens account binding; with both bound it does nothing.
     */
    private void isBindEmail(EGSDK.UserInfo userInfo,Activity context,int code){
        if (!userInfo.emailBound && userInfo.accountBound){
            // show bind email Activity
            EGSDKMgr.getInstance().showBindEmail();
        }else if (!userInfo.accountBound){
            UiUtil.showToast(context, context.getResources().getString(context.getResources().getIdentifier("eg_new_account_binding_email_no_acc","string",context.getPackageName())));
            EGSDKMgr.getInstance().showBindEGAccount();
        }
    }
}
