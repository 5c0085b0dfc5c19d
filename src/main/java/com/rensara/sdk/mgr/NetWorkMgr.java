/*
 * Builds signed form requests for account, login, verification-code, binding and payment
 * endpoints, sends them through EGHttpUtil, and turns each JSON reply into a NetworkResult or
 * EGSDK.UserInfo with an EGParserJson method. Most public methods put the whole request, parse and
 * callback inside a Runnable handed to EGTurAsyncTask.runAsyncParallel, and where a callback is
 * given they report to it from inside that Runnable. handleGGPayByServer and initPaymentParams
 * instead do their work on the calling thread. Session data is read from EGSDKImpl.getUserInfo and
 * order details from the EGSDKMgr.mPayInfo map, and the login paths write the resulting user into
 * EGSDKMgr.mUserInfo. Every request is signed by passing the finished parameter map to
 * EGUtil.getMd5Sign and then adding the result under "sign".
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.third.fbv4.Gp;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.IOUtils;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NetWorkMgr {

    /**
     * Lazily created shared instance handed out by getInstance; the login flows below also reach
     * their private helpers through it.
     */
    private static NetWorkMgr mInstance;
    private static String TAG = "NetWorkMgr";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NetWorkMgr getInstance() {
        if (null == mInstance) {
            mInstance = new NetWorkMgr();
        }
        return mInstance;
    }

    /**
     * DeviceLogin is stored in UserInfo.thirdAccountType by loginDeviceV2, while FBLogin and
     * GPLogin are sent as third_type by the two third-party login paths through doFastRegister.
     */
    private static String DeviceLogin = "1";
    private static String FBLogin = "2";
    private static String GPLogin = "4";


    /**
     * Receives the server code together with the parsed result. It is called from inside the
     * request Runnable, and most methods call it only when the parser returned a non-null result.
     */
    public interface EGNetCallBack {

       void onResult(int code, NetworkResult result);
    }

    /**
     * A freshly built result reports EGSDKMgr.NETWORK_ERROR until something sets code, so an
     * untouched result reads as a network failure.
     */
    public static class NetworkResult {
        public int code = EGSDKMgr.NETWORK_ERROR;
        public String result;

        /**
         * networkErr pairs NETWORK_ERROR with reasons[0] and serverErr pairs SERVER_ERROR with
         * reasons[1], so the order of the reasons array must match these two indexes.
         */
        public void networkErr() {
            code = EGSDKMgr.NETWORK_ERROR;
            result = reasons[0];
        }

        public void serverErr() {
            code = EGSDKMgr.SERVER_ERROR;
            result = reasons[1];
        }
    }

    /**
     * Read only by index, 0 for network errors and 1 for server errors; reordering the entries
     * would swap the two messages.
     */
    private static String[] reasons = new String[]{"please check your network",
                                                    "server is error"};

    /*向服务器获取充值订单*/
    public void doRequestRechargeOrderId(final String totalMoney, final String currency, final String egPointCount, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doRequestRechargeOrderId ......");
        // The request, the parse and the callback all run inside this Runnable, so nothing is
        // returned to the caller directly and results arrive only through callback.
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Context context = EGSDKImpl.getInstance().getContext();
                EGSDK.UserInfo mUserInfo = EGSDKImpl.getInstance().getUserInfo();
                // EGSDKMgr.mPayInfo must already be set, because the get below runs with no null
                // check; if the map is missing, the Runnable stops there and the callback is not
                // reached.
                Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;

                Map<String, String> dparams = new HashMap<String, String>();
                // With no logged-in user, uid and access_token are left out, but the request is
                // still signed and sent.
                if (mUserInfo != null) {
                    dparams.put("uid", mUserInfo.longUid);
                    dparams.put("access_token", mUserInfo.token);
                }
                dparams.put("pay_platform_id", mPayInfo.get("PaySDK-ProviderId"));
                // The three amount fields go in together or not at all: if any one of totalMoney,
                // currency or egPointCount is null, none of the three is sent.
                if (null != totalMoney && null != currency && null != egPointCount) {
                    dparams.put("total_money", totalMoney);
                    dparams.put("currency", currency);
                    dparams.put("eg_point_count", egPointCount);
                }
                dparams.put("app_id", EGSDKImpl.getInstance().getAppId());
                dparams.put("app_name", EGSDKImpl.getInstance().getAppName());
                dparams.put("app_platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
                dparams.put("pay_phone_type", "android");
                dparams.put("pay_phone_pattern", EGUtil.getLocalInfo());
                dparams.put("device_id", EGUtil.getDeviceId(context));
                // The signature covers every parameter put so far, so a new field must be added
                // above this point; one put after it would be sent without being covered by sign.
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String postParam = "https://safeapi.vendor.example/gamepaysdk/pay/sdk/recharge_order/create";
                String dJsonRechargeOrder = EGHttpUtil.doPost(postParam, dparams, "UTF-8");
                EGUtil.log(TAG, "doRequestRechargeOrderId https://safeapi.vendor.example/gamepaysdk/pay/sdk/recharge_order/create " + dJsonRechargeOrder);
                // parserGetOrderId turns the reply into a code and a result. If it returns null,
                // the callback is skipped and the caller gets no notice at all.
                NetworkResult result = EGParserJson.parserGetOrderId(dJsonRechargeOrder);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });
    }

    /**
     * Holds the result text of the last doRequestEGPoint reply that had code 0. It keeps its
     * initial value until such a reply arrives, and a failed request leaves the previous value in
     * place.
     */
    public static String egpoint = "-100";
    /**
     * Asks for the current user's point value with a signed GET, stores it in egpoint on success,
     * and then reports the parsed result.
     */
    public void doRequestEGPoint(final EGNetCallBack callback) {
        EGUtil.log(TAG, "doRequestRechargeOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                EGSDK.UserInfo mUserInfo = instance.getUserInfo();
                Map<String, String> dparams = new HashMap<String, String>();
                dparams.put("platform_id", instance.CHANNEL_ID);
                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("app_id", instance.getAppId());

                if (mUserInfo != null) {
                    dparams.put("uid", mUserInfo.longUid);
                    dparams.put("access_token", mUserInfo.token);
                }

                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                // For a GET, getRequestData encodes every parameter, sign included, and the result
                // is appended to the URL, so all values travel in the query string rather than a
                // body.
                String webUrl = "https://safeapi.vendor.example/gamepaysdk/pay/sdk/get_egpoint" + EGHttpUtil.getRequestData("GET", dparams, "UTF-8");
                String dJsonEGPoint = EGHttpUtil.get(webUrl);
                EGUtil.log(TAG, "doRequestEGPoint " + webUrl + " " + dJsonEGPoint);
                NetworkResult result = EGParserJson.parserGetResult(dJsonEGPoint);
                // egpoint is updated before the callback runs, so a callback that reads it sees
                // the new value. For example, code 0 with result "250" sets egpoint to "250" and
                // then calls onResult(0, result); any other code leaves egpoint unchanged.
                if (result != null && result.code == 0) {
                    egpoint = result.result;
                }

                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });
    }

    /**
     * Creates a purchase order from order_type plus the item, role and server details held in
     * EGSDKMgr.mPayInfo; the reply is read with parserGetOrderId, the same parser used for
     * recharge orders.
     */
    public void doGetPurchaseOrderId(final String order_type, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doGetPurchaseOrderId ......");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                // Like the recharge request, this needs mPayInfo to be set before the call, since
                // several get calls below dereference it without a check.
                Map<String, String> payinfo = EGSDKMgr.getInstance().mPayInfo;

                String url = "https://safeapi.vendor.example/gamepaysdk/purchase_order/create";
                Map<String, String> dparams = new HashMap<String, String>();
                // uid and cp_uid come from two different UserInfo fields, longUid and uid, so both
                // must be filled for a logged-in user.
                if (null != userInfo) {
                    dparams.put("uid", userInfo.longUid);
                    dparams.put("cp_uid", userInfo.uid);
                }

                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("order_type", order_type);
                // Reads mPayInfo keys role_id, goodsId, pay_description, server_id and
                // notify_cp_url. A missing key yields null, which HashMap stores as a null value
                // instead of leaving the parameter out.
                dparams.put("role_id", payinfo.get("role_id"));
                dparams.put("goods_id", payinfo.get("goodsId"));
                // goods_count is fixed at "1", so each order covers a single unit of goodsId.
                dparams.put("goods_count", "1");
                dparams.put("app_id", instance.getAppId());
                dparams.put("app_platform_id", instance.CHANNEL_ID);
                dparams.put("os", "android ");
                dparams.put("phone_model", EGUtil.getLocalInfo());
                dparams.put("pay_description", payinfo.get("pay_description"));
                dparams.put("server_id", payinfo.get("server_id"));
                dparams.put("notify_cp_url", payinfo.get("notify_cp_url"));

                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String dJsonPurchaseOrderId = EGHttpUtil.doPost(url, dparams, "UTF-8");
                EGUtil.log(TAG, "doGetPurchaseOrderId " + url + " " + dJsonPurchaseOrderId);
                NetworkResult result = EGParserJson.parserGetOrderId(dJsonPurchaseOrderId);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });
    }


    /**
     * Sends orderId and pwd together with the session's uid and token to the pay endpoint for an
     * existing order, and reports parserPostJson's result to the callback.
     */
    public void doResumeEGPoint(final String orderId, final String pwd, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

                String urlString = "https://safeapi.vendor.example/gamepaysdk/pay/sdk/purchase_order/eg_pay";

                Map<String, String> dparams = new HashMap<String, String>();
                if (null != userInfo) {
                    dparams.put("uid", userInfo.longUid);
                    dparams.put("access_token", EGSDKImpl.getInstance().getUserInfo().token);
                }

                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                // orderId is expected to be an id returned earlier by one of the order-creation
                // requests above; here it is passed through unchanged.
                dparams.put("order_id", orderId);
                dparams.put("password", pwd);
                dparams.put("app_id", instance.getAppId());
                dparams.put("platform_id", instance.CHANNEL_ID);

                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String dJsonResumeEGPoint = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doResumeEGPoint " + urlString + " " + dJsonResumeEGPoint);
                NetworkResult result = EGParserJson.parserPostJson(dJsonResumeEGPoint);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });


    }

    /**
     * Resets a password using only the phone number and the code the user received, with no uid or
     * token. md5Pwd is sent as new_password exactly as given.
     */
    public void doPhoneChgPwd(final String md5Pwd, final String phoneNumber, final String yzmNumber, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doPhoneChgPwd phoneNumber = " + phoneNumber);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();

                String urlString = "https://safeapi.vendor.example/gameusersdk/user/phonenum_reset_password";

                Map<String, String> dparams = new HashMap<String, String>();

                dparams.put("phonenum", phoneNumber);
                dparams.put("code", yzmNumber);
                dparams.put("new_password", md5Pwd);
                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("app_id", instance.getAppId());
                dparams.put("platform_id", instance.CHANNEL_ID);

                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String dJsonChgPwd = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doPhoneChgPwd " + urlString + " " + dJsonChgPwd);
                NetworkResult result = EGParserJson.parserPostJson(dJsonChgPwd);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });
    }


    /**
     * Takes the platform, device and app ids from its arguments instead of reading EGSDKImpl.
     * There is no callback: the reply and mActivity go straight to parserSyncCfg, so any effect of
     * this request comes from that parser.
     */
    public void doGetSyncCfg(final String platform_id, final String imei, final String appId, final Activity mActivity) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> dparams = new HashMap<String, String>();
                dparams.put("app_id", appId);
                dparams.put("platform_id", platform_id);
                // version is fixed at "1" and os at "android"; both are covered by the signature
                // like every other field.
                dparams.put("version", "1");
                dparams.put("os", "android");
                dparams.put("device_id", imei);
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);
                String syncCfg = "https://safeapi.vendor.example/gameusersdk/param/confirm";
                String syncCfgResult = EGHttpUtil.doPost(syncCfg, dparams, "UTF-8");
                EGUtil.log(TAG, "syncCfg " + syncCfg + " " + syncCfgResult);
                EGParserJson.parserSyncCfg(syncCfgResult, mActivity);
            }
        });
    }

    /**
     * Fetches a key with a signed GET built from the three caller-supplied ids, then hands the
     * reply and mActivity to parserGoogleKeyJson. It has no callback.
     */
    public void doGetGoogleKey(final String platform_id, final String deviceid, final String appId, final Activity mActivity) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> dparams = new HashMap<String, String>();
                dparams.put("platform_id", platform_id);
                dparams.put("device_id", deviceid);
                dparams.put("app_id", appId);
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);
                String googleKeyUrl = "https://safeapi.vendor.example/gamepaysdk/pay/sdk/google_key/get" + EGHttpUtil.getRequestData("GET", dparams, "UTF-8");
                String googleKeyResult = EGHttpUtil.get(googleKeyUrl);
                EGUtil.log(TAG, "syncGetKey " + googleKeyUrl + " GoogleKey json " + googleKeyResult);
                EGParserJson.parserGoogleKeyJson(googleKeyResult, mActivity);
            }
        });
    }

    /*自动注册*/

    private void doFastRegister(final String third_uid, final String third_type, final String third_name, final String third_password, final boolean silent, final EGSDK.LoginCallback callback) {

        // Shared back end for the third-party logins: it registers or logs in by third-party id
        // and then reports an EGSDK.UserInfo to the LoginCallback.
        EGUtil.log(TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type + " third_name=" + third_name);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> dparams = new HashMap<String, String>();
                dparams.put("third_uid", third_uid);
                dparams.put("third_type", third_type);
                dparams.put("third_name", third_name);
                dparams.put("third_password", third_password);
                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("app_id", instance.getAppId());
                dparams.put("platform_id", instance.CHANNEL_ID);
                dparams.put("os", "android");
                dparams.put("phone_pattern", "android");
                dparams.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);
                String fastLoginUrl = "https://safeapi.vendor.example/gameusersdk/user/fast_login";
                String dLogin = EGHttpUtil.doPost(fastLoginUrl, dparams, "UTF-8");
                EGUtil.log(TAG, "doFastRegister " + fastLoginUrl + " " + dLogin);

                // The parsed UserInfo is dereferenced without a null check, so parserFastRegister
                // must return an object even for a failed reply, with the outcome carried in its
                // code.
                EGSDK.UserInfo mUserInfo = EGParserJson.parserFastRegister(dLogin);
                // thirdUid and thirdAccountType are copied from the arguments rather than from the
                // reply, so they reflect what was sent.
                mUserInfo.thirdUid = third_uid;
                mUserInfo.thirdAccountType = third_type;
                mUserInfo.silent = silent;
                // With silent true, EGSDKMgr.mUserInfo is left as it was, while the callback still
                // receives the new user. Both callers in this class pass false.
                if (!silent) {
                    EGSDKMgr.getInstance().mUserInfo = mUserInfo;
                }
                if (null != callback) {
                    callback.onLoginResult(mUserInfo.code, mUserInfo);
                }

            }
        });
    }

    /*验证码验证*/
    public void doCheckYZM(final String phoneS, final String yzmNumber, final String type, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doCheckYZM phoneS = " + phoneS + " yzmNumber=" + yzmNumber);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> dparams = new HashMap<String, String>();
                // Sends the phone number, the code the user typed and a type value; the server
                // decides validity, and the reply is read with parserPostJson.
                dparams.put("phone_num", phoneS);
                dparams.put("code", yzmNumber);
                dparams.put("type", type);
                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("app_id", instance.getAppId());
                dparams.put("platform_id", instance.CHANNEL_ID);
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);
                String urlString = "https://safeapi.vendor.example/gameusersdk/user/check_code";
                String dJson = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doCheckYZM " + urlString + " " + dJson);
                NetworkResult result = EGParserJson.parserPostJson(dJson);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /*getVerificationCode验证码*/
    public void doSendYZM(final String account, final String phone, final String type, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doSendYZM account = " + account + " phone=" + phone);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();

                Map<String, String> dparams = new HashMap<String, String>();
                // Parameter names differ per endpoint: phone_number here, phone_num in doCheckYZM
                // and phonenum in doPhoneChgPwd. Each name must stay as its endpoint expects.
                dparams.put("phone_number", phone);
                dparams.put("type", type);
                dparams.put("username", account);
                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("app_id", instance.getAppId());
                dparams.put("platform_id", instance.CHANNEL_ID);
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String urlString = "https://safeapi.vendor.example/gameusersdk/code/get_code";
                String dJson = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doSendYZM " + urlString + " " + dJson);
                NetworkResult result = EGParserJson.parserPostJson(dJson);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /**
     * Starts an email-based password reset identified only by username and email, with no session
     * fields and no password.
     */
    public void doChgPwdByEmail(final String account, final String email, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doChgPwdByEmail account = " + account + " email=" + email);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> dparams = new HashMap<String, String>();
                dparams.put("username", account);
                dparams.put("email", email);
                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("app_id", instance.getAppId());
                dparams.put("platform_id", instance.CHANNEL_ID);
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String urlString = "https://safeapi.vendor.example/gameusersdk/user/email_reset_password";
                String dJson = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doChgPwdByEmail " + urlString + " " + dJson);
                NetworkResult result = EGParserJson.parserPostJson(dJson);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });
    }

    /*渠道账号注册*/
    public void doRegister(final String username, final String password, final EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "doRegister .....");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> dparams = new HashMap<String, String>();
                // Registers a new account from username and password and fills in the device, app
                // and platform fields that the other account requests also send.
                dparams.put("username", username);
                dparams.put("password", password);
                dparams.put("os", "android");
                dparams.put("phone_pattern", "android");
                dparams.put("platform_id", instance.CHANNEL_ID);
                dparams.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                dparams.put("app_id", instance.getAppId());
                dparams.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String urlString = "https://safeapi.vendor.example/gameusersdk/user/regist";
                String dJson = EGHttpUtil.doPost(urlString, dparams, "UTF-8");

                EGUtil.log(TAG, "doRegister " + urlString + " " + dJson);

                // The parsed UserInfo is dereferenced directly, so parserRegJson must return an
                // object even for a failed reply.
                EGSDK.UserInfo userInfo = EGParserJson.parserRegJson(dJson);
                // The session is stored only when code is 0 and is cleared to null otherwise. For
                // example, code 0 makes userInfo the current user, while any other code leaves
                // mUserInfo null; in both cases the callback still gets userInfo with its code.
                EGSDKMgr.getInstance().mUserInfo = userInfo.code == 0 ? userInfo : null;
                if (null != callback) {
                    callback.onLoginResult(userInfo.code, userInfo);
                }
            }
        });
    }

    /*渠道账号/邮箱 登录*/
    public void doLogin(final String username, final String new_pwd, final String old_pwd, final String type, final EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "doLogin .....");


        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> loginInfo = new HashMap<String, String>();
                loginInfo.put("login_name", username);
                // Both the new and the old password are sent, and type is passed through so one
                // endpoint can serve the different login modes its callers choose.
                loginInfo.put("password", new_pwd);
                loginInfo.put("old_password", old_pwd);
                loginInfo.put("os", "android");
                loginInfo.put("phone_pattern", "android");
                loginInfo.put("platform_id", instance.CHANNEL_ID);
                loginInfo.put("type", type);
                loginInfo.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                loginInfo.put("app_id", instance.getAppId());
                loginInfo.put("phone_model", EGUtil.getLocalInfo());

                String sign = EGUtil.getMd5Sign(loginInfo);
                loginInfo.put("sign", sign);

                String urlString = "https://safeapi.vendor.example/gameusersdk/user/login";
                String dJson = EGHttpUtil.doPost(urlString, loginInfo, "UTF-8");

                EGUtil.log(TAG, "doLogin " + urlString + " " + dJson);

                EGSDK.UserInfo userInfo = EGParserJson.parserLoginJson(dJson);
                // A normal login is never silent, so the session update below always applies to
                // it.
                userInfo.silent = false;
                // Same rule as doRegister: the user is kept only on code 0, so a failed login
                // leaves no session behind.
                EGSDKMgr.getInstance().mUserInfo = userInfo.code == 0 ? userInfo : null;
                if (null != callback) {
                    callback.onLoginResult(userInfo.code, userInfo);
                }

            }
        });

    }

    /**
     * Asks the server to generate an id. It signs an empty map, so the only parameter sent is
     * sign; loginFastDeviceInternal then uses result.result as a device id.
     */
    private void getFastLoginGeneId(final EGNetCallBack callback) {
        EGUtil.log(TAG, "getFastLoginGeneId .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {


                Map<String, String> dparams = new HashMap<String, String>();


                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String urlString = "https://safeapi.vendor.example/gameusersdk/login/id/gene";
                String dJson = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doLogin " + urlString + " " + dJson);

                NetworkResult result = EGParserJson.parserPostJson(dJson);


                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });

    }

    /*游客登陆(自动注册)*/
    public void loginFastDeviceInternal(final EGSDK.LoginCallback callback) {

        // Clears the current user first, so no earlier session stays set while this login is in
        // progress or if it fails before a new user is stored.
        EGSDKMgr.getInstance().mUserInfo = null;

        final Activity context = EGSDKImpl.getInstance().getContext();
        String existSaveDeviceId = EGSDKMgr.getInstance().getExistSaveDeviceId(context);
        String advertiseId = EGSDKMgr.getInstance().getAdvertiseId(context);
        // A generated id is needed only when both sources are missing. For example, with no saved
        // id and no advertising id it fetches one; if either is present it goes straight to
        // loginDeviceV2 with whatever values exist.
        boolean deviceBlock = existSaveDeviceId == null && advertiseId == null;
        if (deviceBlock) {
            NetWorkMgr.getInstance().getFastLoginGeneId(new EGNetCallBack() {
                @Override
                public void onResult(int code, NetworkResult result) {
                    // On success the generated id is saved under EGPreference.EG_SDK_DEVICEID
                    // before the login starts, and it is passed as the new device id. On failure
                    // only the loading view is dismissed and a toast shown; the caller's callback
                    // is not called.
                    if (0 == code && null != result) {
                        EGPreference.saveString(context, EGPreference.EG_SDK_DEVICEID, result.result);
                        NetWorkMgr.getInstance().loginDeviceV2(null, result.result, callback);
                    } else {
                        UiUtil.dissmissLoading(context);
                        String reason = StateCodeUtil.getStringByCode(context, code);
                        UiUtil.showToast(context, reason);
                    }
                }
            });

        } else {
            // The saved id goes in as the old device id and the advertising id as the new one;
            // either may be null.
            NetWorkMgr.getInstance().loginDeviceV2(existSaveDeviceId, advertiseId, callback);
        }

    }

    /**
     * Performs the device login with whichever ids are non-null, then stores the result as the
     * current user and reports it to the callback.
     */
    private void loginDeviceV2(final String oldDeviceId, final String newDeviceid, final EGSDK.LoginCallback callback) {

        EGUtil.log(TAG, "loginDevice oldDeviceId=" + oldDeviceId + " newDeviceid=" + newDeviceid);
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> dparams = new HashMap<String, String>();
                // A null id is left out of the request entirely rather than sent as an empty
                // value.
                if (oldDeviceId != null) {
                    dparams.put("old_device_id", oldDeviceId);
                }

                if (newDeviceid != null) {
                    dparams.put("new_device_id", newDeviceid);
                }

                dparams.put("app_id", instance.getAppId());
                // This endpoint uses channel_id and client_plat where the other requests use
                // platform_id and os; the names must match what this endpoint expects.
                dparams.put("channel_id", instance.CHANNEL_ID);
                dparams.put("client_plat", "android");

                dparams.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);

                String urlString = "https://safeapi.vendor.example/gameusersdk/user/fast_login/device/v2";
                String dJson = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doFastRegister " + urlString + " " + dJson);

                EGSDK.UserInfo fastUserInfo = EGParserJson.parserFastRegister(dJson);
                // When both ids are given, the second assignment wins. For example, an old id "a"
                // and a new id "b" give thirdUid "b"; with only the old id, thirdUid is "a".
                if (oldDeviceId != null) {
                    fastUserInfo.thirdUid = oldDeviceId;
                }

                if (newDeviceid != null) {
                    fastUserInfo.thirdUid = newDeviceid;
                }

                fastUserInfo.thirdAccountType = DeviceLogin;
                fastUserInfo.silent = false;
                // Unlike doLogin and doRegister, the result is stored whatever its code, so a
                // failed device login still replaces EGSDKMgr.mUserInfo.
                EGSDKMgr.getInstance().mUserInfo = fastUserInfo;
                if (null != callback) {
                    callback.onLoginResult(fastUserInfo.code, fastUserInfo);
                }

            }
        });
    }


    /*fb登陆*/
    public void loginFastFbInternal(final EGSDK.LoginCallback tmpLoginCallback) {
        // Clears the current user before the third-party login starts, so a failed attempt leaves
        // no earlier session set.
        EGSDKMgr.getInstance().mUserInfo = null;
        Fb.getInstance().login(false, new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo info, int code) {
                EGUtil.log(TAG, "loginFb result:" + code);
                // Success needs code 0, a non-null info, and a non-empty value from the static
                // Fb.FbUserInfo.getBtoken; anything else is treated as a failure.
                if (code == 0 && info != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {

                    String uid = Fb.FbUserInfo.getBtoken();
                    // The password is derived from the uid with EGUtil.md5, so repeated logins
                    // with the same uid send the same third_password.
                    String pwd = EGUtil.md5(uid);
                    doFastRegister(uid, FBLogin, Fb.FbUserInfo.Name, pwd, false, tmpLoginCallback);
                } else {
                    // tmpLoginCallback is called here without a null check, so callers must pass a
                    // non-null callback. It receives CODE_LOGIN_FAIL and a null user.
                    tmpLoginCallback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
                }
            }
        });
    }

    /**
     * Runs on the calling thread: it reads a properties file from the app's assets and copies
     * payment settings into static PayConfig fields, and it has no return value or callback.
     */
    public void initPaymentParams(Activity mActivity) {
        EGUtil.log(TAG, "init payment params ...");
        InputStream is = null;
        try {
            is = mActivity.getAssets().open("rensara.properties");
            Properties properties = new Properties();
            properties.load(is);
            // Values read by Properties.load are strings, so the casts hold. An absent key yields
            // null and overwrites any earlier PayConfig value with null.
            PayConfig.FORTUMO_SERVER_ID = (String) properties.get("FORTUMO_SERVER_ID");
            PayConfig.FORTUMO_INAPP_SECRET = (String) properties.get("FORTUMO_INAPP_SECRET");

            PayConfig.MOLSecret_Key = (String) properties.get("MOLSecret_Key");
            PayConfig.MOLApplication_Code = (String) properties.get("MOLApplication_Code");

            PayConfig.MIMOPAY_merchantCode = (String) properties.get("MIMOPAY_merchantCode");
            PayConfig.MIMOPAY_secretKeyStaging = (String) properties.get("MIMOPAY_secretKeyStaging");
            PayConfig.MIMOPAY_secretKeyGateway = (String) properties.get("MIMOPAY_secretKeyGateway");

            PayConfig.cm_guid = (String) properties.get("cm_guid");
            PayConfig.cm_secretKey = (String) properties.get("cm_secretKey");

            PayConfig.upay_key = (String) properties.get("upay_key");
            PayConfig.upay_secret = (String) properties.get("upay_secret");
            PayConfig.upay_channelkey = (String) properties.get("upay_channelkey");

            PayConfig.mycard_KEY = (String) properties.get("mycard_KEY");
            PayConfig.mycard_FacserviceID = (String) properties.get("mycard_FacserviceID");

            EGUtil.log(TAG, "init payment params success");
        } catch (IOException e) {
            e.printStackTrace();
            EGUtil.log(TAG, "init payment params fail");
        } finally {
            // Runs on both paths and receives a null stream when opening the asset failed.
            IOUtils.closeInputStream(is);
        }

    }

    /**
     * Attaches a username and password to the current session's uid and token, then reports
     * parserPostJson's result to the callback.
     */
    public void doBindingRegister(final String username, final String password, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doBindingRegister .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                EGSDK.UserInfo userInfo = instance.getUserInfo();
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                if (userInfo != null) {
                    params.put("uid", userInfo.longUid);
                    params.put("access_token", userInfo.token);
                }
                params.put("platform_id", instance.CHANNEL_ID);
                params.put("os", "android");
                params.put("phone_pattern", "android");
                params.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                params.put("phone_pattern", "android");
                params.put("device_id", EGUtil.getDeviceId(instance.getContext()));
                params.put("app_id", instance.getAppId());
                params.put("phone_model", EGUtil.getLocalInfo());
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String urlString = "https://safeapi.vendor.example/gameusersdk/user/regist_bind";
                String dJson = EGHttpUtil.doPost(urlString, params, "UTF-8");

                EGUtil.log(TAG, "doBindingRegister " + urlString + " " + dJson);

                NetworkResult result = EGParserJson.parserPostJson(dJson);
                if (null != callback) {
                    callback.onResult(result.code, result);
                }
            }
        });

    }

    /**
     * Unlike most methods here, it sends the request on the calling thread and returns the parsed
     * outcome directly instead of through a callback.
     */
    public boolean handleGGPayByServer(Purchase p) {
        Map<String, String> dparams = new HashMap<String, String>();
        EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        if (null != userInfo) {
            dparams.put("uid", userInfo.longUid);
            dparams.put("access_token", userInfo.token);
        }
        // The purchase's original JSON and its signature are sent unchanged, so the server can
        // check them against each other.
        dparams.put("signed_data", p.getOriginalJson());
        dparams.put("google_signature", p.getSignature());
        dparams.put("app_id", EGSDKImpl.getInstance().getAppId());
        dparams.put("device_id", EGUtil.getDeviceId(EGSDKImpl.getInstance().getContext()));
        dparams.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
        String sign = EGUtil.getMd5Sign(dparams);
        dparams.put("sign", sign);
        String googlePayRestlt = EGHttpUtil.doPost(GGPay.EG_GGPAY_NOTIFY_URL, dparams, "UTF-8");
        EGUtil.log(TAG, "handleGGPayByServer ......>>> " + GGPay.EG_GGPAY_NOTIFY_URL + " ---->" + googlePayRestlt);
        // The boolean comes from parserGGJson, which decides from the reply whether the purchase
        // was accepted.
        return EGParserJson.parserGGJson(googlePayRestlt);
    }

    /**
     * Binds an email to the current account. It sends only uid and email, without the access token
     * the other session requests include.
     */
    public void doBindingEmail(final String email, final EGNetCallBack callback) {
        EGUtil.log(TAG, "doBindingEmail .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                EGSDK.UserInfo userInfo = instance.getUserInfo();
                Map<String, String> dparams = new HashMap<String, String>();
                if (userInfo != null) {
                    dparams.put("uid", userInfo.longUid);
                }
                dparams.put("email", email);
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);
                String urlString = "https://safeapi.vendor.example/gameusersdk/email/bind";
                String dJson = EGHttpUtil.doPost(urlString, dparams, "UTF-8");
                EGUtil.log(TAG, "doBindingEmail " + urlString + " " + dJson);
                NetworkResult result = EGParserJson.parserPostJson(dJson);
                if (null != callback && null != result) {
                    callback.onResult(result.code, result);
                }

            }
        });

    }

    /**
     * Reads the bound email with a signed GET carrying only uid. The log line prints the base URL
     * without the query string.
     */
    public void doGetBindEmail(final EGNetCallBack callback) {
        EGUtil.log(TAG, "doGetBindEmail .....");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                EGSDK.UserInfo userInfo = instance.getUserInfo();
                Map<String, String> dparams = new HashMap<String, String>();
                if (userInfo != null) {
                    dparams.put("uid", userInfo.longUid);
                }
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);
                String getEmailUrl = "https://safeapi.vendor.example/gameusersdk/email/get";
                String subUrl = getEmailUrl + EGHttpUtil.getRequestData("GET", dparams, "UTF-8");
                String dJson = EGHttpUtil.get(subUrl);
                EGUtil.log(TAG, "doGetBindEmail " + getEmailUrl + " " + dJson);
                NetworkResult result = EGParserJson.parserGetResult(dJson);
                if (null != callback) {
                    callback.onResult(result.code, result);
                }
            }
        });

    }

    /**
     * Looks up the server-side price of mPayInfo's goodsId; the request sends it under the key
     * good_id.
     */
    public void dogetPayPrice(final EGNetCallBack callBack) {
        EGUtil.log(TAG, "dogetPayPrice.........");
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
                Map<String, String> dparams = new HashMap<String, String>();
                dparams.put("good_id", mPayInfo.get("goodsId"));
                String sign = EGUtil.getMd5Sign(dparams);
                dparams.put("sign", sign);
                String getPriceUrl = "https://safeapi.vendor.example/gamepaysdk/pay/sdk/good/price";
                String subUrl = getPriceUrl + EGHttpUtil.getRequestData("GET", dparams, "UTF-8");
                String dJson = EGHttpUtil.get(subUrl);
                EGUtil.log(TAG, "dogetPayPrice  " + getPriceUrl + dJson);
                NetworkResult result = EGParserJson.parserGetResult(dJson);
                // On code 0 the price text is written into the shared mPayInfo map as
                // server_price, where any later reader of that map can see it; on any other code
                // the map is left unchanged.
                if (result != null && result.code == 0) {
                    mPayInfo.put("server_price", result.result);
                }
                if (null != callBack) {
                    callBack.onResult(result.code, result);
                }

            }
        });
    }

    /**
     * Same flow as loginFastFbInternal: it clears the session, starts the Gp login, and on success
     * registers through doFastRegister with type GPLogin.
     */
    public void loginFastGoogle(final EGSDK.LoginCallback tmpLoginCallback) {
        EGUtil.log(TAG, "loginFastGoogle....");
        EGSDKMgr.getInstance().mUserInfo = null;
        Gp.getInstance().login(false, new Gp.GpLoginCallback() {
            @Override
            public void OnLoginResult(Gp.GpUserInfo gpUserInfo, int code) {
                // Success needs code 0, a non-null gpUserInfo, and a non-empty static
                // Gp.GpUserInfo.getId(); otherwise the non-null tmpLoginCallback gets
                // CODE_LOGIN_FAIL with a null user.
                if (code == 0 && gpUserInfo != null && Gp.GpUserInfo.getId() != null && Gp.GpUserInfo.getId().length() > 0) {
                    String uid = Gp.GpUserInfo.getId();
                    String pwd = EGUtil.md5(uid);
                    EGUtil.log(TAG, "uid = " + uid);
                    // As with the other third-party path, the password is EGUtil.md5 of the id and
                    // silent is false, so the result replaces EGSDKMgr.mUserInfo.
                    doFastRegister(uid, GPLogin, Gp.GpUserInfo.Name, pwd, false, tmpLoginCallback);

                } else {
                    tmpLoginCallback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
                }
            }
        });

    }
}
