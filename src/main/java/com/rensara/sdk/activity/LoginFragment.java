/*
 * Fills in the saved default account, checks both fields locally, then logs in with the MD5 of the
 * password and EG_LOGIN_TYPE. On success it saves the account with the hashed password, sets last
 * login type 0, turns auto-login on and marks the first run done. It then shows the welcome,
 * closes the screen and passes the result to onUiLoginDone. A failure toasts the message and keeps
 * the form; "eg_btn_entry" returns to the entry screen, and back cancels the login.
 */
package com.rensara.sdk.activity;

import android.view.View;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

/**
 * "Login": the EG account and its password, filled with the saved account.
 */
public class LoginFragment extends EGBaseFragment {

    @Override
    protected String getLayoutName() {
        return "eg_fragment_login";
    }

    @Override
    protected void initView() {
        AccountMgr.Account df = AccountMgr.getInstance().getDefault();
        // With no saved account the field stays empty.
        if (df != null)
            setText("eg_edit_account", df.account);
        setOnClick("eg_btn_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        setOnClick("eg_btn_entry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
            }
        });
    }

    private void login() {
        final String account = getText("eg_edit_account");
        String pwd = getText("eg_edit_password");
        String err = EGUtil.checkLoginNamePwd(mActivity, account, pwd);
        if (err != null) {
            UiUtil.showToast(mActivity, err);
            return;
        }
        showLoading();
        // The hash is both sent to the server and saved below, so the plain password is never
        // stored.
        final String md5Pwd = EGUtil.md5(pwd);
        NetWorkMgr.getInstance().doLogin(account, md5Pwd, "", EGSDKMgr.EG_LOGIN_TYPE, new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGSDK.UserInfo info) {
                if (code != EGSDKMgr.CODE_LOGIN_SUCCESS) {
                    showError(code);
                    return;
                }
                EGSDKMgr mgr = EGSDKMgr.getInstance();
                AccountMgr.getInstance().save(account, md5Pwd, "", EGSDKMgr.EG_LOGIN_TYPE);
                // The EG account's login type is 0; EGSDKImpl's fast logins store 1 for device, 2
                // for Facebook and 4 for Google.
                mgr.setLastLoginType(0);
                mgr.setAutoLogin(true);
                EGPreference.saveString(mActivity, EGPreference.EG_SDK_ISFIRST, "nofirst");
                UiUtil.dissmissLoading(mActivity);
                mgr.showWelcome(code, info);
                // The screen closes before the game receives the result through onUiLoginDone.
                mActivity.finish();
                mgr.onUiLoginDone(code, info);
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();
        EGSDKMgr.getInstance().onUiLoginDone(EGSDKMgr.CODE_LOGIN_CANCEL, null);
    }
}
