package com.rensara.sdk.api;

import android.app.Activity;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * The game's entry point: init once from the game's Activity, then login. Keeps the Activity, the
 * app id and key, and the game's login callback for EGSDKMgr.
 */
public class EGSDKImpl {

    public static final String CHANNEL_ID = "1";
    private static String TAG = "EGSDKImpl";
    private static EGSDKImpl mInstance;
    private Activity mActivity;
    private String mAppId;
    private EGSDK.LoginCallback mLoginCallback;

    public static EGSDKImpl getInstance() {
        if (mInstance == null)
            mInstance = new EGSDKImpl();
        return mInstance;
    }

    /**
     * appKey is the RSA private key (PKCS#8, base64) that signs every request.
     */
    public void init(Activity activity, String appId, String appKey) {
        EGUtil.log(TAG, "init appId = " + appId);
        mActivity = activity;
        mAppId = appId;
        PayConfig.APPKEY = appKey;
        EGSDKMgr.getInstance().addActivity(activity);
        NetWorkMgr.getInstance().initPaymentParams(activity);
        EGSDKMgr.getInstance().getDeviceIdOrAdvertiseId();
        String deviceId = EGUtil.getDeviceId(activity);
        NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID, deviceId, appId, activity);
        NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID, deviceId, appId, activity);
    }

    public Activity getContext() {
        return mActivity;
    }

    public EGSDK.UserInfo getUserInfo() {
        return EGSDKMgr.getInstance().getUserInfo();
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
    }

    public void login(EGSDK.LoginCallback callback) {
        mLoginCallback = callback;
        EGSDKMgr.getInstance().login(callback);
    }

    /**
     * Runs the login again with the callback of the last login(callback).
     */
    public void login() {
        EGSDKMgr.getInstance().login(mLoginCallback);
    }

    public void loginFastDevice() {
        NetWorkMgr.getInstance().loginFastDeviceInternal(fastLoginCallback(1));
    }

    public void loginFastFb() {
        NetWorkMgr.getInstance().loginFastFbInternal(fastLoginCallback(2));
    }

    public void loginFastGoogle() {
        NetWorkMgr.getInstance().loginFastGoogle(fastLoginCallback(4));
    }

    /**
     * Success stores the login type for the next auto-login and closes the SDK screen; failure
     * turns auto-login off. Either way the result reaches the game through notifyLoginDone.
     */
    private EGSDK.LoginCallback fastLoginCallback(final int loginType) {
        return new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGSDK.UserInfo info) {
                EGSDKMgr mgr = EGSDKMgr.getInstance();
                UiUtil.dissmissLoading(mActivity);
                if (code == EGSDKMgr.CODE_LOGIN_SUCCESS) {
                    mgr.setLastLoginType(loginType);
                    mgr.setAutoLogin(true);
                    EGPreference.saveString(mActivity, EGPreference.EG_SDK_ISFIRST, "nofirst");
                    mgr.showWelcome(code, info);
                    final NewMainDialogActivity screen = NewMainDialogActivity.getInstance();
                    if (screen != null) {
                        screen.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                screen.finish();
                            }
                        });
                    }
                } else {
                    mgr.setAutoLogin(false);
                    UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
                }
                mgr.notifyLoginDone(code, info);
            }
        };
    }
}
